// Stand-in for Minecraft's AI goal (the game is not available here): can-use, start, tick and stop hooks with
// the control flags it claims.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean m_8036_();

    public abstract boolean m_8045_();

    public abstract void m_8056_();

    public abstract void m_8037_();

    public abstract void m_8041_();

    public void m_7021_(EnumSet<Flag> flags) {
        this.flags = EnumSet.copyOf(flags);
    }

}
