// Stand-in for Minecraft's command output receiver (the game is not available here).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void m_213846_(Component message);
}
