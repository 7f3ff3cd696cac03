/*
 * Keeps a set of player UUIDs with admin chat on. The command handler flips a player's membership;
 * the chat handler checks it, cancels the public message and sends a formatted copy to every
 * online player who passes the node, the sender included.
 */
package dev.ralvelix;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * /adminchat toggles a staff channel for the sender. While it is on, their chat messages stay out
 * of public chat and reach only online players who pass the "adminchat" node. The toggle is kept
 * in memory only.
 */
public final class AdminChat {
    /**
     * Membership means admin chat is on for that player; the command and chat handlers share this
     * set.
     */
    private static final Set<UUID> ENABLED = new HashSet<>();

    private AdminChat() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("adminchat")
                .requires(LunchPermissions.require("adminchat"))
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    // Toggles in one expression: add returns true for a new entry, so enabled is
                    // true; if the player was already present, add returns false and remove
                    // returns true, giving false.
                    boolean enabled = ENABLED.add(player.m_20148_()) || !ENABLED.remove(player.m_20148_());
                    RalveLixMessages.sendSuccess(context.getSource(),
                            Component.m_237113_("Admin chat " + (enabled ? "enabled" : "disabled") + "."), false);
                    return 1;
                }));
    }

    /**
     * Low priority lets normal-priority handlers run first; if one of them cancels the message,
     * this handler is skipped.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();
        if (!ENABLED.contains(sender.m_20148_())) {
            return;
        }
        event.setCanceled(true);
        Component message = Component.m_237113_("[AdminChat] ").m_130940_(ChatFormatting.DARK_AQUA)
                .m_7220_(Component.m_237113_(sender.m_36316_().getName() + ": " + event.getMessage().getString())
                        .m_130940_(ChatFormatting.GRAY));
        for (ServerPlayer staff : sender.m_20194_().m_6846_().m_11314_()) {
            if (LunchPermissions.require("adminchat").test(staff.m_20203_())) {
                staff.m_213846_(message);
            }
        }
    }
}
