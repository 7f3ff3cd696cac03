// Stand-in for Minecraft's display entities (the game is not available here): a text display whose text lives
// in synched entity data and in its "text" NBT.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static class TextDisplay extends Display {
        private static final int TEXT_ID = 23;

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
            m_20088_().set(TEXT_ID, EntityDataSerializers.f_135030_, Component.m_237119_());
        }

        public Component getText() {
            return m_20088_().get(TEXT_ID);
        }

        @Override
        public Component m_7755_() {
            return getText();
        }

        @Override
        public CompoundTag m_20240_(CompoundTag tag) {
            super.m_20240_(tag).m_128359_("text", Component.Serializer.m_130703_(getText()));
            return tag;
        }

        @Override
        public void m_20258_(CompoundTag tag) {
            super.m_20258_(tag);
            // Minecraft wraps this parse in a try that logs a warning and keeps the old text when
            // the string fails to parse. This stub has no such catch.
            if (tag.m_128425_("text", 8)) {
                m_20088_().set(TEXT_ID, EntityDataSerializers.f_135030_, Component.Serializer.m_130701_(tag.m_128461_("text")));
            }
        }
    }
}
