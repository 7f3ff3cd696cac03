// Stand-in for Forge's dynamic permission context key (Forge is not available here): a named, typed context value.
package net.minecraftforge.server.permission.nodes;

public record PermissionDynamicContextKey<T>(Class<T> typeToken, String name) {
}
