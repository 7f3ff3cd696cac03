// Stand-in for Minecraft's entity data serializers (the game is not available here).
package net.minecraft.network.syncher;

import net.minecraft.network.chat.Component;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> f_135027_ = new EntityDataSerializer<>("byte");
    public static final EntityDataSerializer<Component> f_135030_ = new EntityDataSerializer<>("component");

    private EntityDataSerializers() {
    }
}
