// Stand-in for Minecraft's random source (the game is not available here).
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random = new Random();

    public double m_188500_() {
        return random.nextDouble();
    }

    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }
}
