/*
 * Registers a set of moderation and utility commands on the Brigadier dispatcher from a
 * RegisterCommandsEvent, each gated by a LunchPermissions.require predicate, and handles chat and
 * server tick events. Command handlers report through reply and RalveLixMessages, and most return
 * 1 on success and 0 after sending a failure message. State outside this class goes through
 * MailData, MuteData, JailManager, FreezeManager and VanishManager. The in-memory TRACKING map is
 * shared between the /track handler and onServerTick. Durations typed as a number plus s, m, h or
 * d are read by parseDuration, and formatRemaining turns milliseconds back into a short two-unit
 * text.
 */
package dev.ralvelix;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Not instantiable: every member is static, and the constructor is private.
 */
public final class RalveLixCommands {
    /**
     * Maps a viewer's UUID to the UUID of the one player they track, so starting a new track
     * replaces the old one. Entries leave the map when /track is toggled off, or in onServerTick
     * once either UUID no longer resolves through m_11259_.
     */
    private static final Map<UUID, UUID> TRACKING = new HashMap<>();

    private RalveLixCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // /invsee wraps the target in a PlayerInventoryContainer and opens a ChestMenu on it for
        // the sender. The menu reads and writes the target's own stacks through that view rather
        // than a snapshot, so there is nothing to copy back when it closes.
        dispatcher.register(Commands.m_82127_("invsee").requires(LunchPermissions.require("invsee"))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
                    ServerPlayer admin = c.getSource().m_81375_();
                    ServerPlayer target = EntityArgument.m_91474_(c, "player");
                    Container liveInventory = new PlayerInventoryContainer(target);
                    admin.m_5893_(new SimpleMenuProvider((id, inv, ignored) -> ChestMenu.m_39246_(id, inv, liveInventory),
                            Component.m_237113_("Inventory: " + target.m_36316_().getName())));
                    reply(c.getSource(), "Opened inventory of " + target.m_36316_().getName());
                    return 1;
                })));

        // /track toggles a glow on one target that is sent only to the issuing player. Naming the
        // player currently tracked turns it off, and naming anyone else switches to that player.
        dispatcher.register(Commands.m_82127_("track").requires(LunchPermissions.require("track"))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
                    ServerPlayer admin = c.getSource().m_81375_();
                    ServerPlayer target = EntityArgument.m_91474_(c, "player");
                    // Tracking oneself is refused before the map is touched, so TRACKING never
                    // maps a UUID to itself.
                    if (admin.m_20148_().equals(target.m_20148_())) {
                        RalveLixMessages.sendFailure(c.getSource(), Component.m_237113_("You cannot track yourself."));
                        return 0;
                    }
                    UUID old = TRACKING.get(admin.m_20148_());
                    if (target.m_20148_().equals(old)) {
                        TRACKING.remove(admin.m_20148_());
                        clearGlow(admin, target);
                        reply(c.getSource(), "Tracking disabled for " + target.m_36316_().getName());
                    } else {
                        // The previous target's glow is cleared first. If that player no longer
                        // resolves through m_11259_, clearGlow receives null and does nothing.
                        if (old != null) {
                            clearGlow(admin, admin.m_20194_().m_6846_().m_11259_(old));
                        }
                        // put replaces any earlier entry, so one viewer tracks at most one player.
                        // sendGlow is called right away so the glow appears without waiting for
                        // the next onServerTick pass.
                        TRACKING.put(admin.m_20148_(), target.m_20148_());
                        sendGlow(admin, target);
                        reply(c.getSource(), "Now tracking " + target.m_36316_().getName());
                    }
                    return 1;
                })));

        dispatcher.register(Commands.m_82127_("freeze").requires(LunchPermissions.require("freeze"))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
                    ServerPlayer target = EntityArgument.m_91474_(c, "player");
                    // FreezeManager.freeze returns false for a target it already holds, which
                    // becomes a failure message with result 0. The target is told only after a
                    // successful freeze.
                    if (!FreezeManager.freeze(target)) {
                        RalveLixMessages.sendFailure(c.getSource(), Component.m_237113_(target.m_36316_().getName() + " is already frozen."));
                        return 0;
                    }
                    reply(c.getSource(), "Froze " + target.m_36316_().getName());
                    target.m_213846_(RalveLixMessages.format(Component.m_237113_("You have been frozen by staff.")));
                    return 1;
                })));

        dispatcher.register(Commands.m_82127_("unfreeze").requires(LunchPermissions.require("unfreeze"))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
                    ServerPlayer target = EntityArgument.m_91474_(c, "player");
                    // unfreeze is keyed by UUID, and a false return means no freeze existed for
                    // that UUID, so nothing is sent to the target.
                    if (!FreezeManager.unfreeze(target.m_20148_())) {
                        RalveLixMessages.sendFailure(c.getSource(), Component.m_237113_(target.m_36316_().getName() + " is not frozen."));
                        return 0;
                    }
                    reply(c.getSource(), "Unfroze " + target.m_36316_().getName());
                    target.m_213846_(RalveLixMessages.format(Component.m_237113_("You have been unfrozen.")));
                    return 1;
                })));

        dispatcher.register(Commands.m_82127_("rename").requires(LunchPermissions.require("rename"))
                .then(Commands.m_82129_("name", StringArgumentType.greedyString()).executes(c -> {
                    ServerPlayer player = c.getSource().m_81375_();
                    ItemStack held = player.m_21205_();
                    // An empty held stack (m_41619_) is refused because there is nothing to name.
                    if (held.m_41619_()) {
                        RalveLixMessages.sendFailure(c.getSource(), Component.m_237113_("Hold an item to rename it."));
                        return 0;
                    }
                    held.m_41714_(Component.m_237113_(StringArgumentType.getString(c, "name")));
                    // The stack is edited in place, and m_6596_ is then called on the sender's
                    // m_150109_() container. PlayerInventoryContainer.m_6596_ forwards to the same
                    // call.
                    player.m_150109_().m_6596_();
                    reply(c.getSource(), "Renamed held item.");
                    return 1;
                })));

        // /lore clear passes null to setLore, which removes the Lore entry. /lore <text> replaces
        // any existing lore with that single line, so each call leaves at most one lore line.
        dispatcher.register(Commands.m_82127_("lore").requires(LunchPermissions.require("lore"))
                .then(Commands.m_82127_("clear").executes(c -> setLore(c.getSource().m_81375_(), null, c.getSource())))
                .then(Commands.m_82129_("text", StringArgumentType.greedyString()).executes(c -> setLore(
                        c.getSource().m_81375_(), StringArgumentType.getString(c, "text"), c.getSource()))));

        // /mail send resolves the name with findPlayerId, so a player who is not online but is
        // known to the m_129927_() lookup can still receive mail.
        dispatcher.register(Commands.m_82127_("mail").requires(LunchPermissions.require("mail"))
                .then(Commands.m_82127_("send")
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .then(Commands.m_82129_("message", StringArgumentType.greedyString()).executes(c -> {
                                    String recipientName = StringArgumentType.getString(c, "player");
                                    UUID recipientId = findPlayerId(c.getSource().m_81377_(), recipientName);
                                    if (recipientId == null) {
                                        RalveLixMessages.sendFailure(c.getSource(),
                                                Component.m_237113_("No known player named " + recipientName + "."));
                                        return 0;
                                    }

                                    // The sender is stored as the source's m_81368_() text,
                                    // together with the message and the current time in
                                    // milliseconds.
                                    String sender = c.getSource().m_81368_();
                                    String message = StringArgumentType.getString(c, "message");
                                    MailData.get(c.getSource().m_81377_()).add(recipientId,
                                            new MailData.Mail(sender, message, System.currentTimeMillis()));
                                    reply(c.getSource(), "Mail sent to " + recipientName + ".");

                                    // The online notice comes after the mail is already stored, so
                                    // a recipient who is not online finds it later with /mail
                                    // read.
                                    ServerPlayer recipient = c.getSource().m_81377_().m_6846_().m_11259_(recipientId);
                                    if (recipient != null) {
                                        recipient.m_213846_(RalveLixMessages.format(
                                                Component.m_237113_("You have new mail. Use /mail read.")));
                                    }
                                    return 1;
                                }))))
                .then(Commands.m_82127_("read").executes(c -> {
                    ServerPlayer player = c.getSource().m_81375_();
                    MailData data = MailData.get(c.getSource().m_81377_());
                    List<MailData.Mail> messages = data.messages(player.m_20148_());
                    if (messages.isEmpty()) {
                        reply(c.getSource(), "You have no mail.");
                        return 1;
                    }

                    reply(c.getSource(), "You have " + messages.size() + " message(s):");
                    for (MailData.Mail mail : messages) {
                        RalveLixMessages.sendSuccess(c.getSource(),
                                Component.m_237113_("From " + mail.sender() + ": " + mail.message()), false);
                    }
                    data.clear(player.m_20148_());
                    return messages.size();
                })));

        // /fly toggles f_35936_ on the sender. When that turns false, f_35935_ is forced false as
        // well, and m_6885_() is called only after both fields are set. The requires call placed
        // after executes still gates the whole literal, because the builder keeps it regardless of
        // call order.
        dispatcher.register(Commands.m_82127_("fly").executes(c -> {
            ServerPlayer player = c.getSource().m_81375_();
            player.m_150110_().f_35936_ = !player.m_150110_().f_35936_;
            if (!player.m_150110_().f_35936_) {
                player.m_150110_().f_35935_ = false;
            }
            player.m_6885_();
            reply(c.getSource(), "Flight " + (player.m_150110_().f_35936_ ? "enabled" : "disabled"));
            return 1;
        }).requires(LunchPermissions.require("fly")));

        // With no argument, /vanish flips the state VanishManager.isVanished reports and passes
        // false as the third argument. With the boolean argument, that value is passed both as the
        // wanted state and as the third argument. Both replies use the state VanishManager.set
        // returns.
        dispatcher.register(Commands.m_82127_("vanish").requires(LunchPermissions.require("vanish")).executes(c -> {
            ServerPlayer player = c.getSource().m_81375_();
            boolean vanished = VanishManager.set(player, !VanishManager.isVanished(player), false);
            reply(c.getSource(), "Vanish " + (vanished ? "enabled" : "disabled"));
            return 1;
        }).then(Commands.m_82129_("announceDeparture", BoolArgumentType.bool()).executes(c -> {
            ServerPlayer player = c.getSource().m_81375_();
            boolean announceDeparture = BoolArgumentType.getBool(c, "announceDeparture");
            boolean vanished = VanishManager.set(player, announceDeparture, announceDeparture);
            reply(c.getSource(), "Vanish " + (vanished ? "enabled" : "disabled"));
            return 1;
        })));

        // /sudo runs a command line through m_129892_().m_230957_ with the target's m_20203_() as
        // the source and returns that call's result as its own.
        dispatcher.register(Commands.m_82127_("sudo").requires(LunchPermissions.require("sudo"))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("command", StringArgumentType.greedyString()).executes(c -> {
                            ServerPlayer target = EntityArgument.m_91474_(c, "player");
                            // Surrounding whitespace is stripped, and only one leading slash is
                            // dropped: "/say hi" becomes "say hi" and "//x" becomes "/x". The
                            // blank check comes after the slash removal, so input of "/" alone is
                            // refused.
                            String command = StringArgumentType.getString(c, "command").strip();
                            if (command.startsWith("/")) {
                                command = command.substring(1);
                            }
                            if (command.isBlank()) {
                                RalveLixMessages.sendFailure(c.getSource(), Component.m_237113_("Specify a command to run."));
                                return 0;
                            }

                            int result = c.getSource().m_81377_().m_129892_().m_230957_(
                                    target.m_20203_(), command);
                            // The reply is sent whatever value the dispatched command returned.
                            reply(c.getSource(), "Executed command as " + target.m_36316_().getName());
                            return result;
                        }))));

        // /info sends one gradient line to every player through m_240416_. The prefix is picked by
        // whether RalveLixSettings reports lunchSmpProfileLoaded.
        dispatcher.register(Commands.m_82127_("info").requires(LunchPermissions.require("info"))
                .then(Commands.m_82129_("message", StringArgumentType.greedyString()).executes(c -> {
                    String brand = RalveLixSettings.get(c.getSource().m_81377_()).lunchSmpProfileLoaded()
                            ? "[LunchSMP] " : "[RalveLix] ";
                    Component message = RalveLixMessages.gradient(brand + StringArgumentType.getString(c, "message"),
                            0xFFAA00, 0xFFFF55);
                    c.getSource().m_81377_().m_6846_().m_240416_(message, false);
                    return 1;
                })));

        // /broadcast shows the message as a title to each player in m_11314_(). The timing packet
        // uses fade-in 10, stay 70 and fade-out 20 ticks. The subtitle is set to an empty
        // component before the title so an earlier subtitle is not shown with it.
        dispatcher.register(Commands.m_82127_("broadcast").requires(LunchPermissions.require("broadcast"))
                .then(Commands.m_82129_("message", StringArgumentType.greedyString()).executes(c -> {
                    Component title = Component.m_237113_(StringArgumentType.getString(c, "message"));
                    for (ServerPlayer player : c.getSource().m_81377_().m_6846_().m_11314_()) {
                        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
                        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237119_()));
                        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
                    }
                    reply(c.getSource(), "Broadcast title sent.");
                    return 1;
                })));

        // /jail without a duration passes 0, which jail treats as open-ended ("until released").
        // With a duration, parseDuration must give a positive value or the command fails with 0.
        dispatcher.register(Commands.m_82127_("jail").requires(LunchPermissions.require("jail"))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c ->
                        jail(c.getSource(), EntityArgument.m_91474_(c, "player"), 0L))
                        .then(Commands.m_82129_("duration", StringArgumentType.word()).executes(c -> {
                            String input = StringArgumentType.getString(c, "duration");
                            long duration = parseDuration(input);
                            if (duration <= 0) {
                                RalveLixMessages.sendFailure(c.getSource(),
                                        Component.m_237113_("Invalid duration. Use s, m, h or d. Exemple : 7d"));
                                return 0;
                            }
                            return jail(c.getSource(), EntityArgument.m_91474_(c, "player"), duration);
                        }))));

        // The player is a plain word rather than an entity argument, so the name goes to
        // JailManager.unjail without being resolved against online players. A false return means
        // no active jail was found for that name.
        dispatcher.register(Commands.m_82127_("unjail").requires(LunchPermissions.require("unjail"))
                .then(Commands.m_82129_("player", StringArgumentType.word()).executes(c -> {
                    String name = StringArgumentType.getString(c, "player");
                    if (!JailManager.unjail(c.getSource().m_81377_(), name)) {
                        RalveLixMessages.sendFailure(c.getSource(), Component.m_237113_("No active jail found for " + name + "."));
                        return 0;
                    }
                    reply(c.getSource(), "Released " + name + " from jail.");
                    return 1;
                })));

        // The existing kick and ban nodes are removed from the root first. Brigadier's register
        // merges into a node of the same name, so without this the earlier nodes' children and
        // requirements would remain next to the ones below.
        dispatcher.getRoot().getChildren().removeIf(node -> node.getName().equals("kick") || node.getName().equals("ban"));
        // /kick needs both a player and a reason. The target is disconnected with text built by
        // disconnect from the configured kickBanBrand, and the null duration leaves out the Time
        // line.
        dispatcher.register(Commands.m_82127_("kick").requires(LunchPermissions.require("kick"))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("reason", StringArgumentType.greedyString()).executes(c -> {
                            ServerPlayer target = EntityArgument.m_91474_(c, "player");
                            String reason = StringArgumentType.getString(c, "reason");
                            String brand = RalveLixSettings.get(c.getSource().m_81377_()).kickBanBrand();
                            target.f_8906_.m_9942_(disconnect(brand, "You have been kicked", reason, null));
                            reply(c.getSource(), "Kicked " + target.m_36316_().getName());
                            return 1;
                        }))));

        // /ban adds a UserBanListEntry to m_11295_() before disconnecting the target. The entry
        // holds the target's profile, creation time now, the source's m_81368_() name, an expiry
        // of now plus the parsed duration, and the reason. For example, "7d" sets the expiry
        // 604,800,000 ms ahead, and the disconnect text shows "Time : 7d 0h".
        dispatcher.register(Commands.m_82127_("ban").requires(LunchPermissions.require("ban"))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("duration", StringArgumentType.word())
                                .then(Commands.m_82129_("reason", StringArgumentType.greedyString()).executes(c -> {
                                    ServerPlayer target = EntityArgument.m_91474_(c, "player");
                                    String duration = StringArgumentType.getString(c, "duration");
                                    long millis = parseDuration(duration);
                                    if (millis <= 0) {
                                        RalveLixMessages.sendFailure(c.getSource(),
                                                Component.m_237113_("Invalid duration. Use s, m, h or d. Exemple : 7d"));
                                        return 0;
                                    }
                                    String reason = StringArgumentType.getString(c, "reason");
                                    Date until = new Date(System.currentTimeMillis() + millis);
                                    c.getSource().m_81377_().m_6846_().m_11295_().m_11381_(
                                            new UserBanListEntry(target.m_36316_(), new Date(),
                                                    c.getSource().m_81368_(), until, reason));
                                    String brand = RalveLixSettings.get(c.getSource().m_81377_()).kickBanBrand();
                                    target.f_8906_.m_9942_(disconnect(brand, "You have been banned", reason, formatRemaining(millis)));
                                    reply(c.getSource(), "Banned " + target.m_36316_().getName() + " for " + duration);
                                    return 1;
                                })))));

        // /mute stores an absolute expiry (current time plus duration) in the MuteData obtained
        // from m_129783_(). The time left therefore runs down whether or not the player is online,
        // and onChat enforces it.
        dispatcher.register(Commands.m_82127_("mute").requires(LunchPermissions.require("mute"))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("duration", StringArgumentType.word())
                                .then(Commands.m_82129_("reason", StringArgumentType.greedyString()).executes(c -> {
                                    ServerPlayer target = EntityArgument.m_91474_(c, "player");
                                    long duration = parseDuration(StringArgumentType.getString(c, "duration"));
                                    if (duration <= 0) {
                                        RalveLixMessages.sendFailure(c.getSource(),
                                                Component.m_237113_("Invalid duration. Use s, m, h or d. Exemple : 7d"));
                                        return 0;
                                    }
                                    String reason = StringArgumentType.getString(c, "reason");
                                    MuteData.get(c.getSource().m_81377_().m_129783_()).mute(target.m_20148_(),
                                            System.currentTimeMillis() + duration, reason);
                                    // The reply repeats the raw duration text as typed, for
                                    // example "30m", rather than a formatted value.
                                    reply(c.getSource(), "Muted " + target.m_36316_().getName()
                                            + " for " + StringArgumentType.getString(c, "duration"));
                                    return 1;
                                })))));

        // /unmute fails with 0 when MuteData has no entry for the target, and otherwise removes
        // the entry.
        dispatcher.register(Commands.m_82127_("unmute").requires(LunchPermissions.require("unmute"))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
                    ServerPlayer target = EntityArgument.m_91474_(c, "player");
                    MuteData data = MuteData.get(c.getSource().m_81377_().m_129783_());
                    if (data.get(target.m_20148_()) == null) {
                        RalveLixMessages.sendFailure(c.getSource(), Component.m_237113_(target.m_36316_().getName() + " is not muted."));
                        return 0;
                    }
                    data.remove(target.m_20148_());
                    reply(c.getSource(), "Unmuted " + target.m_36316_().getName());
                    return 1;
                })));
    }

    /**
     * Cancels chat from a player whose mute has not yet expired and tells them the reason and time
     * left. An expired entry is removed here, on the player's next message, and that message goes
     * through.
     */
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        MuteData data = MuteData.get(event.getPlayer().m_20194_().m_129783_());
        MuteData.Mute mute = data.get(event.getPlayer().m_20148_());
        if (mute == null) {
            return;
        }
        // For example, an expiry 90 seconds from now gives about 90,000 ms remaining, which
        // formatRemaining shows as "1m 30s".
        long remaining = mute.until() - System.currentTimeMillis();
        if (remaining <= 0) {
            data.remove(event.getPlayer().m_20148_());
            return;
        }
        event.setCanceled(true);
        event.getPlayer().m_5661_(RalveLixMessages.format(Component.m_237113_("You are muted. Reason: "
                + mute.reason() + " (" + formatRemaining(remaining) + " remaining)")), false);
    }

    /**
     * Runs only in the END phase and only when m_129921_() is a multiple of 30, and then re-sends
     * the glow for each TRACKING pair. sendGlow skips pairs in different levels, so this periodic
     * pass is what shows the glow again once both players share a level. Pairs where either UUID
     * no longer resolves through m_11259_ are dropped by removeIf returning true.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 30 != 0) {
            return;
        }
        TRACKING.entrySet().removeIf(entry -> {
            ServerPlayer viewer = event.getServer().m_6846_().m_11259_(entry.getKey());
            ServerPlayer target = event.getServer().m_6846_().m_11259_(entry.getValue());
            if (viewer == null || target == null) {
                if (viewer != null) {
                    clearGlow(viewer, target);
                }
                return true;
            }
            sendGlow(viewer, target);
            return false;
        });
    }

    /**
     * Sends an entity data update for data id 0 to the viewer only, holding the target's current
     * flag byte with the 0x40 bit added, so no other player sees a change. The level check
     * compares the two m_9236_() values by identity. When they differ nothing is sent, and
     * onServerTick tries again later.
     */
    private static void sendGlow(ServerPlayer viewer, ServerPlayer target) {
        if (viewer.m_9236_() != target.m_9236_()) {
            return;
        }
        // Starting from the target's own flags keeps its other bits: flags of 0x02 are sent as
        // 0x42.
        byte flags = sharedFlags(target);
        // 0x40 is the glowing bit of the shared entity flags
        viewer.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(target.m_19879_(),
                List.of(new SynchedEntityData.DataValue<>(0, EntityDataSerializers.f_135027_,
                        (byte) (flags | 0x40)))));
    }

    /**
     * Sends the viewer the target's current data id 0 byte unchanged, without the added bit. A
     * null target means there is no entity whose data could be sent.
     */
    private static void clearGlow(ServerPlayer viewer, ServerPlayer target) {
        if (target == null) {
            return;
        }
        byte flags = sharedFlags(target);
        viewer.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(target.m_19879_(),
                List.of(new SynchedEntityData.DataValue<>(0, EntityDataSerializers.f_135027_, flags))));
    }

    /**
     * Takes the first entry from m_20088_().m_252804_() whose id is 0 and whose value is a Byte.
     * If none matches, 0 is used, so the glow packet then carries only the 0x40 bit.
     */
    private static byte sharedFlags(ServerPlayer player) {
        return player.m_20088_().m_252804_().stream()
                .filter(value -> value.f_252469_() == 0)
                .map(SynchedEntityData.DataValue::f_252525_)
                .filter(Byte.class::isInstance)
                .map(Byte.class::cast)
                .findFirst()
                .orElse((byte) 0);
    }

    /**
     * Shared by both /lore forms. Null text removes Lore from the display compound. Any other text
     * replaces it with a one-element ListTag holding the text serialized by
     * Component.Serializer.m_130703_ as a StringTag.
     */
    private static int setLore(ServerPlayer player, String text, CommandSourceStack source) {
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            RalveLixMessages.sendFailure(source, Component.m_237113_("Hold an item to edit its lore."));
            return 0;
        }
        CompoundTag display = held.m_41698_("display");
        if (text == null) {
            display.m_128473_("Lore");
        } else {
            ListTag lore = new ListTag();
            lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(text))));
            display.m_128365_("Lore", lore);
        }
        // The display compound is removed from the item's tag once the check on it passes, so an
        // empty one is not left behind, nor an empty tag that would keep the item from stacking.
        if (display.m_128456_()) {
            held.m_41749_("display");
        }
        player.m_150109_().m_6596_();
        reply(source, text == null ? "Cleared held item's lore." : "Updated held item's lore.");
        return 1;
    }

    /**
     * Tries an online player with the exact name first, then falls back to
     * m_129927_().m_10996_(name) and uses that profile's id. It returns null when neither lookup
     * knows the name, which /mail send turns into a failure.
     */
    private static UUID findPlayerId(MinecraftServer server, String name) {
        ServerPlayer online = server.m_6846_().m_11255_(name);
        if (online != null) {
            return online.m_20148_();
        }

        return server.m_129927_().m_10996_(name)
                .map(profile -> profile.getId())
                .orElse(null);
    }

    /**
     * Builds the disconnect text: the gradient brand, then "\n\n", the title, "\n\nReason : " and
     * the reason. When duration is non-null, "\n\nTime : " and the duration follow. Brand B, title
     * "You have been kicked" and reason "spam" give B followed by "\n\nYou have been
     * kicked\n\nReason : spam".
     */
    private static Component disconnect(String brand, String title, String reason, String duration) {
        MutableComponent result = RalveLixMessages.gradient(brand)
                .m_7220_(Component.m_237113_("\n\n" + title + "\n\nReason : " + reason));
        if (duration != null) {
            result.m_7220_(Component.m_237113_("\n\nTime : " + duration));
        }
        return result;
    }

    /** Lightweight live view over the player's vanilla inventory. */
    private static final class PlayerInventoryContainer implements Container {
        /**
         * Every slot below 41 reads and writes this player's own stacks, so edits in the view act
         * on the target directly.
         */
        private final ServerPlayer target;
        /**
         * Filler for chest slots 41-53: 13 entries, so 41 + 13 matches the 54 slots reported by
         * m_6643_(). An item put there stays until the view closes and then goes back to the viewer.
         */
        private final NonNullList<ItemStack> fillerSlots = NonNullList.m_122780_(13, ItemStack.f_41583_);

        private PlayerInventoryContainer(ServerPlayer target) {
            this.target = target;
        }

        /**
         * Lays the first four chest rows over m_150109_() indexes: chest slots 0 to 26 map to
         * indexes 9 to 35, and slots 27 to 35 map to 0 to 8. For example, slot 0 gives 9, slot 26
         * gives 35 and slot 27 gives 0. Slots 36 and up return -1, and the callers handle them in
         * their own branches.
         */
        private int inventoryIndex(int chestSlot) {
            if (chestSlot < 27) {
                return chestSlot + 9;
            }
            if (chestSlot < 36) {
                return chestSlot - 27;
            }
            return -1;
        }

        /**
         * 54 is 36 mapped slots, plus 4 in f_35975_, 1 in f_35976_ and 13 filler slots. Every
         * accessor bounds-checks against this value.
         */
        @Override
        public int m_6643_() {
            return 54;
        }

        /**
         * Checks all 54 slots through m_8020_, filler included, so an item left in a filler slot
         * makes the view non-empty even when the target holds nothing.
         */
        @Override
        public boolean m_7983_() {
            for (int i = 0; i < m_6643_(); i++) {
                if (!m_8020_(i).m_41619_()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Slots 0 to 35 go through inventoryIndex, 36 to 39 read f_35975_ indexes 0 to 3, slot 40
         * reads f_35976_ index 0, and 41 to 53 read fillerSlots 0 to 12. For example, slot 38
         * reads f_35975_ index 2. Out-of-range slots return ItemStack.f_41583_.
         */
        @Override
        public ItemStack m_8020_(int slot) {
            if (slot < 0 || slot >= m_6643_()) {
                return ItemStack.f_41583_;
            }
            int index = inventoryIndex(slot);
            if (index >= 0) {
                return target.m_150109_().m_8020_(index);
            }
            if (slot < 40) {
                return target.m_150109_().f_35975_.get(slot - 36);
            }
            if (slot == 40) {
                return target.m_150109_().f_35976_.get(0);
            }
            return fillerSlots.get(slot - 41);
        }

        /**
         * Splits up to amount items off a slot using the same layout as m_8020_. Mapped slots are
         * delegated to the target's container, while ContainerHelper.m_18969_ works directly on
         * the two lists and on fillerSlots.
         */
        @Override
        public ItemStack m_7407_(int slot, int amount) {
            if (slot < 0 || slot >= m_6643_()) {
                return ItemStack.f_41583_;
            }
            int index = inventoryIndex(slot);
            if (index >= 0) {
                return target.m_150109_().m_7407_(index, amount);
            }
            if (slot < 40) {
                return ContainerHelper.m_18969_(target.m_150109_().f_35975_, slot - 36, amount);
            }
            if (slot == 40) {
                return ContainerHelper.m_18969_(target.m_150109_().f_35976_, 0, amount);
            }
            return ContainerHelper.m_18969_(fillerSlots, slot - 41, amount);
        }

        /**
         * Takes a whole stack out of a slot. For the list-backed slots, List.set returns the
         * element it replaces, so that previous stack is what the caller receives while f_41583_
         * takes its place.
         */
        @Override
        public ItemStack m_8016_(int slot) {
            if (slot < 0 || slot >= m_6643_()) {
                return ItemStack.f_41583_;
            }
            int index = inventoryIndex(slot);
            if (index >= 0) {
                return target.m_150109_().m_8016_(index);
            }
            if (slot < 40) {
                return target.m_150109_().f_35975_.set(slot - 36, ItemStack.f_41583_);
            }
            if (slot == 40) {
                return target.m_150109_().f_35976_.set(0, ItemStack.f_41583_);
            }
            return fillerSlots.set(slot - 41, ItemStack.f_41583_);
        }

        /**
         * Writes using the same layout as m_8020_, and ignores out-of-range slots without any
         * error.
         */
        @Override
        public void m_6836_(int slot, ItemStack stack) {
            if (slot < 0 || slot >= m_6643_()) {
                return;
            }
            int index = inventoryIndex(slot);
            if (index >= 0) {
                target.m_150109_().m_6836_(index, stack);
            } else if (slot < 40) {
                target.m_150109_().f_35975_.set(slot - 36, stack);
            } else if (slot == 40) {
                target.m_150109_().f_35976_.set(0, stack);
            } else {
                fillerSlots.set(slot - 41, stack);
            }
        }

        /**
         * Forwards to the target's container, which owns every mapped slot. The filler slots have
         * no other owner to notify.
         */
        @Override
        public void m_6596_() {
            target.m_150109_().m_6596_();
        }

        /**
         * Depends only on the target's m_6084_(); the player passed in is not checked.
         */
        @Override
        public boolean m_6542_(Player player) {
            return target.m_6084_();
        }

        /**
         * Each filler slot is emptied before its stack is handed on, so nothing carries over to a
         * later view. m_36054_ tries to add the stack to the closing player's own container, and
         * when that returns false, m_36176_(stack, false) is called with it.
         */
        @Override
        public void m_5785_(Player player) {
            for (int slot = 0; slot < fillerSlots.size(); slot++) {
                ItemStack stack = fillerSlots.set(slot, ItemStack.f_41583_);
                if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
            }
        }

        /**
         * Any stack is accepted below slot 36. Slots 36 to 39 accept a stack only if canEquip
         * returns true for FEET, LEGS, CHEST and HEAD respectively, and slot 40 only for OFFHAND.
         * Slots 41 and up return false.
         */
        @Override
        public boolean m_7013_(int slot, ItemStack stack) {
            if (slot < 36) {
                return true;
            }
            if (slot < 40) {
                EquipmentSlot equipmentSlot = switch (slot) {
                    case 36 -> EquipmentSlot.FEET;
                    case 37 -> EquipmentSlot.LEGS;
                    case 38 -> EquipmentSlot.CHEST;
                    default -> EquipmentSlot.HEAD;
                };
                return stack.canEquip(equipmentSlot, target);
            }
            return slot == 40 && stack.canEquip(EquipmentSlot.OFFHAND, target);
        }

        @Override
        public void m_6211_() {
            // No-op: clearing this view never empties the target's inventory.
        }
    }

    /**
     * Wraps the text in a component and sends it through RalveLixMessages.sendSuccess with false
     * as the third argument.
     */
    private static void reply(CommandSourceStack source, String text) {
        RalveLixMessages.sendSuccess(source, Component.m_237113_(text), false);
    }

    /**
     * A durationMillis of 0 means no end time. A false return from JailManager.jail means the
     * target is already jailed, and an IllegalStateException has its message shown to the sender.
     * Only after success are both sides told, and 7,200,000 ms reads "for 2h 0m".
     */
    private static int jail(CommandSourceStack source, ServerPlayer target, long durationMillis) {
        try {
            if (!JailManager.jail(target, durationMillis)) {
                RalveLixMessages.sendFailure(source, Component.m_237113_(target.m_36316_().getName() + " is already jailed."));
                return 0;
            }
        } catch (IllegalStateException exception) {
            RalveLixMessages.sendFailure(source, Component.m_237113_(exception.getMessage()));
            return 0;
        }
        String durationText = durationMillis == 0 ? "until released" : "for " + formatRemaining(durationMillis);
        reply(source, "Jailed " + target.m_36316_().getName() + " " + durationText + ".");
        target.m_213846_(RalveLixMessages.format(Component.m_237113_("You have been jailed " + durationText + ".")));
        return 1;
    }

    /**
     * Reads a whole number followed by one unit letter, s, m, h or d, and returns milliseconds, or
     * -1 for anything else. "7d" gives 7 × 86,400,000 = 604,800,000, and "90m" gives 5,400,000.
     */
    private static long parseDuration(String input) {
        long value;
        long factor;
        try {
            // An empty string makes substring throw, and a non-numeric prefix makes parseLong
            // throw. Both are RuntimeExceptions caught below, which return -1. Unit letters are
            // case-sensitive, so "7D" gets factor 0.
            value = Long.parseLong(input.substring(0, input.length() - 1));
            factor = switch (input.charAt(input.length() - 1)) {
                case 's' -> 1000L;
                case 'm' -> 60_000L;
                case 'h' -> 3_600_000L;
                case 'd' -> 86_400_000L;
                default -> 0L;
            };
        } catch (RuntimeException ex) {
            return -1;
        }

        long millis = value * factor;
        // Zero or negative numbers, unknown units and results above 365 days all give -1. "365d"
        // passes at 31,536,000,000 ms, while "366d" fails.
        return value <= 0 || factor <= 0 || millis <= 0 || millis > 365L * 86_400_000L ? -1 : millis;
    }

    /**
     * Converts to whole seconds, raised to at least 1, then shows the two largest units starting
     * at the first nonzero one. 90,061,000 ms is 90,061 s: 1 day, then 3,661 s is 1 hour, printed
     * "1d 1h". 5,400,000 ms prints "1h 30m", and 500 ms gives 0 s, which is raised to 1 and
     * printed "1s".
     */
    private static String formatRemaining(long millis) {
        long seconds = Math.max(1, millis / 1000);
        long days = seconds / 86_400;
        seconds %= 86_400;
        long hours = seconds / 3_600;
        seconds %= 3_600;
        long minutes = seconds / 60;
        seconds %= 60;
        return days > 0 ? days + "d " + hours + "h" : hours > 0 ? hours + "h " + minutes + "m"
                : minutes > 0 ? minutes + "m " + seconds + "s" : seconds + "s";
    }
}
