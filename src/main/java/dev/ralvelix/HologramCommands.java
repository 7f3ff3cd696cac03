/*
 * Provides a chest-menu editor for named holograms, opened by /hologram or its /holo redirect,
 * plus a playtime leaderboard hologram rebuilt from PlaytimeData. Each menu is a SimpleContainer
 * of display stacks handed to openMenu with an IntConsumer that maps a clicked slot to the next
 * step, so navigation is a chain of open* calls that reread HologramData each time. Steps needing
 * free text store a PendingInput under the player's UUID and leave the menu; the next chat message
 * is intercepted, parsed in processInput or saveButton, and the matching menu reopened.
 * SELECTED_PAGE holds each player's current content page, shared by line, color and button edits,
 * and both maps are cleared on logout.
 */
package dev.ralvelix;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class HologramCommands {
    /**
     * Five full rows of a 54-slot chest hold hologram entries in slots 0-44, leaving the bottom
     * row (45-53) for navigation controls.
     */
    private static final int LIST_PAGE_SIZE = 45;
    private static final int EDIT_PAGE_SIZE = 36;
    /**
     * At most one pending chat prompt per player: ask overwrites any earlier entry, and onChat
     * removes it as soon as the next message arrives.
     */
    private static final Map<UUID, PendingInput> PENDING_INPUT = new HashMap<>();
    /**
     * Index of the hologram content page the player is editing, not the slice of lines shown in
     * the editor; a missing entry means page 0, and openEditor resets it to 0 when the stored page
     * no longer exists.
     */
    private static final Map<UUID, Integer> SELECTED_PAGE = new HashMap<>();

    private HologramCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Bare /hologram opens the main menu, and /hologram create leaderboard builds the
        // leaderboard hologram; both paths sit behind the "hologram" permission check.
        LiteralArgumentBuilder<CommandSourceStack> command = Commands.m_82127_("hologram")
                .requires(LunchPermissions.require("hologram"))
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82127_("leaderboard")
                                .executes(context -> createLeaderboard(context.getSource().m_81375_()))))
                .executes(context -> {
                    openMain(context.getSource().m_81375_());
                    return 1;
                });

        event.getDispatcher().register(command);
        // The alias redirects to the built node so subcommands resolve under /holo too, and it
        // reuses the root command so that bare /holo also opens the menu.
        event.getDispatcher().register(Commands.m_82127_("holo")
                .requires(LunchPermissions.require("hologram"))
                .executes(command.getCommand())
                .redirect(command.build()));
    }

    private static int createLeaderboard(ServerPlayer player) {
        HologramData data = HologramData.get(player.m_20194_());
        // The name is fixed to "leaderboard", the only name refreshLeaderboard looks up, so a
        // second call fails while that hologram exists.
        if (!data.createLeaderboard("leaderboard", player.m_284548_(),
                player.m_20182_().m_82520_(0.0D, 1.8D, 0.0D))) {
            fail(player, "A hologram named 'leaderboard' already exists.");
            return 0;
        }
        // Fills the new hologram with current standings right away instead of waiting for the next
        // refresh.
        refreshLeaderboard(player.m_20194_());
        RalveLixMessages.sendSuccess(player.m_20203_(),
                Component.m_237113_("Created the playtime leaderboard hologram."), false);
        return 1;
    }

    /**
     * Does nothing unless a hologram named "leaderboard" exists and is marked as a leaderboard, so
     * a normal hologram created through the menu under that name is never overwritten.
     */
    static void refreshLeaderboard(MinecraftServer server) {
        HologramData data = HologramData.get(server);
        HologramData.Hologram hologram = data.get("leaderboard");
        if (hologram == null || !hologram.isLeaderboard()) {
            return;
        }

        List<PlaytimeData.PlayerStats> players = PlaytimeData.get(server).all();
        // Most playtime first; equal tick counts are ordered by name ignoring case, which keeps
        // the ranking stable between refreshes.
        players.sort(Comparator.comparingLong(PlaytimeData.PlayerStats::ticks).reversed()
                .thenComparing(PlaytimeData.PlayerStats::name, String.CASE_INSENSITIVE_ORDER));

        // Ten players per page, rounded up and clamped to 1..20 pages: 23 players give (23+9)/10 =
        // 3 pages, 0 players give 1 page, and 250 players give 20 pages, so players past rank 200
        // are not shown.
        int pageCount = Math.max(1, Math.min(20, (players.size() + 9) / 10));
        List<List<String>> pages = new ArrayList<>();
        for (int page = 0; page < pageCount; page++) {
            List<String> lines = new ArrayList<>();
            // Every page repeats the header and ends with a page footer; the &#RRGGBB header color
            // is read by formatLine.
            lines.add("&#00D9C5&lGlobal Playtime Leaderboard");
            int offset = page * 10;
            // Only reachable on the single page that exists when nobody has playtime; the ranking
            // loop then adds nothing.
            if (players.isEmpty()) {
                lines.add("&7No playtime records yet.");
            }
            // Ranks use the global index, so the second page starts at rank 11.
            for (int index = offset; index < Math.min(offset + 10, players.size()); index++) {
                PlaytimeData.PlayerStats player = players.get(index);
                lines.add("&e" + (index + 1) + ". &f" + player.name()
                        + " &8- &b" + LeaderboardCommands.formatPlaytime(player.ticks()));
            }
            lines.add("&7Page " + (page + 1) + " / " + pageCount);
            pages.add(lines);
        }
        // Hands over the complete page set, replacing every leaderboard page at once.
        data.updateLeaderboard(server, "leaderboard", pages);
    }

    private static void openMain(ServerPlayer player) {
        // Three-row menu with buttons at slots 11, 15 and 22; clicks on any other slot fall
        // through every branch and do nothing.
        SimpleContainer container = new SimpleContainer(27);
        container.m_6836_(11, button(Items.f_42616_, "Create a hologram", "Creates it at your current position."));
        container.m_6836_(15, button(Items.f_42222_, "Browse holograms", "View and edit existing holograms."));
        container.m_6836_(22, button(Items.f_42127_, "Close", ""));
        openMenu(player, container, 3, "Holograms", slot -> {
            if (slot == 11) {
                // CREATE needs no hologram name yet; line, page and axis are unused for it.
                ask(player, new PendingInput(Input.CREATE, null, 0, 0, ' '),
                        "Type a unique hologram name in chat. Type cancel to stop.");
            } else if (slot == 15) {
                openList(player, 0);
            } else if (slot == 22) {
                player.m_6915_();
            }
        });
    }

    private static void openList(ServerPlayer player, int requestedPage) {
        List<String> names = HologramData.get(player.m_20194_()).names();
        // Ceiling division with at least one page: 46 names give (46+44)/45 = 2 pages, and no
        // names still give 1 page.
        int pageCount = Math.max(1, (names.size() + LIST_PAGE_SIZE - 1) / LIST_PAGE_SIZE);
        // Clamping keeps a stale page number valid, for example after deletions shrink the list.
        int page = Math.max(0, Math.min(requestedPage, pageCount - 1));
        SimpleContainer container = new SimpleContainer(54);
        int offset = page * LIST_PAGE_SIZE;
        for (int slot = 0; slot < LIST_PAGE_SIZE && offset + slot < names.size(); slot++) {
            String name = names.get(offset + slot);
            // The hologram is fetched again for each listed name to build its lore.
            HologramData.Hologram hologram = HologramData.get(player.m_20194_()).get(name);
            ItemStack stack = button(Items.f_42222_, name, "Click to edit this hologram.");
            addLore(stack, "World: " + hologram.dimension());
            addLore(stack, String.format(Locale.ROOT, "X: %.2f  Y: %.2f  Z: %.2f",
                    hologram.x(), hologram.y(), hologram.z()));
            addLore(stack, "Lines: " + hologram.lines().size());
            if (!hologram.lines().isEmpty()) {
                addLore(stack, "Title: " + stripCodes(hologram.lines().get(0).text()));
            }
            container.m_6836_(slot, stack);
        }
        // Previous and next are always drawn; the handler checks the bounds, so clicks at the
        // first or last page have no effect.
        container.m_6836_(45, button(Items.f_42412_, "Previous page", ""));
        container.m_6836_(49, button(Items.f_42342_, "Main menu", ""));
        container.m_6836_(50, button(Items.f_42516_, "Page " + (page + 1) + " / " + pageCount, ""));
        container.m_6836_(53, button(Items.f_42412_, "Next page", ""));
        // Slot 22 lies inside the entry area, which is only free when there are no names.
        if (names.isEmpty()) {
            container.m_6836_(22, button(Items.f_42516_, "No holograms created yet", "Use Create a hologram from the main menu."));
        }

        // The handler captures the names and offset from when the menu was built; if a hologram is
        // deleted in the meantime, openEditor finds nothing and falls back to the list.
        openMenu(player, container, 6, "Hologram list", slot -> {
            if (slot >= 0 && slot < LIST_PAGE_SIZE && offset + slot < names.size()) {
                // Starts every hologram on content page 0 so a page selected for another hologram
                // does not carry over.
                SELECTED_PAGE.put(player.m_20148_(), 0);
                openEditor(player, names.get(offset + slot), 0);
            } else if (slot == 45 && page > 0) {
                openList(player, page - 1);
            } else if (slot == 49) {
                openMain(player);
            } else if (slot == 53 && page + 1 < pageCount) {
                openList(player, page + 1);
            }
        });
    }

    /**
     * requestedPage selects a slice of 36 lines inside the active content page; the content page
     * itself comes from SELECTED_PAGE.
     */
    private static void openEditor(ServerPlayer player, String name, int requestedPage) {
        HologramData data = HologramData.get(player.m_20194_());
        HologramData.Hologram hologram = data.get(name);
        if (hologram == null) {
            openList(player, 0);
            return;
        }

        // A null from pageLines is treated as a page that no longer exists, so the stored page is
        // reset to 0 before reading lines again.
        int activePage = SELECTED_PAGE.getOrDefault(player.m_20148_(), 0);
        List<HologramData.HologramLine> activeLines = hologram.pageLines(activePage);
        if (activeLines == null) {
            activePage = 0;
            SELECTED_PAGE.put(player.m_20148_(), 0);
            activeLines = hologram.pageLines(0);
        }
        // Effectively final copy so the click handler below can capture it.
        List<HologramData.HologramLine> lines = activeLines;
        // Forty lines give (40+35)/36 = 2 slices; an empty page still counts as one slice.
        int pageCount = Math.max(1, (lines.size() + EDIT_PAGE_SIZE - 1) / EDIT_PAGE_SIZE);
        // The slice page is clamped the same way as in the list menu. 36 line slots leave the
        // fifth row free for the summary in slot 40 and slot 43, and the bottom row for controls.
        int page = Math.max(0, Math.min(requestedPage, pageCount - 1));
        SimpleContainer container = new SimpleContainer(54);
        ItemStack summary = button(Items.f_42614_, "Editing: " + name,
                "World: " + hologram.dimension(),
                String.format(Locale.ROOT, "X: %.2f  Y: %.2f  Z: %.2f", hologram.x(), hologram.y(), hologram.z()),
                "Content page: " + (activePage + 1) + " / " + hologram.pageCount(),
                "Lines: " + lines.size());
        container.m_6836_(40, summary);

        int offset = page * EDIT_PAGE_SIZE;
        for (int slot = 0; slot < EDIT_PAGE_SIZE && offset + slot < lines.size(); slot++) {
            int lineNumber = offset + slot + 1;
            HologramData.HologramLine line = lines.get(offset + slot);
            ItemStack stack = button(Items.f_42516_, "Line " + lineNumber,
                    "Click to edit text, color or gradient.");
            addLore(stack, "Text: " + (line.text().isEmpty() ? "(empty)" : stripCodes(line.text())));
            addLore(stack, colorDescription(line));
            container.m_6836_(slot, stack);
        }

        // The three coordinate buttons show the current values to two decimals, formatted with
        // Locale.ROOT so the decimal separator is always a dot.
        container.m_6836_(45, button(Items.f_42460_, "Set X",
                String.format(Locale.ROOT, "Current: %.2f", hologram.x())));
        container.m_6836_(46, button(Items.f_42460_, "Set Y",
                String.format(Locale.ROOT, "Current: %.2f", hologram.y())));
        container.m_6836_(47, button(Items.f_42460_, "Set Z",
                String.format(Locale.ROOT, "Current: %.2f", hologram.z())));
        container.m_6836_(48, button(Items.f_42540_, "Add a line", "You will type the new line in chat."));
        container.m_6836_(49, button(Items.f_42412_, "Previous lines", ""));
        container.m_6836_(50, button(Items.f_42412_, "Next lines", "Page " + (page + 1) + " / " + pageCount));
        container.m_6836_(51, button(Items.f_42342_, "Back to list", ""));
        container.m_6836_(52, button(Items.f_41996_, "Delete hologram", "This cannot be undone."));
        container.m_6836_(53, button(Items.f_42127_, "Close", ""));
        container.m_6836_(43, button(Items.f_42517_, "Pages & buttons", "Select a hologram page and configure its buttons."));

        openMenu(player, container, 6, "Edit hologram: " + name, slot -> {
            if (slot >= 0 && slot < EDIT_PAGE_SIZE && offset + slot < lines.size()) {
                // Line numbers passed on are 1-based, matching what the line editor and
                // HologramData line calls receive.
                openLineEditor(player, name, offset + slot + 1);
            } else if (slot == 45) {
                // The slice page is stored so both a successful entry and a cancel return the
                // player to the same slice; the axis character picks which coordinate changes.
                ask(player, new PendingInput(Input.COORDINATE, name, 0, page, 'x'),
                        "Enter the new X coordinate in chat (example: 120.5). Type cancel to stop.");
            } else if (slot == 46) {
                ask(player, new PendingInput(Input.COORDINATE, name, 0, page, 'y'),
                        "Enter the new Y coordinate in chat (example: 72). Type cancel to stop.");
            } else if (slot == 47) {
                ask(player, new PendingInput(Input.COORDINATE, name, 0, page, 'z'),
                        "Enter the new Z coordinate in chat (example: -48.25). Type cancel to stop.");
            } else if (slot == 48) {
                // After a successful add, processInput jumps to the slice holding the last line;
                // the stored slice is used only when the player cancels.
                ask(player, new PendingInput(Input.ADD_LINE, name, 0, page, ' '),
                        "Type the new hologram line in chat. Use & color codes if you want. Type cancel to stop.");
            } else if (slot == 49 && page > 0) {
                openEditor(player, name, page - 1);
            } else if (slot == 50 && page + 1 < pageCount) {
                openEditor(player, name, page + 1);
            } else if (slot == 51) {
                openList(player, 0);
            } else if (slot == 52) {
                confirmDelete(player, name);
            } else if (slot == 53) {
                player.m_6915_();
            } else if (slot == 43) {
                openPages(player, name);
            }
        });
    }

    private static void openPages(ServerPlayer player, String name) {
        HologramData.Hologram hologram = HologramData.get(player.m_20194_()).get(name);
        if (hologram == null) {
            openList(player, 0);
            return;
        }
        SimpleContainer container = new SimpleContainer(54);
        // Shows at most 36 pages in slots 0-35; the selected content page gets a different item so
        // it stands out.
        for (int page = 0; page < hologram.pageCount() && page < EDIT_PAGE_SIZE; page++) {
            int lines = hologram.pageLines(page).size();
            ItemStack stack = button(page == SELECTED_PAGE.getOrDefault(player.m_20148_(), 0)
                            ? Items.f_42690_ : Items.f_42517_,
                    "Page " + (page + 1), lines + " text lines", page == 0 ? "Default page" : "Click to edit this page.");
            container.m_6836_(page, stack);
        }
        container.m_6836_(45, button(Items.f_42540_, "Add page", "Create a separate page of text."));
        container.m_6836_(47, button(Items.f_42109_, "Configure buttons", "Add and edit clickable actions."));
        container.m_6836_(49, button(Items.f_42412_, "Back to hologram", ""));
        openMenu(player, container, 6, "Pages: " + name, slot -> {
            // The hologram is fetched again at click time because it may have changed or been
            // deleted since the menu opened; a deleted one makes the click a no-op.
            HologramData.Hologram current = HologramData.get(player.m_20194_()).get(name);
            if (current == null) return;
            // The slot index equals the content page index, and selecting a page restarts the
            // editor at its first slice.
            if (slot >= 0 && slot < EDIT_PAGE_SIZE && slot < current.pageCount()) {
                SELECTED_PAGE.put(player.m_20148_(), slot);
                openEditor(player, name, 0);
            } else if (slot == 45) {
                // A false result is reported as the 20-page limit being reached.
                if (!HologramData.get(player.m_20194_()).addPage(player.m_20194_(), name)) {
                    fail(player, "Could not add a page. The limit is 20 pages per hologram.");
                } else {
                    SELECTED_PAGE.put(player.m_20148_(), current.pageCount() - 1);
                }
                // Reopens the pages menu in either case so the page buttons reflect the current
                // count.
                openPages(player, name);
            } else if (slot == 47) {
                openButtons(player, name);
            } else if (slot == 49) {
                openEditor(player, name, 0);
            }
        });
    }

    private static void openButtons(ServerPlayer player, String name) {
        HologramData.Hologram hologram = HologramData.get(player.m_20194_()).get(name);
        if (hologram == null) {
            openPages(player, name);
            return;
        }
        // Only buttons belonging to the selected content page are listed here.
        int page = SELECTED_PAGE.getOrDefault(player.m_20148_(), 0);
        SimpleContainer container = new SimpleContainer(54);
        // Menu slot -> index of the button in the hologram's full button list
        List<Integer> realIndices = new ArrayList<>();
        int visible = 0;
        for (int index = 0; index < hologram.buttons().size(); index++) {
            HologramData.HologramButton button = hologram.buttons().get(index);
            // Buttons of other pages are skipped, and once 36 are shown any further buttons on
            // this page are skipped as well, so they cannot be picked from this menu.
            if (button.page() != page || visible >= EDIT_PAGE_SIZE) continue;
            // The last lore line shows the command for player or server buttons and otherwise the
            // 1-based target page.
            container.m_6836_(visible++,
                    button(Items.f_42083_, button.label(), "Action: " + button.action(),
                            button.command().isEmpty() ? "Target page: " + (button.targetPage() + 1)
                                    : button.command()));
            realIndices.add(index);
        }
        // The lore lists exactly the action forms saveButton accepts.
        container.m_6836_(45, button(Items.f_42540_, "Add button",
                "Type: label | next",
                "label | previous",
                "label | page <number>",
                "label | player \"<command>\"",
                "label | server \"<command>\""));
        container.m_6836_(49, button(Items.f_42412_, "Back to pages", ""));
        openMenu(player, container, 6, "Buttons: page " + (page + 1), slot -> {
            // The slot is translated to the button's position in the full list: with buttons on
            // pages [0, 1, 0] and page 0 selected, slot 1 maps to index 2.
            if (slot >= 0 && slot < realIndices.size()) {
                openButtonEditor(player, name, realIndices.get(slot));
            } else if (slot == 45) {
                // The selected content page is stored as the page the new button will belong to.
                ask(player, new PendingInput(Input.ADD_BUTTON, name, 0, page, ' '),
                        "Enter a button as: label | next, label | previous, label | page <number>, "
                                + "label | player \"/command with arguments\", or label | server \"/command with arguments\". Type cancel to stop.");
            } else if (slot == 49) {
                openPages(player, name);
            }
        });
    }

    private static void openButtonEditor(ServerPlayer player, String name, int index) {
        HologramData.Hologram hologram = HologramData.get(player.m_20194_()).get(name);
        // index addresses the hologram's full button list; an index that is out of range, for
        // example after a removal, sends the player back to the buttons menu.
        if (hologram == null || index < 0 || index >= hologram.buttons().size()) {
            openButtons(player, name);
            return;
        }
        HologramData.HologramButton button = hologram.buttons().get(index);
        SimpleContainer container = new SimpleContainer(27);
        container.m_6836_(4, button(Items.f_42083_, button.label(), "Action: " + button.action()));
        container.m_6836_(11, button(Items.f_42614_, "Change label or action",
                "Use the same format as when adding a button."));
        container.m_6836_(15, button(Items.f_41996_, "Remove button", ""));
        container.m_6836_(22, button(Items.f_42412_, "Back to buttons", ""));
        openMenu(player, container, 3, "Edit hologram button", slot -> {
            if (slot == 11) {
                // EDIT_BUTTON reuses the line field for the button index and stores the button's
                // own page, so the replacement stays on that page.
                ask(player, new PendingInput(Input.EDIT_BUTTON, name, index, button.page(), ' '),
                        "Enter the replacement definition: label | action. Type cancel to stop.");
            } else if (slot == 15) {
                // Removes by the index captured when this menu opened, then shows the refreshed
                // list.
                HologramData.get(player.m_20194_()).removeButton(player.m_20194_(), name, index);
                openButtons(player, name);
            } else if (slot == 22) {
                openButtons(player, name);
            }
        });
    }

    private static void openLineEditor(ServerPlayer player, String name, int lineNumber) {
        HologramData data = HologramData.get(player.m_20194_());
        int page = SELECTED_PAGE.getOrDefault(player.m_20148_(), 0);
        // lineNumber is 1-based within the selected content page.
        HologramData.HologramLine line = data.line(name, page, lineNumber);
        if (line == null) {
            openEditor(player, name, Math.max(0, (lineNumber - 1) / EDIT_PAGE_SIZE));
            return;
        }
        SimpleContainer container = new SimpleContainer(27);
        container.m_6836_(4, button(Items.f_42516_, "Line " + lineNumber,
                line.text().isEmpty() ? "(empty)" : stripCodes(line.text())));
        container.m_6836_(10, button(Items.f_42614_, "Edit text", "Type the text in chat; & codes are supported."));
        container.m_6836_(11, button(Items.f_42412_, "Move line up", "Swap with the line above."));
        container.m_6836_(13, button(Items.f_42493_, "Color settings", colorDescription(line)));
        container.m_6836_(15, button(Items.f_42412_, "Move line down", "Swap with the line below."));
        container.m_6836_(16, button(Items.f_42127_, "Remove this line", ""));
        container.m_6836_(22, button(Items.f_42412_, "Back to hologram", ""));

        openMenu(player, container, 3, "Edit line " + lineNumber, slot -> {
            if (slot == 10) {
                // Only the line number is stored; the content page is read from SELECTED_PAGE
                // again when the text arrives.
                ask(player, new PendingInput(Input.SET_TEXT, name, lineNumber, 0, ' '),
                        "Type the full line in chat. Formatting codes such as &a and &l work. Type cancel to stop.");
            } else if (slot == 11 || slot == 15) {
                // Up moves one line toward the top; on success the editor follows the line to its
                // new number.
                int direction = slot == 11 ? -1 : 1;
                int movePage = SELECTED_PAGE.getOrDefault(player.m_20148_(), 0);
                if (HologramData.get(player.m_20194_()).moveLine(player.m_20194_(), name, movePage, lineNumber, direction)) {
                    openLineEditor(player, name, lineNumber + direction);
                } else {
                    // A failed move is reported as hitting the first or last line, and the same
                    // line editor is reopened.
                    fail(player, direction < 0 ? "This is already the first line." : "This is already the last line.");
                    openLineEditor(player, name, lineNumber);
                }
            } else if (slot == 13) {
                openColorMenu(player, name, lineNumber);
            } else if (slot == 16) {
                // Removes the line, then returns to the slice that held it.
                HologramData.get(player.m_20194_()).removeLine(player.m_20194_(), name,
                        SELECTED_PAGE.getOrDefault(player.m_20148_(), 0), lineNumber);
                openEditor(player, name, Math.max(0, (lineNumber - 1) / EDIT_PAGE_SIZE));
            } else if (slot == 22) {
                openEditor(player, name, Math.max(0, (lineNumber - 1) / EDIT_PAGE_SIZE));
            }
        });
    }

    private static void openColorMenu(ServerPlayer player, String name, int lineNumber) {
        SimpleContainer container = new SimpleContainer(27);
        container.m_6836_(10, button(Items.f_42538_, "Set one hex color", "Example: #33CCFF"));
        container.m_6836_(13, button(Items.f_42537_, "Set left-to-right gradient",
                "Enter two hex codes: left color, then right color."));
        container.m_6836_(16, button(Items.f_42535_, "Clear color", "Keeps inline & formatting codes."));
        container.m_6836_(22, button(Items.f_42412_, "Back to line", ""));
        openMenu(player, container, 3, "Line colors", slot -> {
            if (slot == 10) {
                // Solid color and gradient both wait for chat input; clearing the color applies
                // immediately without a prompt.
                ask(player, new PendingInput(Input.SOLID_COLOR, name, lineNumber, 0, ' '),
                        "Enter one hex color in chat (example: #33CCFF). Type cancel to stop.");
            } else if (slot == 13) {
                ask(player, new PendingInput(Input.GRADIENT, name, lineNumber, 0, ' '),
                        "Enter two hex colors separated by a space: LEFT RIGHT (example: #FF0000 #0000FF). Type cancel to stop.");
            } else if (slot == 16) {
                HologramData.get(player.m_20194_()).clearLineColor(player.m_20194_(), name,
                        SELECTED_PAGE.getOrDefault(player.m_20148_(), 0), lineNumber);
                openLineEditor(player, name, lineNumber);
            } else if (slot == 22) {
                openLineEditor(player, name, lineNumber);
            }
        });
    }

    private static void confirmDelete(ServerPlayer player, String name) {
        SimpleContainer container = new SimpleContainer(27);
        container.m_6836_(11, button(Items.f_42153_, "Confirm deletion", "Delete '" + name + "'."));
        container.m_6836_(15, button(Items.f_42412_, "Keep hologram", ""));
        openMenu(player, container, 3, "Delete hologram?", slot -> {
            if (slot == 11) {
                // Deletion happens only from this confirmation menu; afterwards the list restarts
                // at its first page.
                HologramData.get(player.m_20194_()).delete(player.m_20194_(), name);
                RalveLixMessages.sendSuccess(player.m_20203_(),
                        Component.m_237113_("Deleted hologram '" + name + "'."), false);
                openList(player, 0);
            } else if (slot == 15) {
                openEditor(player, name, 0);
            }
        });
    }

    private static void openMenu(ServerPlayer player, SimpleContainer container, int rows, String title,
                                 IntConsumer handler) {
        // The container, row count and click handler are passed into a HologramMenu, and the title
        // is a plain literal component.
        player.m_5893_(new SimpleMenuProvider((id, inventory, menuPlayer) ->
                new HologramMenu(id, inventory, container, rows, handler), Component.m_237113_(title)));
    }

    /**
     * The title becomes the stack's display name; empty lore strings are skipped, so callers pass
     * "" for buttons without lore.
     */
    private static ItemStack button(Item item, String title, String... loreLines) {
        ItemStack stack = new ItemStack(item);
        stack.m_41714_(Component.m_237113_(title));
        for (String line : loreLines) {
            if (!line.isEmpty()) {
                addLore(stack, line);
            }
        }
        return stack;
    }

    private static void addLore(ItemStack stack, String line) {
        // Each call appends one entry, so repeated calls build the lore in call order.
        CompoundTag display = stack.m_41698_("display");
        // 8 = string tag type
        ListTag lore = display.m_128437_("Lore", 8);
        // Each lore entry is stored as the serialized JSON string of a literal text component.
        lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(line))));
        // Writing the list back is needed when the tag had no Lore yet and a new, unattached list
        // was returned.
        display.m_128365_("Lore", lore);
    }

    private static String colorDescription(HologramData.HologramLine line) {
        // A gradient is reported only when both ends are set; otherwise a solid color, then the
        // default text.
        if (line.gradientStart() != null && line.gradientEnd() != null) {
            return "Gradient left-to-right: " + line.gradientStart() + " → " + line.gradientEnd();
        }
        if (line.solidColor() != null) {
            return "Color: " + line.solidColor();
        }
        return "Color: inline formatting / default";
    }

    private static String stripCodes(String value) {
        // Case-insensitive removal of &#RRGGBB codes and single & codes (0-9, a-f, k-o, r):
        // "&a&lHi &#FF0000there" becomes "Hi there".
        return value.replaceAll("(?i)&(?:#[0-9a-f]{6}|[0-9a-fk-or])", "");
    }

    private static void ask(ServerPlayer player, PendingInput input, String prompt) {
        // Any earlier pending prompt is replaced, then the menu is left through the same call the
        // Close buttons use, so the player can type in chat.
        PENDING_INPUT.put(player.m_20148_(), input);
        player.m_6915_();
        RalveLixMessages.sendSuccess(player.m_20203_(),
                Component.m_237113_(prompt), false);
    }

    /**
     * Runs at highest priority so the message is consumed and canceled before other chat listeners
     * handle it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // The pending entry is removed before validation, so every failing branch has to call ask
        // again to keep waiting for input.
        PendingInput input = PENDING_INPUT.remove(player.m_20148_());
        // Players with no pending prompt chat normally; their event is left untouched.
        if (input == null) return;
        event.setCanceled(true);

        String message = event.getMessage().getString().trim();
        // "cancel" matches in any case after trimming and returns the player to the menu that
        // asked.
        if (message.equalsIgnoreCase("cancel")) {
            RalveLixMessages.sendSuccess(player.m_20203_(),
                    Component.m_237113_("Input cancelled."), false);
            reopen(player, input);
            return;
        }
        processInput(player, input, message);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops both per-player entries so a later session starts with no pending prompt and
        // content page 0.
        PENDING_INPUT.remove(event.getEntity().m_20148_());
        SELECTED_PAGE.remove(event.getEntity().m_20148_());
    }

    private static void processInput(ServerPlayer player, PendingInput input, String message) {
        HologramData data = HologramData.get(player.m_20194_());
        switch (input.type) {
            case CREATE -> {
                // Names must be 1 to 32 ASCII letters, digits, underscores or hyphens; a rejected
                // name re-prompts with the same pending input.
                if (!message.matches("[A-Za-z0-9_-]{1,32}")) {
                    fail(player, "Use 1-32 letters, numbers, underscores or hyphens for the name.");
                    ask(player, input, "Type a valid unique hologram name in chat. Type cancel to stop.");
                    return;
                }
                // create returns false when the name is taken; the new hologram starts with empty
                // text, and its editor opens on success.
                if (!data.create(message, player.m_284548_(), player.m_20182_().m_82520_(0.0D, 1.8D, 0.0D), "")) {
                    fail(player, "That hologram name is already in use.");
                    ask(player, input, "Type a different unique hologram name in chat. Type cancel to stop.");
                    return;
                }
                RalveLixMessages.sendSuccess(player.m_20203_(),
                        Component.m_237113_("Created hologram '" + message + "'."), false);
                openEditor(player, message, 0);
            }
            case ADD_LINE -> {
                // On failure the message blames the 40-line limit, but the editor is reopened
                // either way.
                if (!data.addLine(player.m_20194_(), input.name,
                        SELECTED_PAGE.getOrDefault(player.m_20148_(), 0), message)) {
                    fail(player, "Could not add a line. The hologram may have reached its 40-line limit.");
                }
                HologramData.Hologram hologram = data.get(input.name);
                List<HologramData.HologramLine> lines = hologram == null ? null :
                        hologram.pageLines(SELECTED_PAGE.getOrDefault(player.m_20148_(), 0));
                // Opens the slice holding the last line: with 37 lines, (37-1)/36 = slice 1; an
                // empty or missing page opens slice 0.
                openEditor(player, input.name, lines == null ? 0 : Math.max(0, (lines.size() - 1) / EDIT_PAGE_SIZE));
            }
            case SET_TEXT -> {
                // The line number comes from the prompt, while the content page is whatever is
                // selected when the text arrives.
                if (!data.setLine(player.m_20194_(), input.name,
                        SELECTED_PAGE.getOrDefault(player.m_20148_(), 0), input.line, message)) {
                    fail(player, "Hologram line not found.");
                }
                openLineEditor(player, input.name, input.line);
            }
            case SOLID_COLOR -> {
                String color = normalizeHex(message);
                if (color == null) {
                    fail(player, "Invalid color. Use a hex value such as #33CCFF.");
                    ask(player, input, "Enter one valid hex color (example: #33CCFF). Type cancel to stop.");
                    return;
                }
                if (!data.setLineColor(player.m_20194_(), input.name,
                        SELECTED_PAGE.getOrDefault(player.m_20148_(), 0), input.line, color)) {
                    fail(player, "Hologram line not found.");
                }
                openLineEditor(player, input.name, input.line);
            }
            case GRADIENT -> {
                // Splits on runs of whitespace; anything other than exactly two valid hex tokens
                // is rejected and re-prompted.
                String[] parts = message.split("\\s+");
                String start = parts.length == 2 ? normalizeHex(parts[0]) : null;
                String end = parts.length == 2 ? normalizeHex(parts[1]) : null;
                if (start == null || end == null) {
                    fail(player, "Enter exactly two valid hex colors.");
                    ask(player, input, "Enter two hex colors separated by a space: LEFT RIGHT (example: #FF0000 #0000FF).");
                    return;
                }
                if (!data.setLineGradient(player.m_20194_(), input.name,
                        SELECTED_PAGE.getOrDefault(player.m_20148_(), 0), input.line, start, end)) {
                    fail(player, "Hologram line not found.");
                }
                openLineEditor(player, input.name, input.line);
            }
            case ADD_BUTTON -> saveButton(player, input, message, false);
            case EDIT_BUTTON -> saveButton(player, input, message, true);
            case COORDINATE -> {
                double value;
                try {
                    // Non-finite values and magnitudes over 30,000,000 are routed through the same
                    // catch as unparsable text.
                    value = Double.parseDouble(message);
                    if (!Double.isFinite(value) || Math.abs(value) > 30_000_000.0D) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException exception) {
                    fail(player, "Enter a valid coordinate between -30,000,000 and 30,000,000.");
                    ask(player, input, "Enter a valid coordinate in chat. Type cancel to stop.");
                    return;
                }
                HologramData.Hologram hologram = data.get(input.name);
                if (hologram != null) {
                    // Only the chosen axis takes the new value; the other two keep the hologram's
                    // current position.
                    double x = input.axis == 'x' ? value : hologram.x();
                    double y = input.axis == 'y' ? value : hologram.y();
                    double z = input.axis == 'z' ? value : hologram.z();
                    data.setPosition(player.m_20194_(), input.name, x, y, z);
                }
                // Returns to the editor slice that was open when the prompt was sent.
                openEditor(player, input.name, input.page);
            }
        }
    }

    private static void saveButton(ServerPlayer player, PendingInput input, String message, boolean edit) {
        HologramData data = HologramData.get(player.m_20194_());
        // Splits at the first pipe only, so a command may itself contain "|": "Shop | player
        // \"/say a|b\"" gives the label "Shop".
        String[] parts = message.split("\\|", 2);
        if (parts.length != 2 || parts[0].trim().isEmpty()) {
            fail(player,
                    "Use: label | next, label | previous, label | page <number>, "
                            + "label | player \"/command with arguments\", or label | server \"/command with arguments\".");
            ask(player, input, "Enter a valid button definition. Type cancel to stop.");
            return;
        }
        String label = parts[0].trim();
        String action = parts[1].trim();
        // The label is checked after trimming and must be 32 characters or fewer.
        if (label.length() > 32) {
            fail(player, "Button labels are limited to 32 characters.");
            ask(player, input, "Enter a shorter label and action separated by |. Type cancel to stop.");
            return;
        }
        String normalized;
        // Defaults for actions that do not use them: -1 for no target page and an empty command.
        int targetPage = -1;
        String command = "";
        if (action.equalsIgnoreCase("next")) {
            normalized = "next";
        } else if (action.equalsIgnoreCase("previous")) {
            normalized = "previous";
        } else if (action.toLowerCase(Locale.ROOT).startsWith("page ")) {
            normalized = "page";
            try {
                targetPage = Integer.parseInt(action.substring(5).trim()) - 1;
            } catch (NumberFormatException ignored) {
                targetPage = -1;
            }
            HologramData.Hologram hologram = data.get(input.name);
            if (hologram == null || targetPage < 0 || targetPage >= hologram.pageCount()) {
                fail(player, "Target page does not exist.");
                ask(player, input, "Enter an existing target page number. Type cancel to stop.");
                return;
            }
        } else if (action.toLowerCase(Locale.ROOT).startsWith("player ")) {
            normalized = "player";
            // substring(7) skips "player " here and "server " below, both exactly seven
            // characters.
            command = parseButtonCommand(action.substring(7));
        } else if (action.toLowerCase(Locale.ROOT).startsWith("server ")) {
            normalized = "server";
            command = parseButtonCommand(action.substring(7));
        } else {
            fail(player, "Unknown button action.");
            ask(player, input, "Use next, previous, page <number>, player \"/command arguments\" or server \"/command arguments\".");
            return;
        }
        // A null command means mismatched quotes; empty commands and those over 256 characters are
        // rejected too.
        if ((normalized.equals("player") || normalized.equals("server"))
                && (command == null || command.isEmpty() || command.length() > 256)) {
            fail(player, "Enter a valid command (maximum 256 characters); use matching quotes around commands with spaces.");
            ask(player, input, "Use label | player \"/command arguments\" or label | server \"/command arguments\". Type cancel to stop.");
            return;
        }
        // input.page is the selected page when adding and the edited button's own page when
        // replacing it.
        HologramData.HologramButton button = new HologramData.HologramButton(
                label, input.page, normalized, targetPage, command);
        // When editing, input.line holds the full-list button index captured by the button editor.
        boolean saved = edit ? data.setButton(player.m_20194_(), input.name, input.line, button)
                : data.addButton(player.m_20194_(), input.name, input.page, button);
        if (!saved) {
            fail(player, "Could not save that button. The hologram may have reached its 32-button limit.");
        }
        openButtons(player, input.name);
    }

    // Strips optional surrounding quotes and a leading slash; null when the quotes don't match
    private static String parseButtonCommand(String value) {
        // "\"/say hi\"" gives "say hi", while a lone quote or a trailing quote without an opening
        // one gives null; inside quotes \" becomes " and \\ becomes \.
        String command = value.trim();
        if (command.startsWith("\"")) {
            if (command.length() < 2 || !command.endsWith("\"")) {
                return null;
            }
            command = command.substring(1, command.length() - 1)
                    .replace("\\\"", "\"").replace("\\\\", "\\");
        } else if (command.endsWith("\"")) {
            return null;
        }
        command = command.trim();
        // Only one leading slash is removed, so "//cmd" keeps one slash.
        if (command.startsWith("/")) {
            command = command.substring(1).trim();
        }
        return command;
    }

    private static void reopen(ServerPlayer player, PendingInput input) {
        // Returns the player to the menu that sent the prompt, using the stored slice, line or
        // button context.
        switch (input.type) {
            case CREATE -> openMain(player);
            case ADD_LINE, COORDINATE -> openEditor(player, input.name, input.page);
            case SET_TEXT, SOLID_COLOR, GRADIENT -> openLineEditor(player, input.name, input.line);
            case ADD_BUTTON, EDIT_BUTTON -> openButtons(player, input.name);
        }
    }

    private static void fail(ServerPlayer player, String message) {
        RalveLixMessages.sendFailure(player.m_20203_(), Component.m_237113_(message));
    }

    private static String normalizeHex(String value) {
        // Accepts six hex digits with an optional "#" and returns them uppercased with "#":
        // "33ccff" gives "#33CCFF", "#abc" gives null. The value is not trimmed, and callers pass
        // trimmed or split text.
        String clean = value.startsWith("#") ? value.substring(1) : value;
        return clean.matches("(?i)[0-9a-f]{6}") ? "#" + clean.toUpperCase(Locale.ROOT) : null;
    }

    // Renders & codes and &#RRGGBB colors; a line's solid color or gradient overrides inline colors per glyph
    static MutableComponent formatLine(HologramData.HologramLine line) {
        String text = line.text();
        // The count of visible glyphs sets the gradient step; visibleCharacters must skip the same
        // codes that this loop skips.
        int total = visibleCharacters(text);
        MutableComponent result = Component.m_237119_();
        // Inline codes change this running style, and it carries over to every following glyph.
        Style style = Style.f_131099_;
        int visible = 0;
        for (int index = 0; index < text.length(); ) {
            char marker = text.charAt(index);
            if (marker == '&' && index + 1 < text.length()) {
                // &#RRGGBB needs eight characters; when the hex does not parse, the pair is
                // checked as a single-character code below.
                if (text.charAt(index + 1) == '#' && index + 7 < text.length()) {
                    String hex = text.substring(index + 2, index + 8);
                    try {
                        style = style.m_131148_(TextColor.m_131266_(Integer.parseInt(hex, 16)));
                        index += 8;
                        continue;
                    } catch (NumberFormatException ignored) {
                    }
                }
                // The code letter is lowercased; when it matches no formatting, the & is output as
                // a normal glyph.
                ChatFormatting formatting = ChatFormatting.m_126645_(Character.toLowerCase(text.charAt(index + 1)));
                if (formatting != null) {
                    style = apply(style, formatting);
                    index += 2;
                    continue;
                }
            }
            // Works by code point so a surrogate pair becomes one glyph and advances the index by
            // two.
            int codePoint = text.codePointAt(index);
            String glyph = new String(Character.toChars(codePoint));
            Style glyphStyle = style;
            // A solid color replaces only the color of the inline style, so bold, italic and the
            // other decorations still apply.
            if (line.solidColor() != null) {
                glyphStyle = glyphStyle.m_131148_(TextColor.m_131266_(Integer.parseInt(
                        line.solidColor().substring(1), 16)));
            } else if (line.gradientStart() != null && line.gradientEnd() != null) {
                // Progress runs from 0 to 1 over the visible glyphs: five glyphs get 0, 0.25, 0.5,
                // 0.75 and 1.0, and a single glyph gets the start color.
                double progress = total <= 1 ? 0.0D : visible / (double) (total - 1);
                int start = Integer.parseInt(line.gradientStart().substring(1), 16);
                int end = Integer.parseInt(line.gradientEnd().substring(1), 16);
                glyphStyle = glyphStyle.m_131148_(TextColor.m_131266_(interpolate(start, end, progress)));
            }
            // Each glyph is appended as its own styled component so colors can vary per character.
            result.m_7220_(Component.m_237113_(glyph).m_6270_(glyphStyle));
            visible++;
            index += Character.charCount(codePoint);
        }
        return result;
    }

    /**
     * This must skip exactly the same codes as formatLine. Only then does the gradient's last
     * glyph reach progress 1.0. Surrogate pairs count as one glyph here and there.
     */
    private static int visibleCharacters(String text) {
        int count = 0;
        for (int index = 0; index < text.length(); ) {
            if (text.charAt(index) == '&' && index + 1 < text.length()) {
                if (text.charAt(index + 1) == '#' && index + 7 < text.length()
                        && text.substring(index + 2, index + 8).matches("(?i)[0-9a-f]{6}")) {
                    index += 8;
                    continue;
                }
                if (ChatFormatting.m_126645_(Character.toLowerCase(text.charAt(index + 1))) != null) {
                    index += 2;
                    continue;
                }
            }
            index += Character.charCount(text.codePointAt(index));
            count++;
        }
        return count;
    }

    private static Style apply(Style style, ChatFormatting formatting) {
        // Reset drops everything and returns to the empty style.
        if (formatting == ChatFormatting.RESET) {
            return Style.f_131099_;
        }
        // The formatting that passes this check replaces the whole style with a fresh one carrying
        // only its color, so decorations set earlier are dropped.
        if (formatting.m_126664_()) {
            return Style.f_131099_.m_131148_(TextColor.m_131266_(formatting.m_126665_()));
        }
        // Decoration codes are added to the current style and keep any color already set.
        return switch (formatting) {
            case BOLD -> style.m_131136_(true);
            case ITALIC -> style.m_131155_(true);
            case UNDERLINE -> style.m_131162_(true);
            case STRIKETHROUGH -> style.m_178522_(true);
            case OBFUSCATED -> style.m_178524_(true);
            default -> style;
        };
    }

    private static int interpolate(int start, int end, double progress) {
        // Each channel is blended separately: #FF0000 to #0000FF at 0.5 gives red round(127.5) =
        // 128 and blue 128, that is #800080.
        int red = channel(start >> 16, end >> 16, progress);
        int green = channel(start >> 8, end >> 8, progress);
        int blue = channel(start, end, progress);
        return (red << 16) | (green << 8) | blue;
    }

    private static int channel(int start, int end, double progress) {
        // Masking keeps only the low byte left after the caller's shift.
        int first = start & 0xFF;
        int last = end & 0xFF;
        return (int) Math.round(first + (last - first) * progress);
    }

    /**
     * line holds a 1-based line number, or a button index for EDIT_BUTTON; page holds the editor
     * slice or the button's content page depending on type; axis is only read for COORDINATE.
     */
    private record PendingInput(Input type, String name, int line, int page, char axis) {}

    /**
     * Each constant selects one branch of processInput and one reopen target when the player
     * cancels.
     */
    private enum Input {
        CREATE,
        ADD_LINE,
        SET_TEXT,
        SOLID_COLOR,
        GRADIENT,
        COORDINATE,
        ADD_BUTTON,
        EDIT_BUTTON
    }
}
