// Stand-in for Minecraft's mob (the game is not available here): AI flag, goals, navigation, persistence and
// targeting.
package net.minecraft.world.entity;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final RandomSource random = new RandomSource();
    /**
     * Unlike Minecraft, this stub never saves these two flags. Minecraft writes them to entity NBT
     * as NoAI and PersistenceRequired, and also keeps the no-AI flag in synched entity data.
     */
    private boolean noAi, persistenceRequired;
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean m_21525_() {
        return noAi;
    }

    public void m_21530_() {
        persistenceRequired = true;
    }

    public boolean m_21532_() {
        return persistenceRequired;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public RandomSource m_217043_() {
        return random;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            this.target = event.getNewTarget();
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!noAi && m_6084_()) {
            f_21346_.tick();
            f_21345_.tick();
            navigation.tick();
        }
    }
}
