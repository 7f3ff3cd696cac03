// Stand-in for Minecraft's entity type test (the game is not available here): matches entities of a class.
package net.minecraft.world.level.entity;

public record EntityTypeTest<B, T extends B>(Class<T> type) {
    public static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) {
        return new EntityTypeTest<>(type);
    }

    public T m_141992_(B value) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
