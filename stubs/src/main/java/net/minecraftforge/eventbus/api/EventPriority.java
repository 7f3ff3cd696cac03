// Stand-in for Forge's EventPriority (Forge is not available here): listener order, HIGHEST runs first.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
