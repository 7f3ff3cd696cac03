// Stand-in for Forge's permission gathering events (Forge is not available here): mods add their nodes at start.
package net.minecraftforge.server.permission.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.permission.nodes.PermissionNode;

public class PermissionGatherEvent extends Event {
    public static class Nodes extends PermissionGatherEvent {
        private final List<PermissionNode<?>> nodes = new ArrayList<>();

        public void addNodes(PermissionNode<?>... nodes) {
            Collections.addAll(this.nodes, nodes);
        }

        public List<PermissionNode<?>> getNodes() {
            return List.copyOf(nodes);
        }
    }
}
