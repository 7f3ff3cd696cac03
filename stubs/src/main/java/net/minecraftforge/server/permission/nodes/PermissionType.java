// Stand-in for Forge's permission value type (Forge is not available here).
package net.minecraftforge.server.permission.nodes;

public record PermissionType<T>(Class<T> typeToken, String typeName) {
}
