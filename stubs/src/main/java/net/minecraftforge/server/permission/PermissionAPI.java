// Stand-in for Forge's permission API (Forge is not available here): gathers the mods' nodes at server start and answers through
// the default handler.
package net.minecraftforge.server.permission;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;
import net.minecraftforge.server.permission.handler.IPermissionHandler;
import net.minecraftforge.server.permission.nodes.PermissionDynamicContext;
import net.minecraftforge.server.permission.nodes.PermissionNode;

/**
 * Always installs the default handler built from the gathered nodes, where Forge lets a config
 * choose among handlers gathered by event.
 */
public final class PermissionAPI {
    private static IPermissionHandler activeHandler;

    private PermissionAPI() {
    }

    public static IPermissionHandler getActivePermissionHandler() {
        return activeHandler;
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        return activeHandler.getPermission(player, node, context);
    }

    public static void initializePermissionAPI() {
        PermissionGatherEvent.Nodes event = new PermissionGatherEvent.Nodes();
        MinecraftForge.EVENT_BUS.post(event);
        Map<String, PermissionNode<?>> nodes = new LinkedHashMap<>();
        event.getNodes().forEach(node -> nodes.put(node.getNodeName(), node));
        activeHandler = new IPermissionHandler(Map.copyOf(nodes));
    }
}
