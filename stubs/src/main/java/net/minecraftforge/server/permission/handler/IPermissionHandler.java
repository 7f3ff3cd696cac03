// Stand-in for Forge's permission handler (Forge is not available here): the default one answers each node's default resolver.
package net.minecraftforge.server.permission.handler;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.permission.nodes.PermissionDynamicContext;
import net.minecraftforge.server.permission.nodes.PermissionNode;

public record IPermissionHandler(Map<String, PermissionNode<?>> getRegisteredNodes) {
    public <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!getRegisteredNodes.containsKey(node.getNodeName())) {
            throw new IllegalArgumentException("Unregistered permission node " + node.getNodeName());
        }
        return node.getDefaultResolutionValue(player, player.m_20148_(), context);
    }
}
