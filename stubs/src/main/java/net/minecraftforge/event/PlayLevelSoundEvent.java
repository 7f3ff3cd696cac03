// Stand-in for Forge's PlayLevelSoundEvent (Forge is not available here): a sound about to play at a position or an entity; cancel to silence it.
package net.minecraftforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Carries no sound, source, volume or pitch here, unlike Forge's event, which exposes them and
 * lets listeners change them.
 */
@Cancelable
public class PlayLevelSoundEvent extends Event {
    private final Level level;

    public PlayLevelSoundEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static class AtPosition extends PlayLevelSoundEvent {
        private final Vec3 position;

        public AtPosition(Level level, BlockPos pos) {
            super(level);
            this.position = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        }

        public Vec3 getPosition() {
            return position;
        }
    }

    public static class AtEntity extends PlayLevelSoundEvent {
        private final Entity entity;

        public AtEntity(Entity entity) {
            super(entity.m_9236_());
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
