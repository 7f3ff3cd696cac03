// Stand-in for Minecraft's goal selector (the game is not available here): prioritised goals, started when
// they can be used and ticked while they continue.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private record Entry(int priority, Goal goal) {
    }

    private final List<Entry> goals = new ArrayList<>();
    private final List<Goal> running = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    public void m_262460_(Predicate<Goal> filter) {
        for (Entry entry : List.copyOf(goals)) {
            if (filter.test(entry.goal())) {
                if (running.remove(entry.goal())) {
                    entry.goal().m_8041_();
                }
                goals.remove(entry);
            }
        }
    }

    /**
     * Control flags are ignored here, so every goal whose can-use check passes starts; Minecraft
     * never lets two running goals share a flag.
     */
    public void tick() {
        for (Entry entry : goals) {
            Goal goal = entry.goal();
            if (running.contains(goal)) {
                if (goal.m_8045_()) {
                    goal.m_8037_();
                } else {
                    running.remove(goal);
                    goal.m_8041_();
                }
            } else if (goal.m_8036_()) {
                running.add(goal);
                goal.m_8056_();
            }
        }
    }
}
