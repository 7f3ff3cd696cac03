// Stand-in for Forge's MobSpawnEvent (Forge is not available here): a naturally spawning mob about to be finalized; its spawn can be cancelled.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class MobSpawnEvent extends LivingEvent {
    private final Level level;

    public MobSpawnEvent(Mob mob, Level level) {
        super(mob);
        this.level = level;
    }

    @Override
    public Mob getEntity() {
        return (Mob) super.getEntity();
    }

    public Level getLevel() {
        return level;
    }

    public static class FinalizeSpawn extends MobSpawnEvent {
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, Level level) {
            super(mob, level);
        }

        public void setSpawnCancelled(boolean cancelled) {
            spawnCancelled = cancelled;
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }
    }
}
