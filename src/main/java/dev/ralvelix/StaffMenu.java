/*
 * Builds a chest-style staff interface behind the permission-gated /staffmenu command. A paged
 * grid of online player heads leads to an action screen for one player, where each click runs a
 * chat command as the viewer, changes a state directly, or asks for chat input. Two concurrent
 * maps keyed by the viewer's UUID hold the shared state. PAGE_PLAYERS records the UUIDs on the
 * viewer's last list page. PENDING holds a prompted action until the viewer's next chat message,
 * which onChat consumes at high priority and turns into a command. ActionMenu passes left clicks
 * in the top grid to a callback for each screen and stops items there from moving.
 */
package dev.ralvelix;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntConsumer;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class StaffMenu {
    /**
     * UUIDs of the players on the page each viewer last opened; every openList call replaces the
     * entry.
     */
    private static final Map<UUID, List<UUID>> PAGE_PLAYERS = new ConcurrentHashMap<>();
    /**
     * Holds at most one prompt per viewer: a new prompt overwrites the old one, onChat removes it
     * on the next message, and logout discards it.
     */
    private static final Map<UUID, PendingAction> PENDING = new ConcurrentHashMap<>();
    /**
     * 45 head slots fill the first five rows of the 54-slot, six-row chest, which leaves the
     * bottom row (slots 45 to 53) for navigation.
     */
    private static final int PAGE_SIZE = 45;

    private StaffMenu() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Plain /staffmenu opens the first page. /staffmenu <page> takes a 1-based page of at
        // least 1 and converts it to the 0-based index that openList expects; openList clamps
        // pages past the end.
        event.getDispatcher().register(Commands.m_82127_("staffmenu")
                .requires(LunchPermissions.require("staffmenu"))
                .executes(c -> openList(c.getSource().m_81375_(), 0))
                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                        .executes(c -> openList(c.getSource().m_81375_(), IntegerArgumentType.getInteger(c, "page") - 1))));
    }

    private static int openList(ServerPlayer viewer, int page) {
        // Every online player except the viewer, compared by UUID.
        List<ServerPlayer> all = viewer.m_20194_().m_6846_().m_11314_().stream()
                .filter(p -> !p.m_20148_().equals(viewer.m_20148_())).toList();
        // Ceiling division with a floor of one page, so a server with no other players still shows
        // "Page 1 / 1". For example, 46 other players give (46 + 44) / 45 = 2 pages.
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps the requested page into 0..pages-1, so /staffmenu 99 with 2 pages shows the
        // second page.
        page = Math.max(0, Math.min(page, pages - 1));
        // Page p covers list indices p*45 through p*45+44; page 1 of 46 players shows only the
        // 46th. UUIDs are kept instead of player objects so that each click looks the player up
        // again.
        List<UUID> shown = all.stream().skip(page * PAGE_SIZE).limit(PAGE_SIZE).map(Entity::m_20148_).toList();
        PAGE_PLAYERS.put(viewer.m_20148_(), shown);
        SimpleContainer menu = new SimpleContainer(54);
        for (int i = 0; i < shown.size(); i++) {
            // A player who left between listing and drawing is not found, and that slot stays
            // empty.
            ServerPlayer target = viewer.m_20194_().m_6846_().m_11259_(shown.get(i));
            if (target != null) {
                menu.m_6836_(i, playerHead(target));
            }
        }
        if (page > 0) {
            menu.m_6836_(45, named(Items.f_42412_, "Previous page"));
        }
        menu.m_6836_(49, named(Items.f_42516_, "Page " + (page + 1) + " / " + pages));
        if (page + 1 < pages) {
            menu.m_6836_(53, named(Items.f_42412_, "Next page"));
        }
        // Effectively final copy of the clamped page for the click lambda, because page was
        // reassigned above.
        int selectedPage = page;
        open(viewer, menu, 6, "Staff menu", slot -> {
            // The navigation checks repeat the bounds used to draw the arrows, so clicking an
            // empty arrow slot on the first or last page does nothing.
            if (slot == 45 && selectedPage > 0) {
                openList(viewer, selectedPage - 1);
            } else if (slot == 53 && selectedPage + 1 < pages) {
                openList(viewer, selectedPage + 1);
            } else if (slot >= 0 && slot < shown.size()) {
                ServerPlayer target = viewer.m_20194_().m_6846_().m_11259_(shown.get(slot));
                if (target != null) {
                    openActions(viewer, target);
                }
            }
        });
        return 1;
    }

    /**
     * Builds the action screen for one player. Each icon depends on the viewer's permission at
     * build time, and slot 12 switches between freeze and unfreeze according to the target's
     * current state.
     */
    private static void openActions(ServerPlayer viewer, ServerPlayer target) {
        SimpleContainer menu = new SimpleContainer(54);
        menu.m_6836_(4, playerHead(target));
        menu.m_6836_(10, actionItem(viewer, "invsee", Items.f_42009_, "View inventory"));
        menu.m_6836_(11, actionItem(viewer, "track", Items.f_42545_, "Track / glow"));
        menu.m_6836_(12, actionItem(viewer, FreezeManager.isFrozen(target.m_20148_()) ? "unfreeze" : "freeze",
                Items.f_41980_, FreezeManager.isFrozen(target.m_20148_()) ? "Unfreeze" : "Freeze"));
        menu.m_6836_(13, actionItem(viewer, "kick", Items.f_42383_, "Kick (enter reason)"));
        menu.m_6836_(14, actionItem(viewer, "ban", Items.f_42127_, "Ban (enter duration + reason)"));
        menu.m_6836_(15, actionItem(viewer, "mute", Items.f_42516_, "Mute (enter duration + reason)"));
        menu.m_6836_(16, actionItem(viewer, "unmute", Items.f_42614_, "Unmute"));
        menu.m_6836_(17, actionItem(viewer, "fly", Items.f_42402_, "Toggle flight"));
        menu.m_6836_(18, actionItem(viewer, "vanish", Items.f_42589_, "Toggle vanish"));
        menu.m_6836_(19, actionItem(viewer, "jail", Items.f_42025_, "Jail indefinitely"));
        menu.m_6836_(20, actionItem(viewer, "unjail", Items.f_42341_, "Unjail"));
        menu.m_6836_(21, actionItem(viewer, "sudo", Items.f_42116_, "Run command as player"));
        menu.m_6836_(22, actionItem(viewer, "mail", Items.f_42516_, "Send mail"));
        // Slots 24 and 25 share the tp node: slot 24 sends the viewer to the target, and slot 25
        // brings the target to the viewer.
        menu.m_6836_(24, actionItem(viewer, "tp", Items.f_42584_, "Teleport to player"));
        menu.m_6836_(25, actionItem(viewer, "tp", Items.f_42655_, "Teleport player to you"));
        menu.m_6836_(49, named(Items.f_42412_, "Back to players"));
        open(viewer, menu, 6, "Player: " + target.m_36316_().getName(), slot -> {
            if (slot == 49) {
                openList(viewer, 0);
                return;
            }
            // Permission node required for the clicked slot; null for empty slots
            String permission = slot == 10 ? "invsee" : slot == 11 ? "track" : slot == 12 ? (FreezeManager.isFrozen(target.m_20148_()) ? "unfreeze" : "freeze")
                    : slot == 13 ? "kick" : slot == 14 ? "ban" : slot == 15 ? "mute" : slot == 16 ? "unmute"
                    : slot == 17 ? "fly" : slot == 18 ? "vanish" : slot == 19 ? "jail" : slot == 20 ? "unjail"
                    : slot == 21 ? "sudo" : slot == 22 ? "mail" : (slot == 24 || slot == 25) ? "tp" : null;
            // The head at slot 4 and unused slots end here, and the screen stays open.
            if (permission == null) {
                return;
            }
            // The permission is checked again at click time because the icons were chosen when the
            // screen was built. For slot 12 the node is recomputed from the current freeze state.
            if (!LunchPermissions.require(permission).test(viewer.m_20203_())) {
                RalveLixMessages.sendFailure(viewer.m_20203_(),
                        Component.m_237113_("You do not have permission for that action."));
                return;
            }
            // Closes the viewer's current screen before any action runs; the fly and vanish cases
            // reopen a fresh action screen to show the new state.
            viewer.m_6915_();
            switch (slot) {
                case 10 -> run(viewer, "invsee " + target.m_36316_().getName());
                case 11 -> run(viewer, "track " + target.m_36316_().getName());
                case 12 -> run(viewer, (FreezeManager.isFrozen(target.m_20148_()) ? "unfreeze " : "freeze ")
                        + target.m_36316_().getName());
                // These five actions need free text, so they go to the chat prompt instead of
                // running now.
                case 13, 14, 15, 21, 22 -> prompt(viewer, target, slot == 13 ? "kick" : slot == 14 ? "ban"
                        : slot == 15 ? "mute" : slot == 21 ? "sudo" : "mail");
                case 16 -> run(viewer, "unmute " + target.m_36316_().getName());
                case 17 -> {
                    // Toggles the flag that allows flight on the target's abilities. When that
                    // flag turns off, the active flying flag is cleared too, so the target does
                    // not stay airborne.
                    target.m_150110_().f_35936_ = !target.m_150110_().f_35936_;
                    if (!target.m_150110_().f_35936_) {
                        target.m_150110_().f_35935_ = false;
                    }

                    // Sends the changed abilities to the target's client so it matches the
                    // server's flight state.
                    target.m_6885_();
                    openActions(viewer, target);
                }
                case 18 -> {
                    VanishManager.set(target, !VanishManager.isVanished(target), false);
                    openActions(viewer, target);
                }
                case 19 -> run(viewer, "jail " + target.m_36316_().getName());
                case 20 -> run(viewer, "unjail " + target.m_36316_().getName());
                // Commands run as the viewer, so the command's own permission check also applies
                // on top of the node checked above.
                case 24 -> run(viewer, "tp " + viewer.m_36316_().getName() + " " + target.m_36316_().getName());
                case 25 -> run(viewer, "tp " + target.m_36316_().getName() + " " + viewer.m_36316_().getName());
                default -> {
                }
            }
        });
    }

    /**
     * Shows the real icon only when the viewer passes the permission test. Otherwise it shows a
     * fixed substitute item whose label ends in "(no permission)".
     */
    private static ItemStack actionItem(ServerPlayer viewer, String permission, Item item, String label) {
        return LunchPermissions.require(permission).test(viewer.m_20203_())
                ? named(item, label) : named(Items.f_42490_, label + " (no permission)");
    }

    private static void prompt(ServerPlayer viewer, ServerPlayer target, String action) {
        // Stores the target's name rather than the UUID, so the command later built in onChat
        // finds the player by name. A second prompt for the same viewer overwrites this one.
        PENDING.put(viewer.m_20148_(), new PendingAction(target.m_36316_().getName(), action));
        viewer.m_6915_();
        String message = switch (action) {
            case "kick" -> "Enter the kick reason (or cancel).";
            // Ban and mute share the "duration reason" form, which onChat splits at the first
            // space.
            case "ban", "mute" -> "Enter duration and reason, for example: 7d Rule violation (or cancel).";
            case "sudo" -> "Enter the command to run as this player (or cancel).";
            default -> "Enter the mail message (or cancel).";
        };
        RalveLixMessages.sendSuccess(viewer.m_20203_(), Component.m_237113_(message), false);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChat(ServerChatEvent event) {
        // Runs at HIGH priority and removes the pending entry before anything else, so only one
        // chat message answers each prompt.
        ServerPlayer viewer = event.getPlayer();
        PendingAction pending = PENDING.remove(viewer.m_20148_());
        if (pending == null) {
            return;
        }
        // Cancelling the chat event keeps the typed reason or command out of public chat.
        event.setCanceled(true);
        String input = event.getMessage().getString().trim();
        // "cancel" in any letter case returns to page one without running anything.
        if (input.equalsIgnoreCase("cancel")) {
            openList(viewer, 0);
            return;
        }
        String command;
        if (pending.action.equals("kick")) {
            command = "kick " + pending.target + " " + input;
        } else if (pending.action.equals("sudo")) {
            // A leading slash is stripped, so "/spawn" and "spawn" produce the same sudo command.
            command = "sudo " + pending.target + " " + input.replaceFirst("^/", "");
        } else if (pending.action.equals("mail")) {
            command = "mail send " + pending.target + " " + input;
        } else {
            // For ban and mute, the text before the first space is the duration and the rest is
            // the reason. "7d Rule violation" splits at index 2 into "7d" and "Rule violation".
            // Input without a space, such as "7d", is rejected.
            int split = input.indexOf(' ');
            if (split < 1 || split == input.length() - 1) {
                RalveLixMessages.sendFailure(viewer.m_20203_(),
                        Component.m_237113_("Use a duration followed by a reason, for example 7d Rule violation."));
                // The entry was removed at the top of the method, so it is put back to let the
                // next message retry.
                PENDING.put(viewer.m_20148_(), pending);
                return;
            }
            command = pending.action + " " + pending.target + " " + input.substring(0, split) + " "
                    + input.substring(split + 1);
        }
        run(viewer, command);
        openList(viewer, 0);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Discards an unanswered prompt so it cannot carry over into the player's next session.
        PENDING.remove(event.getEntity().m_20148_());
    }

    private static void run(ServerPlayer player, String command) {
        // Executes through the server's command dispatcher with the player's own command source,
        // so that player's permissions and feedback apply.
        player.m_20194_().m_129892_().m_230957_(player.m_20203_(), command);
    }

    private static void open(ServerPlayer player, SimpleContainer container, int rows, String title,
                             IntConsumer click) {
        // The provider creates a new ActionMenu over the same container each time the screen
        // opens, with a plain-text title.
        player.m_5893_(new SimpleMenuProvider((id, inventory, viewer) -> new ActionMenu(id, inventory, container, rows, click),
                Component.m_237113_(title)));
    }

    private static ItemStack named(Item item, String title) {
        ItemStack stack = new ItemStack(item);
        stack.m_41714_(Component.m_237113_(title));
        return stack;
    }

    private static ItemStack playerHead(ServerPlayer target) {
        ItemStack head = new ItemStack(Items.f_42680_);
        head.m_41714_(Component.m_237113_(target.m_36316_().getName()));
        // Writes the target's profile into a SkullOwner compound on the stack so the head shows
        // that player.
        CompoundTag owner = NbtUtils.m_129230_(new CompoundTag(), target.m_36316_());
        head.m_41784_().m_128365_("SkullOwner", owner);
        return head;
    }

    private record PendingAction(String target, String action) {
    }

    private static final class ActionMenu extends ChestMenu {
        private final int topSize;
        private final IntConsumer click;

        ActionMenu(int id, Inventory inventory, SimpleContainer container, int rows, IntConsumer click) {
            // Three rows select one chest menu type and any other row count selects the other;
            // both callers here pass 6.
            super(rows == 3 ? MenuType.f_39959_ : MenuType.f_39962_, id, inventory, container, rows);
            // Size of the top container, 54 for six rows; slot indices past it belong to the
            // viewer's own inventory.
            this.topSize = rows * 9;
            this.click = click;
        }

        // Clicks in the top container only trigger actions; items there can never be taken
        @Override
        public void m_150399_(int slot, int button, ClickType type, Player player) {
            if (slot >= 0 && slot < topSize) {
                // Only a left-button pickup click fires the callback. Shift, number-key, drag and
                // right clicks in the top grid are swallowed without effect.
                if (type == ClickType.PICKUP && button == 0) {
                    click.accept(slot);
                }

                // Returning without calling super means items in the top container never move.
                return;
            }

            // Clicks in the viewer's own inventory behave as in a normal chest.
            super.m_150399_(slot, button, type, player);
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            // Shift-click transfer always yields an empty stack, so nothing moves between the
            // inventories that way.
            return ItemStack.f_41583_;
        }
    }
}
