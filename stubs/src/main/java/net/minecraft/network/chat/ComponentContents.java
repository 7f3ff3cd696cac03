// Stand-in for Minecraft's component contents (the game is not available here): what a component shows before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
