// Stand-in for Minecraft's literal text contents (the game is not available here).
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String text) implements ComponentContents {
}
