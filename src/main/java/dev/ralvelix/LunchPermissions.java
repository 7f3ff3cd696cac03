/*
 * Defines one boolean permission node per mod command and turns nodes into predicates over command
 * sources. The static block fills NODES when the class first loads, before any other use.
 * registerNodes hands every node to the permission gather event. require looks a node up by
 * command name and builds a check that uses the active permission handler for players and
 * m_6761_(2) for other sources.
 */
package dev.ralvelix;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.permission.PermissionAPI;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;
import net.minecraftforge.server.permission.nodes.PermissionDynamicContextKey;
import net.minecraftforge.server.permission.nodes.PermissionNode;
import net.minecraftforge.server.permission.nodes.PermissionTypes;

public final class LunchPermissions {

    /**
     * Keyed by bare command name, and LinkedHashMap keeps the order below, so nodes reach the
     * event in that order. Registering the same name twice replaces the earlier node.
     */
    private static final Map<String, PermissionNode<Boolean>> NODES = new LinkedHashMap<>();

    static {
        // Open to all players by default.
        register("afk", false);
        register("leaderboard", false);
        register("npcinteract", false);
        register("npcchoice", false);
        // Staff-only; default op level 2.
        for (String command : new String[]{
                "adminchat", "ban", "broadcast", "droplifespan", "fly", "freeze",
                "hologram", "info", "invsee", "jail", "kick", "lore", "ralvelix",
                "mail", "maintenance", "mute", "npc", "pinata", "playerdroplifespan",
                "rename", "staffmenu", "sudo", "tp", "track", "timer", "spawnprotect",
                "unfreeze", "unjail", "unmaintenance", "unmute", "vanish", "seelogs"
        }) {
            register(command, true);
        }
    }

    private LunchPermissions() {
    }

    /**
     * The default resolver grants open commands to everyone, even when the player is null; staff
     * nodes need a non-null player that passes m_20310_(2).
     */
    private static void register(String command, boolean opByDefault) {
        // The full node name is "ralvelix.command." plus the name, e.g.
        // "ralvelix.command.tp".
        PermissionNode<Boolean> node = new PermissionNode<>(
                "ralvelix",
                "command." + command,
                PermissionTypes.BOOLEAN,
                (player, uuid, contexts) -> !opByDefault || (player != null && player.m_20310_(2)),
                new PermissionDynamicContextKey[0])
                .setInformation(Component.m_237113_("RalveLix /" + command),
                        Component.m_237113_("Allows use of /" + command + "."));
        NODES.put(command, node);
    }

    @SubscribeEvent
    public static void registerNodes(PermissionGatherEvent.Nodes event) {
        for (PermissionNode<Boolean> node : NODES.values()) {
            event.addNodes(node);
        }
    }

    public static Predicate<CommandSourceStack> require(String command) {
        PermissionNode<Boolean> node = NODES.get(command);
        // Unknown names fail here, when the predicate is built, not later when it is tested.
        if (node == null) {
            throw new IllegalArgumentException("Unknown RalveLix permission node: " + command);
        }
        return source -> {
            Entity entity = source.m_81373_();
            if (entity instanceof ServerPlayer player) {
                // With no active handler, the node and its default resolver are skipped, and
                // players get the same m_20310_(2) test the staff default uses.
                if (PermissionAPI.getActivePermissionHandler() == null) {
                    return player.m_20310_(2);
                }
                // Boolean.TRUE.equals treats a null result as denied.
                return Boolean.TRUE.equals(PermissionAPI.getPermission(player, node));
            }
            // Non-player sources are judged by m_6761_(2) on the source itself, with no node
            // lookup.
            return source.m_6761_(2);
        };
    }
}
