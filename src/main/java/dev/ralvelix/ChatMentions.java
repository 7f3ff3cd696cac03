package dev.ralvelix;

import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Plays a sound for each online player named as @name in a chat message. Runs last, so messages
 * that another handler cancelled (mutes, prompts, admin chat) mention no one.
 */
public final class ChatMentions {
    private ChatMentions() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onChat(ServerChatEvent event) {
        String text = event.getMessage().getString();
        for (ServerPlayer player : event.getPlayer().m_20194_().m_6846_().m_11314_()) {
            Pattern mention = Pattern.compile("@" + Pattern.quote(player.m_36316_().getName()) + "(?![A-Za-z0-9_])",
                    Pattern.CASE_INSENSITIVE);
            if (mention.matcher(text).find()) {
                player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
    }
}
