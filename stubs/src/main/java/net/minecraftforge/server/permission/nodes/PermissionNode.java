// Stand-in for Forge's permission node (Forge is not available here): a named node with a type and a default resolver.
package net.minecraftforge.server.permission.nodes;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class PermissionNode<T> {
    @FunctionalInterface
    public interface PermissionResolver<T> {
        T resolve(ServerPlayer player, UUID playerUUID, PermissionDynamicContext<?>... context);
    }

    private final String nodeName;
    private final PermissionType<T> type;
    private final PermissionResolver<T> defaultResolver;
    private Component readableName;
    private Component description;

    /**
     * Ignores the dynamic context keys, which Forge keeps for getDynamics; the type, readable name
     * and description are stored without Forge's getters.
     */
    public PermissionNode(String modId, String nodeName, PermissionType<T> type, PermissionResolver<T> defaultResolver,
            PermissionDynamicContextKey<?>... dynamics) {
        this.nodeName = modId + "." + nodeName;
        this.type = type;
        this.defaultResolver = defaultResolver;
    }

    public PermissionNode<T> setInformation(Component readableName, Component description) {
        this.readableName = readableName;
        this.description = description;
        return this;
    }

    public String getNodeName() {
        return nodeName;
    }

    public T getDefaultResolutionValue(ServerPlayer player, UUID playerUUID, PermissionDynamicContext<?>... context) {
        return defaultResolver.resolve(player, playerUUID, context);
    }
}
