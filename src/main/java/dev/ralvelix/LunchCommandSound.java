/*
 * Plays a sound for a player who runs one of a fixed set of mod commands, provided they pass that
 * command's permission check. onCommand takes the raw command text from the parse results and cuts
 * it down to a lower-case root name with no slash or namespace. It checks that name against
 * COMMANDS, then asks LunchPermissions.require for the matching node before calling m_6330_ on the
 * player.
 */
package dev.ralvelix;

import com.mojang.brigadier.context.CommandContextBuilder;

import java.util.Locale;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class LunchCommandSound {

    /**
     * Root names that trigger the sound; "holo" is an alias whose permission is looked up under
     * "hologram".
     */
    private static final Set<String> COMMANDS = Set.of(
            "adminchat", "afk", "ban", "broadcast", "droplifespan",
            "fly", "freeze", "info", "invsee", "jail", "kick",
            "leaderboard", "lore", "ralvelix", "mail", "maintenance", "mute",
            "npc", "pinata", "playerdroplifespan", "rename", "staffmenu", "sudo",
            "tp", "track", "unjail", "unfreeze", "unmaintenance",
            "unmute", "vanish", "hologram", "holo");

    private LunchCommandSound() {}

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        CommandContextBuilder<CommandSourceStack> context = event.getParseResults().getContext();
        // Sources whose m_81373_ value is not a ServerPlayer stop here, so they get no sound.
        if (!(context.getSource().m_81373_() instanceof ServerPlayer player)) {
            return;
        }
        String input = event.getParseResults().getReader().getString().stripLeading();
        if (input.startsWith("/")) {
            input = input.substring(1);
        }
        // Scans up to the first whitespace so only the root word is kept; e.g. " /minecraft:TP
        // Steve" becomes "minecraft:TP", then "minecraft:tp", then "tp" below.
        int end = 0;
        while (end < input.length() && !Character.isWhitespace(input.charAt(end))) {
            end++;
        }
        String root = input.substring(0, end).toLowerCase(Locale.ROOT);
        // Drops everything up to and including the first colon, so namespaced forms match the
        // plain names.
        int namespace = root.indexOf(':');
        if (namespace >= 0) {
            root = root.substring(namespace + 1);
        }
        if (!COMMANDS.contains(root)) {
            return;
        }
        String permission = root.equals("holo") ? "hologram" : root;
        // require throws IllegalArgumentException for a name it has no node for; that case is
        // swallowed and no sound plays.
        try {
            if (!LunchPermissions.require(permission).test(context.getSource())) {
                return;
            }
            player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.0F);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
