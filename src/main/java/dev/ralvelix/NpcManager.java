/*
 * Runs server-side NPCs: the /npc command opens chest-style menus whose slot clicks create, list
 * and edit NPC records kept in NpcData, while PENDING records which typed answer a player's next
 * chat message supplies. Interacting with an NPC prints its main dialogue page as framed chat with
 * clickable buttons that run /npcchoice, which carries out the chosen action sequence; "wait"
 * steps park the rest in DELAYED until the server tick handler resumes it. The same tick handler
 * recreates missing NPC entities, turns them, pins immobile ones and saves drifted positions.
 * Player-skinned NPCs are fake players that need a profile lookup, an inert network channel,
 * optional FTB Teams registration, player-info packets for viewers and an armor-stand seat when
 * sitting.
 */
package dev.ralvelix;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

public final class NpcManager {
  private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Keyed by player UUID; holds the prompt the player's next chat message answers, and onChat
     * removes it on that message, so each prompt is used once.
     */
    private static final Map<UUID, Input> PENDING = new ConcurrentHashMap<>();
    /**
     * Keyed by "playerUUID:npcUUID" and holding the millisecond time of that player's last
     * accepted interaction with that NPC, checked against the NPC's cooldown.
     */
    private static final Map<String, Long> COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Pending "wait" continuations of NPC action sequences; runSequence appends to it and onTick
     * runs and removes due entries.
     */
    private static final List<DelayedAction> DELAYED = new ArrayList<>();
    /**
     * Column width of the chat frame drawn by showDialogue; the title bar, button rows and bottom
     * border are all sized from it.
     */
    private static final int DIALOGUE_FRAME_WIDTH = 36;

    private NpcManager() {}

    /**
     * Registers /npc (menu, export, import, allow, deny) and /npcchoice; each is gated by the
     * predicate from LunchPermissions.require and acts on the command source's player.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Bare /npc opens the main menu; export and allow/deny take an NPC id as a single word,
        // while import takes the rest of the line so the whole Base64 code arrives in one
        // argument.
        event.getDispatcher().register(Commands.m_82127_("npc")
                .requires(LunchPermissions.require("npc"))
                        .executes(c -> { openMain(c.getSource().m_81375_()); return 1; })
                        .then(Commands.m_82127_("export").then(Commands.m_82129_("id", StringArgumentType.word()).executes(c -> export(c.getSource().m_81375_(), StringArgumentType.getString(c, "id")))))
                        .then(Commands.m_82127_("import").then(Commands.m_82129_("code", StringArgumentType.greedyString()).executes(c -> importNpc(c.getSource().m_81375_(), StringArgumentType.getString(c, "code")))))
                        .then(Commands.m_82127_("allow").then(Commands.m_82129_("id", StringArgumentType.word()).then(Commands.m_82129_("player", StringArgumentType.word()).executes(c -> access(c.getSource().m_81375_(), StringArgumentType.getString(c, "id"), StringArgumentType.getString(c, "player"), true)))))
                        .then(Commands.m_82127_("deny").then(Commands.m_82129_("id", StringArgumentType.word()).then(Commands.m_82129_("player", StringArgumentType.word()).executes(c -> access(c.getSource().m_81375_(), StringArgumentType.getString(c, "id"), StringArgumentType.getString(c, "player"), false))))));

                // The command the dialogue buttons run: NPC id, page id and a 1-based choice
                // number limited to 1–9, matching the nine buttons showDialogue draws at most.
                event.getDispatcher().register(Commands.m_82127_("npcchoice")
                .requires(LunchPermissions.require("npcchoice"))
                .then(Commands.m_82129_("id", StringArgumentType.word())
                .then(Commands.m_82129_("dialogue", StringArgumentType.word())
                .then(Commands.m_82129_("choice", IntegerArgumentType.integer(1, 9))
                .executes(c -> chooseFromChat(c.getSource().m_81375_(),
                StringArgumentType.getString(c, "id"),
                StringArgumentType.getString(c, "dialogue"),
                IntegerArgumentType.getInteger(c, "choice")))))));
    }

    /**
     * Three-row main menu: slot 11 leads to the entity categories, slot 15 to the NPC list, and
     * slot 22 starts a chat prompt for a player-skin username that onChat passes to
     * resolvePlayerSkin.
     */
    private static void openMain(ServerPlayer player) {
        SimpleContainer menu = new SimpleContainer(27);
        menu.m_6836_(11, named(Items.f_42007_, "Create NPC", "Choose an entity and spawn it here."));
        menu.m_6836_(15, named(Items.f_42656_, "Manage NPCs", "Browse NPCs in this world."));
                menu.m_6836_(22, named(Items.f_42680_, "Create a player NPC", "Choose a Minecraft username and use its skin. FTB Teams/Chunks compatibility is handled automatically when installed."));
        open(player, menu, 3, "RalveLix NPCs", slot -> {
            if (slot == 11) openCategories(player);
                        else if (slot == 15) openList(player, 0);
                        else if (slot == 22) ask(player, null, "player_skin", "Enter the Minecraft username whose skin the NPC should use.");
        });
    }

        /**
         * Entity type paths without the namespace; create prefixes "minecraft:", and the chat
         * search matches against these three arrays only, so unlisted types cannot be picked here.
         */
        private static final String[] ANIMALS = {"pig","chicken","sheep","cow","horse","donkey","cat","wolf","fox","rabbit","goat","llama","panda","bee","turtle","allay"};
        private static final String[] MONSTERS = {"zombie","skeleton","creeper","spider","enderman","witch","stray","husk","drowned","slime","phantom","pillager","vindicator","blaze","guardian","silverfish"};
        private static final String[] PASSIVE = {"villager","wandering_trader","iron_golem","snow_golem","axolotl","glow_squid","squid","dolphin","polar_bear","camel","frog","mooshroom"};

        /**
         * Category picker; slot 4 does not open a menu but records a "search" prompt, so the
         * player's next chat line becomes a substring query handled in onChat.
         */
        private static void openCategories(ServerPlayer player) {
            SimpleContainer menu = new SimpleContainer(27);
            menu.m_6836_(10, named(Items.f_42630_, "Animals"));
            menu.m_6836_(13, named(Items.f_42608_, "Monsters"));
            menu.m_6836_(16, named(Items.f_42601_, "Passive and utility"));
            menu.m_6836_(4, named(Items.f_151059_, "Search entity"));
            menu.m_6836_(22, named(Items.f_42412_, "Back"));
            open(player, menu, 3, "Choose NPC category", slot -> {
                if (slot == 4) {
                    // No NPC is bound to a search, so the Input carries a null id.
                    PENDING.put(player.m_20148_(), new Input(null, "search"));
                    player.m_6915_();
                    RalveLixMessages.sendSuccess(player.m_20203_(), Component.m_237113_("Type an entity name to search. Type cancel to stop."), false);
                } else if (slot == 10) openCatalog(player, ANIMALS, "Animals", 0);
                else if (slot == 13) openCatalog(player, MONSTERS, "Monsters", 0);
                else if (slot == 16) openCatalog(player, PASSIVE, "Passive and utility", 0);
                else if (slot == 22) openMain(player);
            });
        }

        /**
         * Paged grid of entity types, 45 per page in slots 0–44, with Previous at 45, a page label
         * at 49 and Next at 53; used both for the fixed categories and for search results.
         */
        private static void openCatalog(ServerPlayer player, String[] types, String category, int page) {
            // Rounds up with at least one page; 50 types give (50 + 44) / 45 = 2 pages, and page 1
            // shows types 45–49 in slots 0–4. The requested page is clamped into range.
            int pages = Math.max(1, (types.length + 44) / 45);
            page = Math.max(0, Math.min(page, pages - 1));
            SimpleContainer menu = new SimpleContainer(54);
            int start = page * 45;
            for (int i = start; i < Math.min(types.length, start + 45); i++) menu.m_6836_(i - start, named(Items.f_42007_, pretty(types[i])));
            if (page > 0) menu.m_6836_(45, named(Items.f_42412_, "Previous"));
            menu.m_6836_(49, named(Items.f_42516_, "Page " + (page + 1) + " / " + pages));
            if (page + 1 < pages) menu.m_6836_(53, named(Items.f_42412_, "Next"));
            // The lambda needs an effectively final copy because page was reassigned by the clamp
            // above.
            int selected = page;
            open(player, menu, 6, category, slot -> {
                // A clicked slot maps back to types[page * 45 + slot]; empty slots past the end of
                // the array are ignored.
                if (slot == 45 && selected > 0) openCatalog(player, types, category, selected - 1);
                else if (slot == 53 && selected + 1 < pages) openCatalog(player, types, category, selected + 1);
                else if (slot >= 0 && slot < 45 && selected * 45 + slot < types.length) create(player, types[selected * 45 + slot]);
            });
        }

        /**
         * Spawns a new mob NPC of the chosen type at the player's position, records it under the
         * entity's own UUID, and opens its editor.
         */
        private static void create(ServerPlayer player, String path) {
            ResourceLocation id = ResourceLocation.m_135820_("minecraft:" + path);
            // A path that does not form a registered entity type id is rejected before anything is
            // created.
            if (id == null || !BuiltInRegistries.f_256780_.m_7804_(id)) { fail(player, "Unknown entity type."); return; }
            EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(id);
            Entity entity = type.m_20615_(player.m_284548_());
            if (!(entity instanceof Mob mob)) { fail(player, "That entity cannot be used as a living NPC."); return; }
            // The record takes the spawned entity's UUID and the player's dimension and
            // coordinates, with a display name such as "Iron Golem" built by pretty from the path.
            NpcData.Npc npc = new NpcData.Npc(entity.m_20148_(), id.toString(), player.m_9236_().m_46472_().m_135782_().toString(), player.m_20185_(), player.m_20186_(), player.m_20189_(), pretty(path));
            npc.yaw = player.m_146908_();
            mob.m_21557_(true);
            mob.m_21530_();
            apply(entity, npc);
            entity.m_7678_(npc.x, npc.y, npc.z, player.m_146908_(), 0.0F);
            // The record is stored only after the level accepts the entity, so a failed spawn
            // leaves no orphaned NPC entry.
            if (!player.m_284548_().m_7967_(entity)) { fail(player, "Could not spawn that NPC."); return; }
            NpcData.get(player.m_20194_()).put(npc);
            openEditor(player, npc);
        }

    /**
     * Lists every stored NPC in the same 45-per-page layout as openCatalog; clicking an entry
     * opens its editor using the list captured when the menu was built.
     */
    private static void openList(ServerPlayer player, int page) {
        List<NpcData.Npc> all = NpcData.get(player.m_20194_()).all();
        int pages = Math.max(1, (all.size() + 44) / 45);
        page = Math.max(0, Math.min(page, pages - 1));
        SimpleContainer menu = new SimpleContainer(54);
        int start = page * 45;
        for (int i = start; i < Math.min(all.size(), start + 45); i++) {
            NpcData.Npc npc = all.get(i);
            menu.m_6836_(i - start, named(Items.f_42656_, npc.name, npc.type, "ID: " + npc.id));
        }
        if (page > 0) menu.m_6836_(45, named(Items.f_42412_, "Previous"));
        menu.m_6836_(49, named(Items.f_42516_, "Page " + (page + 1) + " / " + pages));
        if (page + 1 < pages) menu.m_6836_(53, named(Items.f_42412_, "Next"));
        int selected = page;
        open(player, menu, 6, "Manage NPCs", slot -> {
            if (slot == 45 && selected > 0) openList(player, selected - 1);
            else if (slot == 53 && selected + 1 < pages) openList(player, selected + 1);
            else if (slot >= 0 && slot < 45 && selected * 45 + slot < all.size()) openEditor(player, all.get(selected * 45 + slot));
        });
    }

    /**
     * Builds the 54-slot editor from the record's current values; toggles show " : ON"/" : OFF",
     * and the pose button in slot 32 appears only for player NPCs.
     */
    private static void openEditor(ServerPlayer player, NpcData.Npc npc) {
        SimpleContainer menu = new SimpleContainer(54);
        menu.m_6836_(4, named(Items.f_42656_, npc.name, npc.type, "ID: " + npc.id));
        menu.m_6836_(10, named(Items.f_42614_, "Set name", "Supports & color codes and #RRGGBB.", "Gradient: #RRGGBB #RRGGBB|Text"));
        menu.m_6836_(11, toggle(Items.f_42650_, "Name visible", npc.visible));
        menu.m_6836_(12, toggle(Items.f_41913_, "Immobile / no AI", npc.immobile));
        menu.m_6836_(13, toggle(Items.f_42740_, "Invulnerable", npc.invulnerable));
        menu.m_6836_(14, toggle(Items.f_41859_, "Silent", npc.silent));
        menu.m_6836_(15, toggle(Items.f_42402_, "No gravity", npc.noGravity));
        menu.m_6836_(16, toggle(Items.f_42545_, "Ignore hostile targeting", npc.ignoreMobs));
        menu.m_6836_(19, named(Items.f_42517_, "Dialogue and choices", "Configure text and click actions."));
        menu.m_6836_(20, named(Items.f_42524_, "Cooldown: " + npc.cooldownSeconds + "s", "Click to cycle 0, 3, 10, 30 seconds."));
        menu.m_6836_(21, toggle(Items.f_42522_, "Restrict to this world", npc.worldLocked));
        menu.m_6836_(22, named(Items.f_42680_, "Player access list", "Empty means everyone.", "/npc allow or /npc deny <id> <player>"));
        menu.m_6836_(24, named(Items.f_42518_, "Baby / size", "Baby for ageable mobs; size toggle for slimes."));
        menu.m_6836_(25, named(Items.f_42522_, "Rotate: " + Math.round(npc.yaw) + "°", "Click to rotate 90 degrees."));
        menu.m_6836_(26, toggle(Items.f_42522_, "Look at my current position", npc.lookMode.equals("fixed")));
        menu.m_6836_(27, toggle(Items.f_151059_, "Look at nearest player", npc.lookMode.equals("nearest")));
        menu.m_6836_(28, named(Items.f_42584_, "Move here"));
        menu.m_6836_(29, named(Items.f_42616_, "Duplicate"));
        menu.m_6836_(30, named(Items.f_42516_, "Export code", "Use /npc export " + npc.id));
        menu.m_6836_(31, named(Items.f_42127_, "Delete NPC"));
        if (npc.playerNpc) menu.m_6836_(32, named(Items.f_42650_, "Player pose: " + poseName(npc.pose), "Click to cycle: Standing → Sitting → Lying."));
        menu.m_6836_(49, named(Items.f_42412_, "Back to NPCs"));
        // Every click first re-reads the NPC by id from NpcData, so edits act on the stored record
        // rather than the copy the menu was built from, and a deleted NPC sends the player back to
        // the list.
        open(player, menu, 6, "Edit NPC", slot -> {
            NpcData data = NpcData.get(player.m_20194_());
            NpcData.Npc current = data.get(npc.id);
            if (current == null) { openList(player, 0); return; }
            // Edits follow one pattern: change the record, write it back with put, push it onto
            // the live entity with applyStored when it affects the entity, then reopen the editor
            // so labels show the new values. Cooldown cycles 0 → 3 → 10 → 30 → 0, rotation adds 90
            // modulo 360 (300 becomes 30), and the pose cycles Standing → Sitting → Lying →
            // Standing.
            if (slot == 49) openList(player, 0);
            else if (slot == 10) ask(player, current, "name", "Enter name. Use & codes, &#RRGGBB, or gradient #RRGGBB #00FF00|Text. Type cancel to stop.");
            else if (slot == 19) openDialogueEditor(player, current);
            else if (slot == 22) ask(player, current, "access", "Enter add <player>, remove <player>, or clear. Type cancel to stop.");
            else if (slot == 28) { moveHere(player, current); openEditor(player, current); }
            else if (slot == 29) duplicate(player, current);
            else if (slot == 30) export(player, current.id.toString());
            else if (slot == 31) { delete(player, current); openList(player, 0); }
            else if (slot == 20) { current.cooldownSeconds = switch (current.cooldownSeconds) { case 0 -> 3; case 3 -> 10; case 10 -> 30; default -> 0; }; data.put(current); openEditor(player, current); }
            else if (slot == 24) { current.baby = !current.baby; data.put(current); applyStored(player, current); openEditor(player, current); }
            else if (slot == 25) { current.yaw = (current.yaw + 90.0F) % 360.0F; data.put(current); applyStored(player, current); openEditor(player, current); }
            else if (slot == 26) { current.lookMode = "fixed"; current.yaw = yawToward(current.x, current.z, player.m_20185_(), player.m_20189_()); data.put(current); applyStored(player, current); openEditor(player, current); }
            else if (slot == 27) { current.lookMode = "nearest"; data.put(current); openEditor(player, current); }
            else if (slot == 32 && current.playerNpc) { current.pose = switch (current.pose) { case "SITTING" -> "SLEEPING"; case "SLEEPING" -> "STANDING"; default -> "SITTING"; }; data.put(current); applyStored(player, current); openEditor(player, current); }
            else {
                // Remaining slots are plain boolean toggles; any other slot returns before put, so
                // clicking an empty slot saves nothing and does not reopen the menu.
                switch (slot) {
                    case 11 -> current.visible = !current.visible;
                    case 12 -> current.immobile = !current.immobile;
                    case 13 -> current.invulnerable = !current.invulnerable;
                    case 14 -> current.silent = !current.silent;
                    case 15 -> current.noGravity = !current.noGravity;
                    case 16 -> current.ignoreMobs = !current.ignoreMobs;
                    case 21 -> current.worldLocked = !current.worldLocked;
                    default -> {
                        return;
                    }
                }
                data.put(current); applyStored(player, current); openEditor(player, current);
            }
        });
    }

    /**
     * Lists the main conversation in slot 10 and the NPC's branches from slot 12 onward; slot 45
     * prompts for a new branch id and slot 49 returns to the editor.
     */
    private static void openDialogueEditor(ServerPlayer player, NpcData.Npc npc) {
        SimpleContainer menu = new SimpleContainer(54);
        menu.m_6836_(4, named(Items.f_42517_, "NPC conversations", "Main conversation and branches"));
        menu.m_6836_(10, named(Items.f_42614_, "Main conversation", "Shown when a player first interacts"));
        // Branches fill slots 12–43 and stop at 44, so at most 32 are shown even though more could
        // be stored.
        int slot = 12;
        for (NpcData.DialoguePage page : npc.extraDialogues.values()) {
            if (slot >= 44) break;
            menu.m_6836_(slot++, named(Items.f_42690_, page.title, "Branch ID: " + page.id, "Click to edit"));
        }
        // Remembered so clicks past the last rendered branch are ignored.
        int branchEndSlot = slot;
        menu.m_6836_(45, named(Items.f_42616_, "Create conversation branch", "A branch can be opened by a choice"));
        menu.m_6836_(49, named(Items.f_42412_, "Back to NPC settings"));
        open(player, menu, 6, "Conversations · " + npc.name, selected -> {
            NpcData.Npc current = NpcData.get(player.m_20194_()).get(npc.id);
            if (current == null) return;
            if (selected == 49) openEditor(player, current);
            else if (selected == 45) ask(player, current, "page_create", "Enter a short branch ID (letters, numbers, _ or -), e.g. quest_help. Type cancel to stop.");
            else if (selected == 10) openDialoguePageEditor(player, current, "main");
            else if (selected >= 12 && selected < branchEndSlot) {
                // A clicked slot is mapped back by position in a fresh copy of the key set, so
                // this relies on extraDialogues iterating in the same order as when the menu was
                // drawn.
                List<String> ids = new ArrayList<>(current.extraDialogues.keySet());
                int index = selected - 12;
                if (index < ids.size()) openDialoguePageEditor(player, current, ids.get(index));
            }
        });
    }

    /**
     * Editor for one page: lines in slots 0–17, choices in slots 27–35, add-line at 45, add-choice
     * at 46, delete-branch at 48 for non-main pages and back at 49.
     */
    private static void openDialoguePageEditor(ServerPlayer player, NpcData.Npc npc, String pageId) {
        NpcData.DialoguePage page = npc.dialoguePage(pageId);
        if (page == null) { fail(player, "Conversation not found."); openDialogueEditor(player, npc); return; }
        SimpleContainer menu = new SimpleContainer(54);
        menu.m_6836_(4, named(Items.f_42517_, page.title, "ID: " + page.id, "Click a line or choice to edit it"));
        // Up to 18 lines are displayed, but the add-line check below caps new lines at 9.
        for (int i = 0; i < page.lines.size() && i < 18; i++) menu.m_6836_(i, named(Items.f_42516_, "Line " + (i + 1), page.lines.get(i), "Click to edit"));
        // Each choice shows its label and action as split by choiceParts; a definition with no bar
        // shows an empty action.
        for (int i = 0; i < page.choices.size() && i < 9; i++) {
            String[] parts = choiceParts(page.choices.get(i));
            String label = parts[0].trim();
            String action = parts.length > 1 ? parts[1].trim() : "";
            menu.m_6836_(27 + i, named(Items.f_42438_, label, "Action: " + action, "Click to edit text, color, or action"));
        }
        menu.m_6836_(45, named(Items.f_42614_, "Add dialogue line"));
        menu.m_6836_(46, named(Items.f_42616_, "Add clickable choice", "Format: Label | action", "Use &a or &#RRGGBB for color", "Branch: Label | dialogue branch_id"));
        // The main conversation cannot be deleted; both the button and the click branch below
        // check for "main".
        if (!page.id.equals("main")) menu.m_6836_(48, named(Items.f_42127_, "Delete this branch"));
        menu.m_6836_(49, named(Items.f_42412_, "Back to conversations"));
        // The handler re-reads the NPC and the page by id, so a page removed since the menu was
        // drawn returns the player to the conversation list instead of editing stale data.
        open(player, menu, 6, "Conversation · " + page.title, selected -> {
            NpcData.Npc current = NpcData.get(player.m_20194_()).get(npc.id);
            if (current == null) return;
            NpcData.DialoguePage active = current.dialoguePage(page.id);
            if (active == null) { openDialogueEditor(player, current); return; }
            if (selected == 49) openDialogueEditor(player, current);
            else if (selected == 45) {
                // A full page reopens the editor after the error so the player is not left without
                // a menu.
                if (active.lines.size() >= 9) { fail(player, "Each conversation can have up to 9 lines."); openDialoguePageEditor(player, current, page.id); }
                else askPage(player, current, page.id, "line_add", -1, "Type the dialogue line to add. Type cancel to stop.");
            }
            else if (selected == 46) {
                if (active.choices.size() >= 9) { fail(player, "Each conversation can have up to 9 choices."); openDialoguePageEditor(player, current, page.id); }
                else askPage(player, current, page.id, "choice_add", -1, "Enter Label | action. Example: &eShop | server \"shop open\". For a branch use &bMore | dialogue branch_id.");
            }
            else if (selected == 48 && !page.id.equals("main")) { removeDialoguePage(current, page.id); NpcData.get(player.m_20194_()).put(current); openDialogueEditor(player, current); }
            else if (selected >= 0 && selected < 18 && selected < active.lines.size()) openLineEditor(player, current, page.id, selected);
            else if (selected >= 27 && selected < 36 && selected - 27 < active.choices.size()) openChoiceEditor(player, current, page.id, selected - 27);
        });
    }

    /**
     * Deletes a branch and also removes every choice, in the NPC's own choices list and in each
     * remaining branch, whose action is "dialogue <pageId>" ignoring case, so no button points at
     * the missing page.
     */
    private static void removeDialoguePage(NpcData.Npc npc, String pageId) {
        npc.extraDialogues.remove(pageId);
        String target = "dialogue " + pageId;
        List<List<String>> allChoices = new ArrayList<>();
        allChoices.add(npc.choices);
        npc.extraDialogues.values().forEach(page -> allChoices.add(page.choices));
        // choiceParts always returns two elements, so index 1 is valid even for a choice without a
        // bar.
        for (List<String> choices : allChoices) choices.removeIf(choice -> choiceParts(choice)[1].equalsIgnoreCase(target));
    }

    /**
     * Three-row menu for one line: edit at 11, delete at 15, back at 26; an index no longer in
     * range makes it do nothing.
     */
    private static void openLineEditor(ServerPlayer player, NpcData.Npc npc, String pageId, int lineIndex) {
        NpcData.DialoguePage page = npc.dialoguePage(pageId);
        if (page == null || lineIndex < 0 || lineIndex >= page.lines.size()) return;
        SimpleContainer menu = new SimpleContainer(27);
        menu.m_6836_(4, named(Items.f_42516_, "Line " + (lineIndex + 1), page.lines.get(lineIndex)));
        menu.m_6836_(11, named(Items.f_42614_, "Edit line"));
        menu.m_6836_(15, named(Items.f_42127_, "Delete line"));
        menu.m_6836_(26, named(Items.f_42412_, "Back"));
        open(player, menu, 3, "Edit dialogue line", selected -> {
            NpcData.Npc current = NpcData.get(player.m_20194_()).get(npc.id);
            NpcData.DialoguePage active = current == null ? null : current.dialoguePage(pageId);
            // The index captured when the menu opened is checked again, since lines may have been
            // removed in the meantime.
            if (active == null || lineIndex >= active.lines.size()) return;
            if (selected == 26) openDialoguePageEditor(player, current, pageId);
            else if (selected == 11) askPage(player, current, pageId, "line_edit", lineIndex, "Type the replacement text. Type cancel to return without changing it.");
            else if (selected == 15) { active.lines.remove(lineIndex); NpcData.get(player.m_20194_()).put(current); openDialoguePageEditor(player, current, pageId); }
        });
    }

    /**
     * Three-row menu for one choice offering separate prompts for its label, its colour and its
     * action, plus delete at 22 and back at 26.
     */
    private static void openChoiceEditor(ServerPlayer player, NpcData.Npc npc, String pageId, int choiceIndex) {
        NpcData.DialoguePage page = npc.dialoguePage(pageId);
        if (page == null || choiceIndex < 0 || choiceIndex >= page.choices.size()) return;
        String[] parts = choiceParts(page.choices.get(choiceIndex));
        String label = parts[0].trim();
        String action = parts.length > 1 ? parts[1].trim() : "";
        SimpleContainer menu = new SimpleContainer(27);
        menu.m_6836_(4, named(Items.f_42438_, label, "Action: " + action));
        menu.m_6836_(11, named(Items.f_42656_, "Edit button text", "Supports & color codes and hex"));
        menu.m_6836_(13, named(Items.f_42489_, "Edit button color", "Example: &6, &#FFAA00", "Gradient: #FFAA00 #FFFF55|Text"));
        menu.m_6836_(15, named(Items.f_42351_, "Edit what it does", "Use dialogue <branch_id> for another conversation"));
        menu.m_6836_(22, named(Items.f_42127_, "Delete choice"));
        menu.m_6836_(26, named(Items.f_42412_, "Back"));
        open(player, menu, 3, "Edit choice", selected -> {
            NpcData.Npc current = NpcData.get(player.m_20194_()).get(npc.id);
            NpcData.DialoguePage active = current == null ? null : current.dialoguePage(pageId);
            // As with lines, a choice index that has fallen out of range since the menu opened
            // makes the click do nothing.
            if (active == null || choiceIndex >= active.choices.size()) return;
            if (selected == 26) openDialoguePageEditor(player, current, pageId);
            else if (selected == 11) askPage(player, current, pageId, "choice_label", choiceIndex, "Enter the new button text. Keep & codes or &#RRGGBB for color; type cancel to stop.");
            else if (selected == 13) askPage(player, current, pageId, "choice_color", choiceIndex, "Enter a color like &6 or &#FFAA00. Gradient: #FFAA00 #FFFF55|Text. Type cancel to stop.");
            else if (selected == 15) askPage(player, current, pageId, "choice_action", choiceIndex, "Enter an action, e.g. message Hello, server \"spawn\", or dialogue quest_help.");
            else if (selected == 22) { active.choices.remove(choiceIndex); NpcData.get(player.m_20194_()).put(current); openDialoguePageEditor(player, current, pageId); }
        });
    }

    /**
     * Like ask, but records the page id and the line or choice index the answer applies to; onChat
     * uses the page id to decide which menu to reopen.
     */
    private static void askPage(ServerPlayer player, NpcData.Npc npc, String pageId, String kind, int index, String prompt) {
        PENDING.put(player.m_20148_(), new Input(npc.id, kind, pageId, index));
        player.m_6915_();
        RalveLixMessages.sendSuccess(player.m_20203_(), Component.m_237113_(prompt), false);
    }

    /**
     * Drops any open prompt so it cannot capture a chat message after the player rejoins.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        PENDING.remove(event.getEntity().m_20148_());
    }

    /**
     * Runs at high priority so a prompted answer is taken before other chat handlers see it. Flow:
     * search, then cancel, then skin lookup, then branch creation, then per-kind edits, then save
     * and reopen the matching menu.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Removing before handling means any message, valid or not, consumes the prompt; error
        // paths that want another try call ask again.
        Input input = PENDING.remove(player.m_20148_());
        if (input == null) return;
        // The prompted answer is cancelled as a chat event, so it is handled here instead of being
        // handled as ordinary chat.
        event.setCanceled(true);
        String text = event.getMessage().getString().trim();
        // Search matches a lowercased substring across the three type arrays; "golem" yields
        // iron_golem and snow_golem, which open as a one-page catalog titled with the query.
        if (input.kind.equals("search")) {
            if (text.equalsIgnoreCase("cancel")) { openCategories(player); return; }
            String query = text.toLowerCase();
            String[] found = Stream.of(ANIMALS, MONSTERS, PASSIVE).flatMap(Arrays::stream)
                    .filter(type -> type.contains(query)).toArray(String[]::new);
            if (found.length == 0) { fail(player, "No matching entity type found."); openCategories(player); }
            else openCatalog(player, found, "Search: " + text, 0);
            return;
        }
        // "cancel" returns to the menu the prompt came from: the main menu for a skin prompt, the
        // page editor when a page id is set, the conversation list for branch creation, otherwise
        // the NPC editor.
        if (text.equalsIgnoreCase("cancel")) {
            if (input.kind.equals("player_skin")) { openMain(player); return; }
            NpcData.Npc current = NpcData.get(player.m_20194_()).get(input.npc);
            if (current != null) {
                if (input.pageId != null) openDialoguePageEditor(player, current, input.pageId);
                else if (input.kind.equals("page_create")) openDialogueEditor(player, current);
                else openEditor(player, current);
            }
            return;
        }
        // The skin prompt has no NPC yet, so it is handled before the NPC lookup below, which
        // would otherwise return null.
        if (input.kind.equals("player_skin")) {
            resolvePlayerSkin(player, text);
            return;
        }
        NpcData data = NpcData.get(player.m_20194_());
        NpcData.Npc npc = data.get(input.npc);
        // The NPC may have been deleted while the prompt was open; the answer is then dropped
        // without reopening a menu.
        if (npc == null) return;
        if (input.kind.equals("page_create")) {
            String pageId = NpcData.Npc.normalizePageId(text);
            // The normalized id must be non-empty, not "main", at most 24 characters, unused, and
            // the NPC must have fewer than 20 branches; the raw text becomes the branch title.
            if (pageId.isEmpty() || pageId.equals("main") || pageId.length() > 24 || npc.extraDialogues.size() >= 20 || npc.extraDialogues.containsKey(pageId)) {
                fail(player, "Choose a unique branch ID (up to 24 letters, numbers, _ or -; maximum 20 branches).");
                openDialogueEditor(player, npc); return;
            }
            npc.extraDialogues.put(pageId, new NpcData.DialoguePage(pageId, text));
            data.put(npc);
            openDialoguePageEditor(player, npc, pageId); return;
        }
        // Only askPage prompts carry a page id, so name and access edits leave this null.
        NpcData.DialoguePage active = input.pageId == null ? null : npc.dialoguePage(input.pageId);
        switch (input.kind) {
            case "name" -> npc.name = text;
            case "line" -> {
                if (npc.dialogue.size() >= 9) { fail(player, "Dialogue limit is 9 lines in this server-side menu."); openDialogueEditor(player, npc); return; }
                npc.dialogue.add(text);
            }
            case "choice" -> {
                if (npc.choices.size() >= 9 || !text.contains("|")) { fail(player, "Use Label | action (maximum 9 choices). "); openDialogueEditor(player, npc); return; }
                npc.choices.add(text);
            }
            // line_add and the index-based kinds check the page and index again, since the page
            // may have changed after the prompt was issued.
            case "line_add" -> { if (active == null || active.lines.size() >= 9) { fail(player, "This conversation already has 9 lines."); return; } active.lines.add(text); }
            case "line_edit" -> { if (active == null || input.index < 0 || input.index >= active.lines.size()) return; active.lines.set(input.index, text); }
            case "choice_add" -> {
                // A choice must contain a bar; splitting "&eShop | server \"shop open\"" gives
                // label "&eShop" and action server "shop open".
                if (active == null || active.choices.size() >= 9 || !text.contains("|")) { fail(player, "Use Label | action (maximum 9 choices)."); if (active != null) openDialoguePageEditor(player, npc, input.pageId); return; }
                String[] choice = choiceParts(text);
                if (choice[0].isBlank() || choice[1].isBlank()) { fail(player, "Both the button label and action are required."); openDialoguePageEditor(player, npc, input.pageId); return; }
                // A "dialogue <id>" action must name an existing page; any other action text is
                // accepted as is.
                if (!validDialogueAction(npc, choice[1])) { fail(player, "That dialogue branch doesn't exist yet."); openDialoguePageEditor(player, npc, input.pageId); return; }
                active.choices.add(text);
            }
            // A new label is rejoined with the old action using " | ", the separator choiceParts
            // looks for first.
            case "choice_label" -> { if (active == null || input.index < 0 || input.index >= active.choices.size()) return; String[] choice = choiceParts(active.choices.get(input.index)); active.choices.set(input.index, text + " | " + choice[1]); }
            // coloredLabel turns the typed colour and the current label into a new label, and the
            // action is kept unchanged.
            case "choice_color" -> { if (active == null || input.index < 0 || input.index >= active.choices.size()) return; String[] choice = choiceParts(active.choices.get(input.index)); String colored = coloredLabel(text, choice[0]); active.choices.set(input.index, colored + " | " + choice[1]); }
            case "choice_action" -> {
                if (active == null || input.index < 0 || input.index >= active.choices.size()) return;
                if (!validDialogueAction(npc, text)) { fail(player, "That dialogue branch doesn't exist yet."); openChoiceEditor(player, npc, input.pageId, input.index); return; }
                String[] choice = choiceParts(active.choices.get(input.index)); active.choices.set(input.index, choice[0] + " | " + text);
            }
            case "access" -> {
                // Expects "add <name>", "remove <name>" or "clear"; names are resolved through the
                // online player list, so only online players can be added or removed.
                String[] parts = text.split("\\s+", 2);
                if (parts[0].equalsIgnoreCase("clear")) npc.allowedPlayers.clear();
                else if (parts.length == 2) {
                    ServerPlayer target = player.m_20194_().m_6846_().m_11255_(parts[1]);
                    if (target == null) { fail(player, "That player must be online to add or remove them."); ask(player, npc, "access", "Enter add <player>, remove <player>, or clear."); return; }
                    if (parts[0].equalsIgnoreCase("add")) npc.allowedPlayers.add(target.m_20148_());
                    else if (parts[0].equalsIgnoreCase("remove")) npc.allowedPlayers.remove(target.m_20148_());
                    else { fail(player, "Use add, remove, or clear."); ask(player, npc, "access", "Enter add <player>, remove <player>, or clear."); return; }
                } else { fail(player, "Use add <player>, remove <player>, or clear."); ask(player, npc, "access", "Enter add <player>, remove <player>, or clear."); return; }
            }
        }
        // Reached only by successful edits; every error branch above returns before saving.
        data.put(npc);
        // Only a name change needs pushing to the live entity here; dialogue and access edits
        // affect interactions, not the entity itself.
        if (input.kind.equals("name")) applyStored(player, npc);
        if (input.pageId != null) openDialoguePageEditor(player, npc, input.pageId);
        else if (input.kind.equals("line") || input.kind.equals("choice")) openDialogueEditor(player, npc);
        else openEditor(player, npc);
    }

    /**
     * Accepts every action except a "dialogue <id>" whose page does not exist; the prefix test
     * ignores case, so "Dialogue quest_help" also counts.
     */
    private static boolean validDialogueAction(NpcData.Npc npc, String action) {
        String trimmed = action.trim();
        if (!trimmed.regionMatches(true, 0, "dialogue ", 0, 9)) return true;
        return npc.dialoguePage(trimmed.substring(9).trim()) != null;
    }

    /**
     * Splits a choice definition into label and action, both trimmed, and always returns two
     * elements.
     */
    private static String[] choiceParts(String definition) {
        // " | " is tried before a bare '|' so a gradient label keeps its own bar: "#FF0000
        // #0000FF|Shop | server x" splits at the spaced bar, giving label "#FF0000 #0000FF|Shop".
        int split = definition.indexOf(" | ");
        if (split < 0) split = definition.indexOf('|');
        // With no bar at all the whole text is the label and the action is empty, which runChoice
        // treats as doing nothing.
        if (split < 0) return new String[] { definition.trim(), "" };
        return new String[] { definition.substring(0, split).trim(), definition.substring(split + (definition.startsWith(" | ", split) ? 3 : 1)).trim() };
    }

    /**
     * Recolours a choice label from typed colour input, returning the new label; input that is not
     * a recognised colour leaves the label unchanged.
     */
    private static String coloredLabel(String color, String label) {
        String value = color.trim();
        // Gradient form is "#RRGGBB #RRGGBB" with an optional "|text"; when text is given it
        // replaces the label outright.
        Matcher gradientMatcher = Pattern.compile("(?i)^(#[0-9a-f]{6})\\s+(#[0-9a-f]{6})(?:\\|(.*))?$").matcher(value);
        if (gradientMatcher.matches()) {
            String text = gradientMatcher.group(3);
            // Without text the current label is reused after stripping any earlier gradient prefix
            // and & codes, so "&eShop" under "#FFAA00 #FFFF55" becomes "#FFAA00 #FFFF55|Shop".
            if (text == null || text.isBlank()) {
                text = label.replaceFirst("(?i)^#[0-9a-f]{6}\\s+#[0-9a-f]{6}\\|", "");
                text = text.replaceAll("(?i)&(?:[0-9a-fk-or]|#[0-9a-f]{6})", "");
            }
            return gradientMatcher.group(1) + " " + gradientMatcher.group(2) + "|" + text;
        }
        // A bare "#FFAA00" is treated as "&#FFAA00".
        if (value.matches("(?i)#[0-9a-f]{6}")) value = "&" + value;
        // A single colour such as "&6" replaces every code in the label and drops any gradient
        // prefix: "&aShop" becomes "&6Shop". Codes like "&l" are not colours and fall through
        // unchanged.
        if (value.matches("(?i)&(?:[0-9a-f]|#[0-9a-f]{6})")) {
            String plain = label.replaceAll("(?i)&(?:[0-9a-fk-or]|#[0-9a-f]{6})", "");
            int gradient = plain.indexOf('|');
            if (gradient >= 0 && plain.substring(0, gradient).matches("(?i)#[0-9a-f]{6}\\s+#[0-9a-f]{6}")) plain = plain.substring(gradient + 1);
            return value + plain;
        }
        return label;
    }

    /**
     * Right-clicking a stored NPC with the main hand shows its main dialogue page after the
     * permission, world, access-list and cooldown checks, in that order.
     */
    @SubscribeEvent
    public static void interact(PlayerInteractEvent.EntityInteract event) {
            // Only server-side main-hand events proceed, so one click does not show the dialogue
            // twice.
            if (event.getSide().isClient() || event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer player)) return;
        NpcData.Npc npc = NpcData.get(player.m_20194_()).get(event.getTarget().m_20148_());
        if (npc == null) return;
        // Cancelled before the checks, so a click on an NPC never triggers the entity's own
        // interaction even when the player is refused.
        event.setCanceled(true);
        if (!LunchPermissions.require("npcinteract").test(player.m_20203_())) return;
        if (npc.worldLocked && !npc.dimension.equals(player.m_9236_().m_46472_().m_135782_().toString())) { player.m_213846_(Component.m_237113_("This NPC is only available in its assigned world.")); return; }
        if (!npc.allowedPlayers.isEmpty() && !npc.allowedPlayers.contains(player.m_20148_())) { player.m_213846_(Component.m_237113_("You cannot use this NPC.")); return; }
        // With a 3-second cooldown a second click 2000 ms after the first is refused; a 0-second
        // cooldown never refuses, since the difference cannot be below zero. Refused clicks do not
        // update the stored time.
        String key = player.m_20148_() + ":" + npc.id; long now = System.currentTimeMillis(); Long last = COOLDOWNS.get(key);
        if (last != null && now - last < npc.cooldownSeconds * 1000L) { player.m_213846_(Component.m_237113_("Please wait before using this NPC again.")); return; }
        COOLDOWNS.put(key, now);
        showDialogue(player, npc, "main");
    }

    /**
     * A viewer that starts tracking a player NPC gets its player-info entry, which the client
     * needs to display a player entity.
     */
    @SubscribeEvent
    public static void onPlayerNpcTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer) || !(event.getTarget() instanceof ServerPlayer tracked)) return;
        NpcData.Npc npc = NpcData.get(viewer.m_20194_()).get(tracked.m_20148_());
        if (npc != null && npc.playerNpc) {
            sendPlayerProfile(viewer, tracked);
        }
    }

    /**
     * Mirrors the tracking handler by removing the player-info entry once the viewer stops
     * tracking the NPC.
     */
    @SubscribeEvent
    public static void onPlayerNpcStopTracking(PlayerEvent.StopTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer) || !(event.getTarget() instanceof ServerPlayer tracked)) return;
        NpcData.Npc npc = NpcData.get(viewer.m_20194_()).get(tracked.m_20148_());
        if (npc != null && npc.playerNpc) {
            viewer.f_8906_.m_9829_(new ClientboundPlayerInfoRemovePacket(List.of(tracked.m_20148_())));
        }
    }

    private static void sendPlayerProfile(ServerPlayer viewer, ServerPlayer npc) {
        viewer.f_8906_.m_9829_(new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER, npc));
    }

    /**
     * Prints one dialogue page as framed chat: a title bar with the NPC name and page title, each
     * line, and rows of clickable choice buttons, closed by a border of the same width.
     */
    private static void showDialogue(ServerPlayer player, NpcData.Npc npc, String pageId) {
        NpcData.DialoguePage page = npc.dialoguePage(pageId);
        if (page == null) { player.m_213846_(Component.m_237113_("This conversation is unavailable.")); return; }
        String separator = " · ";
        // The title leaves six columns for the corners, surrounding spaces and at least one dash
        // per side.
        int maxTitleWidth = DIALOGUE_FRAME_WIDTH - 6;
        int entityNameWidth = visibleLength(npc.name);
        int dialogueTitleWidth = visibleLength(page.title);
        int titleContentWidth = entityNameWidth + separator.codePointCount(0, separator.length()) + dialogueTitleWidth;
        int entityNameBudget = entityNameWidth;
        int dialogueTitleBudget = dialogueTitleWidth;
        // When name plus separator plus title exceed 30 columns, the 27 columns left after the
        // separator are split, giving the name up to half rounded up and returning unused room to
        // whichever side needs it. A 40-wide name with a 5-wide title gets 14, then 5, then the 8
        // spare go to the name: 22 + 3 + 5 = 30.
        if (titleContentWidth > maxTitleWidth) {
            int available = maxTitleWidth - separator.codePointCount(0, separator.length());
            entityNameBudget = Math.min(entityNameWidth, (available + 1) / 2);
            dialogueTitleBudget = Math.min(dialogueTitleWidth, available - entityNameBudget);
            int spare = available - entityNameBudget - dialogueTitleBudget;
            int moreEntity = Math.min(spare, entityNameWidth - entityNameBudget);
            entityNameBudget += moreEntity;
            spare -= moreEntity;
            dialogueTitleBudget += Math.min(spare, dialogueTitleWidth - dialogueTitleBudget);
        }

        List<String[]> choices = new ArrayList<>();
        // Only the first nine choices are drawn, matching the 1–9 range /npcchoice accepts.
        for (int i = 0; i < page.choices.size() && i < 9; i++) {
            choices.add(choiceParts(page.choices.get(i)));
        }

        final int buttonGap = 3;
        final int buttonPadding = 4;
        final int maxRowWidth = DIALOGUE_FRAME_WIDTH - 8;

        // Rows may be 28 columns wide, leaving room inside the 34-column interior for centring.
        List<List<Integer>> choiceRows = wrapChoiceIndexes(choices, maxRowWidth);
        int titleWidth = entityNameBudget
                + separator.codePointCount(0, separator.length())
                + dialogueTitleBudget;
        // The corners and the spaces around the title take four columns of the frame.
        int dashCount = DIALOGUE_FRAME_WIDTH - 4 - titleWidth;
        // The dashes fill the bar up to the full width; a 30-column title leaves 36 - 4 - 30 = 2
        // dashes, one on each side, with any odd dash going to the right.
        int leftDash = dashCount / 2;
        int rightDash = dashCount - leftDash;
        Component title = Component.m_237113_("╭" + "─".repeat(leftDash) + " ")
                .m_130940_(ChatFormatting.DARK_AQUA)
                .m_7220_(truncateFormatted(npc.name, entityNameBudget)
                        .m_130938_(style -> style.m_131136_(true)))
                .m_7220_(Component.m_237113_(separator).m_130940_(ChatFormatting.DARK_AQUA))
                .m_7220_(truncateFormatted(page.title, dialogueTitleBudget)
                        .m_130938_(style -> style.m_131136_(true)))
                .m_7220_(Component.m_237113_(" " + "─".repeat(rightDash) + "╮")
                        .m_130940_(ChatFormatting.DARK_AQUA));
        player.m_213846_(title);
        // Each line is indented two spaces and rendered through format, so & codes and gradients
        // apply.
        for (String line : page.lines) player.m_213846_(Component.m_237113_("  ").m_130940_(ChatFormatting.DARK_GRAY).m_7220_(format(line)));
        // A page with no choices ends with a note instead of buttons.
        if (page.choices.isEmpty()) player.m_213846_(Component.m_237113_("  — Conversation ends —").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        else for (List<Integer> choiceRow : choiceRows) {
            int rowWidth = 0;
            // A row's width is each label's visible length plus 4 for the brackets and spaces,
            // plus 3 per gap; it is centred in the 34-column interior, so a 25-wide row gets (34 -
            // 25) / 2 = 4 leading spaces.
            for (int index : choiceRow) rowWidth += visibleLength(choices.get(index)[0]) + buttonPadding;
            rowWidth += Math.max(0, choiceRow.size() - 1) * buttonGap;
            int frameInterior = DIALOGUE_FRAME_WIDTH - 2;
            MutableComponent row = Component.m_237113_(" ".repeat(Math.max(0, (frameInterior - rowWidth) / 2)));
            for (int column = 0; column < choiceRow.size(); column++) {
                int index = choiceRow.get(column);
                int choiceNumber = index + 1;
                if (column > 0) row.m_7220_(Component.m_237113_("   "));
                String label = choices.get(index)[0].trim();
                // The button runs /npcchoice with the 1-based number, which chooseFromChat
                // converts back to the list index.
                Component clickable = Component.m_237113_("[ ")
                        .m_7220_(format(label))
                        .m_130946_(" ]")
                        .m_130938_(style -> style.m_131162_(true)
                                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/npcchoice " + npc.id + " " + page.id + " " + choiceNumber))
                                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Select: " + format(label).getString()).m_130940_(ChatFormatting.YELLOW))));
                row.m_7220_(clickable);
            }
            player.m_213846_(row);
        }
        player.m_213846_(Component.m_237113_("╰" + "─".repeat(DIALOGUE_FRAME_WIDTH - 2) + "╯").m_130940_(ChatFormatting.DARK_AQUA));
    }

    /**
     * Greedily packs choice indexes into rows: a button is 4 plus its label width, buttons are 3
     * apart, and a button starts a new row when it would push the row past maxWidth.
     */
    private static List<List<Integer>> wrapChoiceIndexes(List<String[]> choices, int maxWidth) {
        List<List<Integer>> rows = new ArrayList<>();
        List<Integer> row = new ArrayList<>();
        int width = 0;
        for (int index = 0; index < choices.size(); index++) {
            int buttonWidth = visibleLength(choices.get(index)[0]) + 4;
            int combined = width + (row.isEmpty() ? 0 : 3) + buttonWidth;
            // Labels of widths 4, 10 and 3 give buttons of 8, 14 and 7: 8 + 3 + 14 = 25 fits in
            // 28, but 25 + 3 + 7 = 35 does not, so the rows are [0, 1] and [2]. A single button
            // wider than the limit still gets its own row.
            if (!row.isEmpty() && combined > maxWidth) {
                rows.add(row);
                row = new ArrayList<>();
                width = 0;
            }
            if (!row.isEmpty()) width += 3;
            row.add(index);
            width += buttonWidth;
        }
        if (!row.isEmpty()) rows.add(row);
        return rows;
    }

    /**
     * Returns the formatted text unchanged when it fits; otherwise keeps its pieces while they fit
     * in maxCharacters minus one and appends an ellipsis, so the result is maxCharacters wide.
     * "Shopkeeper" at 5 becomes "Shop…".
     */
    private static MutableComponent truncateFormatted(String text, int maxCharacters) {
        MutableComponent formatted = format(text);
        String visible = formatted.getString();
        if (visible.codePointCount(0, visible.length()) <= maxCharacters) return formatted;
        // Keeps one column for the ellipsis; with a budget of 0 only the ellipsis remains.
        int remaining = Math.max(0, maxCharacters - 1);
        MutableComponent truncated = Component.m_237119_();
        for (Component character : formatted.m_7360_()) {
            String value = character.getString();
            int count = value.codePointCount(0, value.length());
            if (count > remaining) break;
            truncated.m_7220_(character.m_6881_());
            remaining -= count;
        }
        return truncated.m_7220_(Component.m_237113_("…"));
    }

    /**
     * Counts code points of the text after format, so & codes and a gradient prefix add no width.
     */
    private static int visibleLength(String text) {
        String visible = format(text).getString();
        return visible.codePointCount(0, visible.length());
    }

    /**
     * Handles a clicked dialogue button: the id must parse as a UUID, the NPC and page must exist,
     * the choice number must be within the page's choices, the player must be in the NPC's
     * dimension and no further than 64 by m_20275_ from its stored position, and the access list
     * must allow them. Any failure sends one generic message and returns 0.
     */
    private static int chooseFromChat(ServerPlayer player, String rawId, String pageId, int choiceIndex) { NpcData.Npc npc; try { npc = NpcData.get(player.m_20194_()).get(UUID.fromString(rawId)); } catch (IllegalArgumentException ignored) { return 0; } NpcData.DialoguePage page = npc == null ? null : npc.dialoguePage(pageId); if (npc == null || page == null || choiceIndex > page.choices.size() || !npc.dimension.equals(player.m_9236_().m_46472_().m_135782_().toString()) || player.m_20275_(npc.x, npc.y, npc.z) > 64.0D || (npc.worldLocked && !npc.dimension.equals(player.m_9236_().m_46472_().m_135782_().toString())) || (!npc.allowedPlayers.isEmpty() && !npc.allowedPlayers.contains(player.m_20148_()))) { player.m_213846_(Component.m_237113_("That NPC choice is no longer available.")); return 0; } runChoice(player, npc, page.choices.get(choiceIndex - 1)); return 1; }

        /**
         * Runs a choice's action: an empty action does nothing, "dialogue <id>" prints that page,
         * "confirm <actions>" asks in a menu first, and anything else runs as a
         * semicolon-separated sequence.
         */
        private static void runChoice(ServerPlayer player, NpcData.Npc npc, String definition) {
            String raw = choiceParts(definition)[1].trim();
            if (raw.isEmpty()) return;
            // The prefix check ignores case and covers the full nine characters including the
            // space, so "dialogue" with nothing after it is run as a sequence instead.
            if (raw.regionMatches(true, 0, "dialogue ", 0, 9)) {
                showDialogue(player, npc, raw.substring(9).trim());
                return;
            }
            if (raw.toLowerCase().startsWith("confirm ")) openConfirm(player, npc, raw.substring(8).trim());
            else runSequence(player, npc, raw, 0);
        }

    /**
     * Yes/no menu: slot 11 runs the stored actions from the first step, slot 15 only closes.
     */
    private static void openConfirm(ServerPlayer player, NpcData.Npc npc, String actions) {
        SimpleContainer menu = new SimpleContainer(27);
        menu.m_6836_(11, named(Items.f_42304_, "Confirm"));
        menu.m_6836_(15, named(Items.f_42313_, "Cancel"));
        open(player, menu, 3, "Confirm NPC action", slot -> {
            if (slot == 11) { player.m_6915_(); runSequence(player, npc, actions, 0); }
            else if (slot == 15) player.m_6915_();
        });
    }

    /**
     * Runs the step at index and then recurses to the next; "wait N" stops the recursion and
     * schedules the rest. "message Hi; wait 5; give minecraft:diamond 2" sends the message now and
     * queues step 2 for 100 ticks later.
     */
    private static void runSequence(ServerPlayer player, NpcData.Npc npc, String raw, int index) {
        // The raw string is split again on every call, so a DelayedAction only needs to keep the
        // raw text and the next index.
        String[] actions = raw.split(";");
        if (index >= actions.length) return;
        String part = actions[index].trim();
        // Empty steps such as the gap in "a;;b" are skipped.
        if (part.isEmpty()) { runSequence(player, npc, raw, index + 1); return; }
        String[] wait = part.split("\\s+", 2);
        if (wait[0].equalsIgnoreCase("wait") && wait.length == 2) {
            try {
                // The delay is clamped to 1–3600 seconds and converted at 20 ticks per second,
                // counted from the server's current tick.
                int seconds = Math.max(1, Math.min(3600, Integer.parseInt(wait[1])));
                // The continuation is stored by player and NPC UUID so onTick can drop it when
                // either is gone by then.
                DELAYED.add(new DelayedAction(player.m_20148_(), npc.id, raw, index + 1, player.m_20194_().m_129921_() + seconds * 20L));
            } catch (NumberFormatException exception) { fail(player, "Delay must be a number of seconds."); }
            return;
        }
        executeOne(player, npc, part);
        runSequence(player, npc, raw, index + 1);
    }

        /**
         * The first word picks the action, case-insensitively; the rest, trimmed, is its argument.
         */
        private static void executeOne(ServerPlayer player, NpcData.Npc npc, String definition) {
            int split = definition.indexOf(' ');
            String kind = (split < 0 ? definition : definition.substring(0, split)).toLowerCase();
            String value = split < 0 ? "" : definition.substring(split + 1).trim();
            switch (kind) {
                case "message", "say" -> player.m_213846_(format(value));
                case "title" -> player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(format(value)));
                // "server" runs the command with the source taken from the server, "player" with
                // the player's own source; quotes around the command are removed.
                case "server" -> execute(player.m_20194_().m_129893_(), unquote(value));
                case "player" -> execute(player.m_20203_(), unquote(value));
                case "give" -> give(player, value);
                case "teleport", "tp" -> player.m_6021_(npc.x, npc.y, npc.z);
                case "quest" -> execute(player.m_20194_().m_129893_(), "quest start " + value);
                default -> player.m_213846_(Component.m_237113_("Unknown NPC action. Use message, server, player, give, teleport, title, quest, wait, or confirm."));
            }
        }

        /**
         * Gives one stack of a registered item; the count defaults to 1 and is clamped to 1–64,
         * and any parse or lookup error shows the usage message instead.
         */
        private static void give(ServerPlayer player, String value) {
            try {
                String[] args = value.split("\\s+");
                ResourceLocation id = ResourceLocation.m_135820_(args[0]);
                if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) throw new IllegalArgumentException();
                int count = args.length > 1 ? Math.max(1, Math.min(64, Integer.parseInt(args[1]))) : 1;
                ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id), count);
                // When m_36054_ returns false the stack is passed to m_36176_ instead.
                if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
            } catch (Exception exception) { player.m_213846_(Component.m_237113_("Use give <item_id> [count], for example give minecraft:diamond 1.")); }
        }

    /**
     * When a mob would switch its target to an NPC with ignoreMobs set, the event is cancelled, so
     * the mob keeps its previous target.
     */
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        Entity target = event.getNewTarget();
        if (target == null || !(target.m_9236_() instanceof ServerLevel level)) return;
        NpcData.Npc npc = NpcData.get(level.m_7654_()).get(target.m_20148_());
        if (npc != null && npc.ignoreMobs) event.setCanceled(true);
    }

    /**
     * Highest priority so attacks on invulnerable NPCs are cancelled before other handlers act on
     * them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onNpcAttacked(LivingAttackEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        NpcData.Npc npc = NpcData.get(level.m_7654_()).get(event.getEntity().m_20148_());
        if (npc != null && npc.invulnerable) event.setCanceled(true);
    }

    /**
     * Runs once per server tick, at the end phase: first due delayed actions, then upkeep for each
     * stored NPC.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        long tick = event.getServer().m_129921_();
        // Walking backwards lets entries be removed by index without skipping any; continuations
        // added while running are appended past the current position and wait for a later tick.
        for (int i = DELAYED.size() - 1; i >= 0; i--) {
            DelayedAction job = DELAYED.get(i);
            if (job.dueTick <= tick) {
                DELAYED.remove(i);
                ServerPlayer player = event.getServer().m_6846_().m_11259_(job.player);
                NpcData.Npc npc = NpcData.get(event.getServer()).get(job.npc);
                // If the player logged out or the NPC was deleted the continuation is dropped
                // silently.
                if (player != null && npc != null) runSequence(player, npc, job.actions, job.next);
            }
        }

        NpcData data = NpcData.get(event.getServer());
        for (NpcData.Npc npc : data.all()) {
            ResourceLocation dimension = ResourceLocation.m_135820_(npc.dimension);
            if (dimension == null) continue;
            ServerLevel level = event.getServer().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimension));
            if (level == null) continue;
            Entity entity = level.m_8791_(npc.id);
            // Player NPCs are recreated only when missing and m_46805_ accepts their stored block
            // position, then skip the look and position upkeep below.
            if (npc.playerNpc) {
                if (entity == null && level.m_46805_(BlockPos.m_274561_(npc.x, npc.y, npc.z))) {
                    if (createNpcEntity(level, npc) instanceof ServerPlayer fake) {
                        fake.m_20084_(npc.id);
                        fake.m_7678_(npc.x, npc.y, npc.z, npc.yaw, 0.0F);
                        apply(fake, npc);
                        if (!addNpcEntity(level, fake)) LOGGER.error("RalveLix could not register player NPC {} safely; leaving it unloaded.", npc.skinName);
                    }
                }
                continue;
            }
            // Missing mob NPCs are recreated only when m_46805_ accepts their position, with the
            // stored UUID, position, yaw and flags.
            if (entity == null && !level.m_46805_(BlockPos.m_274561_(npc.x, npc.y, npc.z))) continue;
            if (entity == null) {
                entity = createNpcEntity(level, npc);
                if (entity == null) continue;
                entity.m_20084_(npc.id); entity.m_7678_(npc.x, npc.y, npc.z, npc.yaw, 0.0F); apply(entity, npc); addNpcEntity(level, entity);
            }
            // Every fifth tick a "nearest" NPC turns toward the closest real player in its level;
            // other living NPCs are turned back to their stored yaw.
            if (npc.lookMode.equals("nearest") && entity instanceof LivingEntity living && tick % 5L == 0L) {
                ServerPlayer nearest = null;
                double nearestDistance = Double.MAX_VALUE;
                for (ServerPlayer candidate : level.m_6907_()) {
                    // Player NPCs are in the level's player list too, but only real players count.
                    if (data.get(candidate.m_20148_()) != null) continue;
                    double distance = candidate.m_20280_(entity);
                    if (distance < nearestDistance) { nearestDistance = distance; nearest = candidate; }
                }
                if (nearest != null) face(living, yawToward(entity.m_20185_(), entity.m_20189_(), nearest.m_20185_(), nearest.m_20189_()));
            } else if (entity instanceof LivingEntity living && tick % 5L == 0L) {
                face(living, npc.yaw);
            }
            // An immobile NPC has its motion zeroed and its position reset to the stored one on
            // every tick.
            if (npc.immobile) {
                if (entity instanceof Mob mob) mob.m_20334_(0, 0, 0);
                entity.m_6034_(npc.x, npc.y, npc.z);
            } else if (tick % 100L == 0L && Math.abs(npc.x - entity.m_20185_()) + Math.abs(npc.y - entity.m_20186_()) + Math.abs(npc.z - entity.m_20189_()) > 0.1D) {
                // Otherwise, every 100 ticks, a drift whose summed x, y and z differences exceed
                // 0.1 is saved; moving 0.05 in x and 0.06 in z gives 0.11, which is saved.
                npc.x = entity.m_20185_(); npc.y = entity.m_20186_(); npc.z = entity.m_20189_(); data.put(npc);
            }
        }
    }

    /**
     * Finds the live entity for the record and reapplies flags, the stored yaw and, for player
     * NPCs, the pose and seat.
     */
    private static void applyStored(ServerPlayer viewer, NpcData.Npc npc) { ServerLevelLookup.run(viewer.m_20194_(), npc, entity -> { apply(entity, npc); if (entity instanceof LivingEntity living) face(living, npc.yaw); if (entity instanceof ServerPlayer fake) applyPlayerPose(fake, npc); }); }

        /**
         * Sets the yaw through all three setters so the rotations agree.
         */
        private static void face(LivingEntity entity, float yaw) {
            entity.m_146922_(yaw); entity.m_5616_(yaw); entity.m_5618_(yaw);
        }

        /**
         * Yaw from one point toward another in degrees: a target straight along +z gives atan2(1,
         * 0) = 90, minus 90 = 0; a target along +x gives -90.
         */
        private static float yawToward(double x, double z, double targetX, double targetZ) {
            return (float) (Math.toDegrees(Math.atan2(targetZ - z, targetX - x)) - 90.0D);
        }

    /**
     * Copies the record's name, visibility, invulnerability, silence and gravity flags onto the
     * entity; mobs also get the immobile flag, the baby flag if ageable, and slime size 1 for baby
     * or 2 otherwise.
     */
    private static void apply(Entity entity, NpcData.Npc npc) {
        entity.m_6593_(format(npc.name)); entity.m_20340_(npc.visible); entity.m_20331_(npc.invulnerable); entity.m_20225_(npc.silent); entity.m_20242_(npc.noGravity);
        if (npc.playerNpc) entity.m_20124_(poseFor(npc));
        if (entity instanceof Mob mob) {
            mob.m_21557_(npc.immobile);
            mob.m_21530_();
            if (mob instanceof AgeableMob ageable) ageable.m_6863_(npc.baby);
            if (mob instanceof Slime slime) slime.m_7839_(npc.baby ? 1 : 2, true);
        }
    }

    /**
     * Unknown pose strings, including an empty one, fall back to standing.
     */
    private static Pose poseFor(NpcData.Npc npc) {
        return switch (npc.pose) {
            case "SITTING" -> Pose.SITTING;
            case "SLEEPING" -> Pose.SLEEPING;
            default -> Pose.STANDING;
        };
    }

    /**
     * Shows the stored pose through a seat: any pose other than sitting dismounts and discards
     * this NPC's seat; sitting reuses or creates an armor stand tagged with the NPC id and rides
     * it.
     */
    private static void applyPlayerPose(ServerPlayer fake, NpcData.Npc npc) {
        if (poseFor(npc) != Pose.SITTING) {
            standUp(fake, npc.id);
            return;
        }

        Entity vehicle = fake.m_20202_();
        // Already riding its own seat means nothing has to change.
        if (isNpcSeat(vehicle, npc.id)) return;
        // Dismounts from any other vehicle before looking for its own seat.
        fake.m_8127_();
        ServerLevel level = fake.m_284548_();
        // Sitting is shown by riding an invisible armor stand tagged with the NPC id.
        ArmorStand seat = level.m_6443_(ArmorStand.class, fake.m_20191_().m_82400_(1.5D),
                candidate -> isNpcSeat(candidate, npc.id)).stream().findFirst().orElse(null);
        // A new seat is made only when no tagged stand lies within 1.5 blocks around the NPC's
        // bounding box, so repeated calls do not pile up seats; the seat is tagged with the NPC id
        // in its persistent data.
        if (seat == null) {
            seat = EntityType.f_20529_.m_20615_(level);
            if (seat == null) return;
            seat.m_6842_(true);
            seat.m_20242_(true);
            seat.m_20331_(true);
            seat.m_20225_(true);
            seat.getPersistentData().m_128359_("RalveLixNpcSeat", npc.id.toString());
            // Placed lower by m_6048_ so the rider sits at the NPC's own height.
            seat.m_7678_(fake.m_20185_(), fake.m_20186_() - seat.m_6048_(), fake.m_20189_(), fake.m_146908_(), 0.0F);
            if (!level.m_7967_(seat)) return;
        }
        // Repositioned again because a reused seat may sit at an old position.
        seat.m_7678_(fake.m_20185_(), fake.m_20186_() - seat.m_6048_(), fake.m_20189_(), fake.m_146908_(), 0.0F);
        fake.m_7998_(seat, true);
    }

    /** Dismounts the NPC and discards its own seat, so no seat is left behind. */
    private static void standUp(Entity npcEntity, UUID npcId) {
        // The vehicle is read before dismounting, since afterwards it can no longer be found from
        // the NPC; only a seat tagged with this NPC's id is discarded.
        Entity vehicle = npcEntity.m_20202_();
        npcEntity.m_8127_();
        if (isNpcSeat(vehicle, npcId)) vehicle.m_146870_();
    }

    /**
     * A null or non-armor-stand entity is never a seat.
     */
    private static boolean isNpcSeat(Entity entity, UUID npcId) {
        return entity instanceof ArmorStand stand && stand.getPersistentData().m_128461_("RalveLixNpcSeat").equals(npcId.toString());
    }

    /**
     * Menu label for a stored pose; unknown values read "Standing", matching poseFor.
     */
    private static String poseName(String pose) {
        return switch (pose) {
            case "SITTING" -> "Sitting";
            case "SLEEPING" -> "Lying";
            default -> "Standing";
        };
    }

    /**
     * Looks up a username and its skin without blocking the server thread, then creates the player
     * NPC back on the server thread.
     */
    private static void resolvePlayerSkin(ServerPlayer requester, String username) {
        // Checks for 3–16 letters, digits or underscores before any lookup starts.
        if (!username.matches("[A-Za-z0-9_]{3,16}")) {
            fail(requester, "Enter a valid Minecraft username (3–16 letters, numbers or underscores).");
            openMain(requester);
            return;
        }

        UUID requesterId = requester.m_20148_();
        MinecraftServer server = requester.m_20194_();
        RalveLixMessages.sendSuccess(requester.m_20203_(),
                Component.m_237113_("Looking up " + username + " and fetching their skin…"), false);

        // The callback may run off the server thread, so both outcomes are handed back with
        // server.execute.
        server.m_129927_().m_143967_(username, profile -> {
            if (profile.isEmpty()) {
                // The requester is looked up again by UUID because they may have logged out during
                // the lookup.
                server.execute(() -> {
                    ServerPlayer online = server.m_6846_().m_11259_(requesterId);
                    if (online != null) {
                        fail(online, "Could not find that Minecraft profile.");
                        openMain(online);
                    }
                });
                return;
            }

            GameProfile resolved = profile.get();
            // Fetching the skin properties runs on a separate future, and its result, or error, is
            // again passed back to the server thread before touching the world.
            CompletableFuture.supplyAsync(() -> server.m_129925_().fillProfileProperties(resolved, true))
                    .whenComplete((textured, error) -> server.execute(() -> {
                        ServerPlayer online = server.m_6846_().m_11259_(requesterId);
                        if (online == null) return;
                        if (error == null && textured != null) {
                            createPlayerNpc(online, textured);
                        } else {
                            fail(online, "Could not fetch that player's skin. Check server internet access and try again.");
                            openMain(online);
                        }
                    }));
        });
    }

    /**
     * Builds a player NPC record with a fresh UUID and the looked-up name and skin texture, spawns
     * it at the requester, and saves it only when the spawn succeeds.
     */
    private static void createPlayerNpc(ServerPlayer player, GameProfile skinProfile) {
        NpcData.Npc npc = new NpcData.Npc(UUID.randomUUID(), "minecraft:player", player.m_9236_().m_46472_().m_135782_().toString(), player.m_20185_(), player.m_20186_(), player.m_20189_(), skinProfile.getName());
        npc.playerNpc = true;
        npc.skinName = skinProfile.getName();
        // The first "textures" property is copied; its signature is kept only when present.
        Property texture = skinProfile.getProperties().get("textures").stream().findFirst().orElse(null);
        if (texture != null) {
            npc.skinTexture = texture.getValue();
            npc.skinSignature = texture.hasSignature() ? texture.getSignature() : null;
        }
        npc.yaw = player.m_146908_();
        Entity entity = createNpcEntity(player.m_284548_(), npc);
        if (entity == null) { fail(player, "Could not create a player NPC from that profile."); openMain(player); return; }

        entity.m_7678_(npc.x, npc.y, npc.z, player.m_146908_(), 0.0F);
        apply(entity, npc);
        if (!addNpcEntity(player.m_284548_(), entity)) { fail(player, "Could not spawn that player NPC."); openMain(player); return; }
        NpcData.get(player.m_20194_()).put(npc);
        // The pose is applied after saving because addNpcEntity looks the record up by UUID and
        // finds nothing for an NPC not yet stored.
        if (entity instanceof ServerPlayer fake) applyPlayerPose(fake, npc);
        openEditor(player, npc);
    }

    /**
     * Builds the entity for a record without adding it to a level: a fake player from a profile
     * for player NPCs, or an instance of the stored entity type; an unknown type gives null.
     */
    private static Entity createNpcEntity(ServerLevel level, NpcData.Npc npc) {
        if (npc.playerNpc) {
            // The profile uses the NPC's own UUID, so the fake player carries the record's id; a
            // blank skin name falls back to "LunchNPC".
            GameProfile profile = new GameProfile(npc.id, npc.skinName == null || npc.skinName.isBlank() ? "LunchNPC" : npc.skinName);
            if (npc.skinTexture != null && !npc.skinTexture.isBlank()) {
                if (npc.skinSignature != null && !npc.skinSignature.isBlank()) {
                    profile.getProperties().put("textures", new Property("textures", npc.skinTexture, npc.skinSignature));
                } else {
                    profile.getProperties().put("textures", new Property("textures", npc.skinTexture));
                }
            }

            FakePlayer fake = FakePlayerFactory.get(level, profile);
            ensureFakePlayerChannel(fake);
            return fake;
        }

        // Mob NPCs come back with a fresh UUID; callers then set the stored one.
        ResourceLocation typeId = ResourceLocation.m_135820_(npc.type);
        if (typeId == null || !BuiltInRegistries.f_256780_.m_7804_(typeId)) return null;
        return BuiltInRegistries.f_256780_.m_7745_(typeId).m_20615_(level);
    }

    /**
     * Adds an NPC entity to a level and reports success; fake players need extra steps and a
     * rollback when the level does not take them.
     */
    private static boolean addNpcEntity(ServerLevel level, Entity entity) {
        if (entity instanceof ServerPlayer fake) {
            // A failed team registration aborts before anything is sent to clients.
            if (!registerWithFtbTeams(fake)) return false;
            // Nearby viewers get the player-info entry before the entity is added, so they already
            // hold the profile when it appears.
            sendPlayerProfileToTracking(level, fake);
            level.m_8834_(fake);
            // Success is checked by finding exactly this object under its UUID in the level.
            boolean added = level.m_8791_(fake.m_20148_()) == fake;
            // Only records already stored get a pose here, so new NPCs are posed by their callers.
            if (added) {
                NpcData.Npc npc = NpcData.get(level.m_7654_()).get(fake.m_20148_());
                if (npc != null) applyPlayerPose(fake, npc);
            }
            // On failure the team registration and the info entries are undone.
            if (!added) {
                unregisterFromFtbTeams(fake);
                removePlayerProfileFromTracking(level, fake);
            }
            return added;
        }
        return level.m_7967_(entity);
    }

        // A fake player has no real network connection; give it an inert channel so sending packets does not fail.
        private static void ensureFakePlayerChannel(ServerPlayer fake) {
                // Failures are logged, not rethrown, so the NPC is still created without the
                // channel.
                try {
                        // Takes the first non-null Connection held by a field of the fake player's
                        // listener.
                        Connection connection = findFieldValue(fake.f_8906_, Connection.class);
                        if (connection == null) throw new IllegalStateException("Fake player has no underlying Connection");
                        Field channelField = findField(connection.getClass(), Channel.class);
                        if (channelField == null) throw new IllegalStateException("Connection has no Netty channel field");
                        channelField.setAccessible(true);
                        // An existing channel is left alone; only a null one is replaced.
                        if (channelField.get(connection) == null) channelField.set(connection, new EmbeddedChannel());
                } catch (ReflectiveOperationException | RuntimeException exception) {
                        LOGGER.warn("Could not initialize the inert network channel for a player NPC", exception);
                }
        }

        /**
         * Searches fields declared by the instance's class and then each superclass, returning the
         * first non-null value of the requested type, or null when none matches.
         */
        private static <T> T findFieldValue(Object instance, Class<T> fieldType) throws IllegalAccessException {
                for (Class<?> type = instance.getClass(); type != null; type = type.getSuperclass()) {
                        for (Field field : type.getDeclaredFields()) {
                                if (fieldType.isAssignableFrom(field.getType())) {
                                        field.setAccessible(true);
                                        Object value = field.get(instance);
                                        if (fieldType.isInstance(value)) return fieldType.cast(value);
                                }
                        }
                }
                return null;
        }

        /**
         * Returns the first declared field, from the class up through its superclasses, whose type
         * fits; unlike findFieldValue it does not look at values.
         */
        private static Field findField(Class<?> owner, Class<?> fieldType) {
                for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
                        for (Field field : type.getDeclaredFields()) {
                                if (fieldType.isAssignableFrom(field.getType())) return field;
                        }
                }
                return null;
        }

    // FTB Teams is optional, so it is reached through reflection; a missing mod counts as success.
    private static boolean registerWithFtbTeams(ServerPlayer fake) {
        // Calls the teams manager's playerLoggedIn with the NPC as if it had joined.
        try {
            Class<?> apiClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            Object api = apiClass.getMethod("api").invoke(null);
            Class<?> apiInterface = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API");
            Object manager = apiInterface.getMethod("getManager").invoke(api);
            Method login = manager.getClass().getMethod("playerLoggedIn", ServerPlayer.class, UUID.class, String.class);
            login.setAccessible(true);
            login.invoke(manager, fake, fake.m_20148_(), fake.m_36316_().getName());
            return true;
        } catch (ClassNotFoundException absent) {
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.error("FTB Teams compatibility setup failed for player NPC {}", fake.m_36316_().getName(), exception);
            // Any other reflection failure blocks the NPC from being added.
            return false;
        }
    }

    /**
     * Reverses registerWithFtbTeams through playerLoggedOut; here every failure is only logged,
     * and a missing mod is ignored.
     */
    private static void unregisterFromFtbTeams(ServerPlayer fake) {
        try {
            Class<?> apiClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            Object api = apiClass.getMethod("api").invoke(null);
            Class<?> apiInterface = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API");
            Object manager = apiInterface.getMethod("getManager").invoke(api);
            Method logout = manager.getClass().getMethod("playerLoggedOut", ServerPlayer.class);
            logout.setAccessible(true);
            logout.invoke(manager, fake);
        } catch (ClassNotFoundException ignored) {
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Could not unregister player NPC from FTB Teams", exception);
        }
    }

    /**
     * Sends the info entry to other players in the level within 64 blocks, comparing squared
     * distance to 64 * 64.
     */
    private static void sendPlayerProfileToTracking(ServerLevel level, ServerPlayer npc) {
        for (ServerPlayer viewer : level.m_6907_()) {
            if (viewer != npc && viewer.m_20280_(npc) < 64.0D * 64.0D) sendPlayerProfile(viewer, npc);
        }
    }

    /**
     * Removes the entry from every other player in the level, regardless of distance.
     */
    private static void removePlayerProfileFromTracking(ServerLevel level, ServerPlayer npc) {
        ClientboundPlayerInfoRemovePacket packet = new ClientboundPlayerInfoRemovePacket(List.of(npc.m_20148_()));
        for (ServerPlayer viewer : level.m_6907_()) {
            if (viewer != npc) viewer.f_8906_.m_9829_(packet);
        }
    }

    /**
     * Moves an NPC to the player's position, facing, and dimension, then saves the new place;
     * returns false when a replacement could not be made or added.
     */
    private static boolean moveHere(ServerPlayer player, NpcData.Npc npc) {
        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();
        ResourceLocation oldId = ResourceLocation.m_135820_(npc.dimension);
        ServerLevel oldLevel = oldId == null ? null : player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, oldId));
        Entity oldEntity = null;
        if (oldLevel != null) {
            oldLevel.m_46745_(BlockPos.m_274561_(npc.x, npc.y, npc.z));
            oldEntity = oldLevel.m_8791_(npc.id);
        }

        // Same level with a live entity: the entity itself is moved, first leaving its seat so the
        // old seat does not stay behind.
        if (oldLevel == player.m_284548_() && oldEntity != null) {
            standUp(oldEntity, npc.id);
            oldEntity.m_7678_(x, y, z, player.m_146908_(), 0.0F);
            if (oldEntity instanceof Mob mob) mob.m_20334_(0.0D, 0.0D, 0.0D);
            // A sitting player NPC gets its seat at the new place.
            if (oldEntity instanceof ServerPlayer fake) applyPlayerPose(fake, npc);
        } else {
            // Otherwise a new entity is made in the player's level with the same UUID, and the old
            // one is removed only after the new one has been added, so a failed move leaves the
            // NPC where it was.
            Entity replacement = createNpcEntity(player.m_284548_(), npc);
            if (replacement == null || (!npc.playerNpc && !(replacement instanceof Mob))) {
                fail(player, "Could not move this NPC type."); return false;
            }
            replacement.m_20084_(npc.id);
            replacement.m_7678_(x, y, z, player.m_146908_(), 0.0F);
            apply(replacement, npc);
            if (!addNpcEntity(player.m_284548_(), replacement)) { fail(player, "Could not move this NPC."); return false; }
            // An old fake player is stood up, unregistered from teams and removed from its level
            // instead of just discarded.
            if (oldEntity instanceof ServerPlayer oldFake) { standUp(oldFake, npc.id); unregisterFromFtbTeams(oldFake); oldLevel.m_143261_(oldFake, Entity.RemovalReason.DISCARDED); }
            else if (oldEntity != null) oldEntity.m_146870_();
            // The record takes its id from the replacement.
            npc.id = replacement.m_20148_();
        }

        npc.dimension = player.m_9236_().m_46472_().m_135782_().toString();
        npc.x = x;
        npc.y = y;
        npc.z = z;
        npc.yaw = player.m_146908_();
        NpcData.get(player.m_20194_()).put(npc);
        // The moved entity is turned to the new yaw; a replacement already got its rotation when
        // it was placed.
        if (oldEntity instanceof LivingEntity living && oldLevel == player.m_284548_()) face(living, npc.yaw);
        return true;
    }

    /**
     * Creates a copy with a fresh UUID one block along x from the player; the copy is saved and
     * opened only when the level accepts the entity.
     */
    private static void duplicate(ServerPlayer player, NpcData.Npc source) {
        NpcData.Npc copy = source.copy(UUID.randomUUID(), player.m_9236_().m_46472_().m_135782_().toString(), player.m_20185_() + 1, player.m_20186_(), player.m_20189_());
        Entity entity = createNpcEntity(player.m_284548_(), copy);
        if (entity == null) return; entity.m_20084_(copy.id); entity.m_7678_(copy.x, copy.y, copy.z, player.m_146908_(), 0.0F); apply(entity, copy);
        // As in createPlayerNpc, the pose is applied after saving, since addNpcEntity cannot find
        // an unsaved record.
        if (addNpcEntity(player.m_284548_(), entity)) { NpcData.get(player.m_20194_()).put(copy); if (entity instanceof ServerPlayer fake) applyPlayerPose(fake, copy); openEditor(player, copy); }
    }

    /**
     * Removes the live entity, if found, then the record; player NPCs are also stood up,
     * unregistered from teams and removed from every player's info list.
     */
    private static void delete(ServerPlayer player, NpcData.Npc npc) {
        ServerLevelLookup.run(player.m_20194_(), npc, entity -> {
            if (entity instanceof ServerPlayer fake) { standUp(fake, npc.id); unregisterFromFtbTeams(fake); fake.m_284548_().m_143261_(fake, Entity.RemovalReason.DISCARDED); }
            else entity.m_146870_();
        });
        if (npc.playerNpc) player.m_20194_().m_6846_().m_11268_(new ClientboundPlayerInfoRemovePacket(List.of(npc.id)));
        NpcData.get(player.m_20194_()).remove(npc.id);
    }

    /**
     * Records a prompt with no page or index, then shows the prompt text; a null NPC is allowed
     * for prompts that create a new NPC.
     */
    private static void ask(ServerPlayer player, NpcData.Npc npc, String kind, String prompt) { PENDING.put(player.m_20148_(), new Input(npc == null ? null : npc.id, kind, null, -1)); player.m_6915_(); RalveLixMessages.sendSuccess(player.m_20203_(), Component.m_237113_(prompt), false); }
    /**
     * Command form of the access list: the target must be online, and allow adds or deny removes
     * their UUID before saving.
     */
    private static int access(ServerPlayer player, String id, String name, boolean allow) { NpcData.Npc npc = find(player, id); if (npc == null) return 0; ServerPlayer target = player.m_20194_().m_6846_().m_11255_(name); if (target == null) { fail(player, "Target player must be online."); return 0; } if (allow) npc.allowedPlayers.add(target.m_20148_()); else npc.allowedPlayers.remove(target.m_20148_()); NpcData.get(player.m_20194_()).put(npc); return 1; }
    /**
     * Accepts a UUID, or when the text does not parse as one, the first NPC whose stored name
     * equals it ignoring case; stored names include their & codes.
     */
    private static NpcData.Npc find(ServerPlayer player, String value) { try { return NpcData.get(player.m_20194_()).get(UUID.fromString(value)); } catch (IllegalArgumentException ignored) { return NpcData.get(player.m_20194_()).all().stream().filter(candidate -> candidate.name.equalsIgnoreCase(value)).findFirst().orElse(null); } }
    /**
     * The export code is the record's saved tag as text, encoded as UTF-8 and then Base64.
     */
    private static int export(ServerPlayer player, String id) { NpcData.Npc npc = find(player, id); if (npc == null) { fail(player, "NPC not found."); return 0; } String code = Base64.getEncoder().encodeToString(NpcData.saveNpc(npc).toString().getBytes(StandardCharsets.UTF_8)); RalveLixMessages.sendSuccess(player.m_20203_(), Component.m_237113_("NPC export code: " + code), false); return 1; }
    /**
     * Reverses export, then places a copy with a fresh UUID one block along x from the player; any
     * decoding, parsing or loading error gives the invalid-code message.
     */
    private static int importNpc(ServerPlayer player, String code) { try { String snbt = new String(Base64.getDecoder().decode(code), StandardCharsets.UTF_8); NpcData.Npc old = NpcData.loadNpc(TagParser.m_129359_(snbt)); NpcData.Npc npc = old.copy(UUID.randomUUID(), player.m_9236_().m_46472_().m_135782_().toString(), player.m_20185_() + 1, player.m_20186_(), player.m_20189_()); Entity entity = createNpcEntity(player.m_284548_(), npc); if (entity == null || (!npc.playerNpc && !(entity instanceof Mob))) { fail(player, "Exported entity type is unavailable."); return 0; } entity.m_20084_(npc.id); entity.m_7678_(npc.x, npc.y, npc.z, player.m_146908_(), 0.0F); apply(entity, npc); if (!addNpcEntity(player.m_284548_(), entity)) return 0; NpcData.get(player.m_20194_()).put(npc); if (entity instanceof ServerPlayer fake) applyPlayerPose(fake, npc); openEditor(player, npc); return 1; } catch (Exception exception) { fail(player, "Invalid NPC export code."); return 0; } }

        /**
         * A leading slash is stripped so commands may be written either way.
         */
        private static void execute(CommandSourceStack source, String command) {
            String text = unquote(command); if (text.startsWith("/")) text = text.substring(1); source.m_81377_().m_129892_().m_230957_(source, text);
        }

        /**
         * Removes one pair of surrounding double quotes and turns \" into "; text without both
         * quotes is only trimmed.
         */
        private static String unquote(String value) { String trimmed = value.trim(); return trimmed.length() > 1 && trimmed.startsWith("\"") && trimmed.endsWith("\"") ? trimmed.substring(1, trimmed.length() - 1).replace("\\\"", "\"") : trimmed; }

    private static void fail(ServerPlayer player, String message) { RalveLixMessages.sendFailure(player.m_20203_(), Component.m_237113_(message)); }
    /**
     * Turns a path into title case, e.g. "wandering_trader" into "Wandering Trader".
     */
    private static String pretty(String path) { String[] words = path.split("_"); StringBuilder builder = new StringBuilder(); for (String word : words) builder.append(builder.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)); return builder.toString(); }
    /**
     * Builds a menu icon with a formatted name and one lore line per extra string, each stored as
     * component JSON in the display tag's Lore list.
     */
    private static ItemStack named(Item item, String title, String... lore) { ItemStack stack = new ItemStack(item); stack.m_41714_(format(title)); for (String line : lore) { CompoundTag display = stack.m_41698_("display"); ListTag list = display.m_128437_("Lore", 8); list.add(StringTag.m_129297_(Component.Serializer.m_130703_(format(line)))); display.m_128365_("Lore", list); } return stack; }
    private static ItemStack toggle(Item item, String title, boolean enabled) { return named(item, title + (enabled ? " : ON" : " : OFF")); }
    /**
     * Turns & codes, &#RRGGBB colours and an optional "#RRGGBB #RRGGBB|" gradient prefix into a
     * component with one child per character.
     */
    private static MutableComponent format(String text) {
        String value = text;
        int start = -1;
        int end = -1;
        int bar = value.indexOf('|');
        // The bar must come after at least one character, so a leading bar is never a gradient
        // prefix.
        if (bar > 0) {
            String colors = value.substring(0, bar).trim();
            // Only two six-digit hex colours separated by whitespace count; anything else leaves
            // the text, bar included, as it is.
            if (colors.matches("(?i)#[0-9a-f]{6}\\s+#[0-9a-f]{6}")) {
                try {
                    int split = 0;
                    while (split < colors.length() && !Character.isWhitespace(colors.charAt(split))) split++;
                    start = Integer.parseInt(colors.substring(1, split), 16);
                    String second = colors.substring(split).trim();
                    end = Integer.parseInt(second.substring(1), 16);
                    value = value.substring(bar + 1);
                } catch (NumberFormatException ignored) {
                    start = -1;
                    end = -1;
                }
            }
        }
        MutableComponent out = Component.m_237119_();
        Style style = Style.f_131099_;
        int visible = 0;
        // The gradient position is spread over this total, which counts visible characters only:
        // "&" codes and "&#RRGGBB" colours are left out, as the loop below skips them.
        String visibleText = value.replaceAll("&#[0-9a-fA-F]{6}|&[0-9a-fk-orA-FK-OR]", "");
        int total = visibleText.codePointCount(0, visibleText.length());
        for (int i = 0; i < value.length();) {
            char marker = value.charAt(i);
            // A trailing '&' has no code after it and is printed as is.
            if (marker == '&' && i + 1 < value.length()) {
                // "&#" needs six hex digits; otherwise the text falls through to the
                // single-character code lookup.
                if (value.charAt(i + 1) == '#' && i + 8 <= value.length()) {
                    try {
                        style = style.m_131148_(TextColor.m_131266_(Integer.parseInt(value.substring(i + 2, i + 8), 16)));
                        i += 8; continue;
                    } catch (NumberFormatException ignored) {}
                }
                // Codes that match no formatting character print the '&' as text.
                ChatFormatting formatting = ChatFormatting.m_126645_(Character.toLowerCase(value.charAt(i + 1)));
                if (formatting != null) {
                    // When m_126664_ holds for the code, the style starts over from empty with
                    // that formatting, dropping bold and the like; bold, italic and underline add
                    // to the current style, reset clears it, and other known codes are consumed
                    // with no effect.
                    if (formatting.m_126664_()) style = Style.f_131099_.m_131140_(formatting); else if (formatting == ChatFormatting.BOLD) style = style.m_131136_(true); else if (formatting == ChatFormatting.ITALIC) style = style.m_131155_(true); else if (formatting == ChatFormatting.UNDERLINE) style = style.m_131162_(true); else if (formatting == ChatFormatting.RESET) style = Style.f_131099_;
                    i += 2; continue;
                }
            }
            // Whole code points are handled, so characters outside the basic plane stay intact.
            int codePoint = value.codePointAt(i);
            String glyph = new String(Character.toChars(codePoint));
            Style render = style;
            if (start >= 0) {
                // Each character gets its own blend point. For "#FF0000 #0000FF|abc", total is 3:
                // "a" gets progress 0 (red), "b" gets 0.5 and "c" gets 1 (blue). With one character,
                // progress stays 0.
                double progress = total <= 1 ? 0 : (double) visible++ / (total - 1);
                int rgb = blend(start, end, progress);
                render = render.m_131148_(TextColor.m_131266_(rgb));
            }
            out.m_7220_(Component.m_237113_(glyph).m_6270_(render));
            i += Character.charCount(codePoint);
        }
        return out;
    }
        /**
         * Blends each 8-bit channel linearly and truncates. For red 255 to 0 at progress 0.5, 255 +
         * (0-255)*0.5 = 127.5, which becomes 127.
         */
        private static int blend(int from, int to, double progress) { int red = (int) (((from >> 16) & 255) + (((to >> 16) & 255) - ((from >> 16) & 255)) * progress); int green = (int) (((from >> 8) & 255) + (((to >> 8) & 255) - ((from >> 8) & 255)) * progress); int blue = (int) ((from & 255) + ((to & 255) - (from & 255)) * progress); return (red << 16) | (green << 8) | blue; }
    /**
     * Opens a chest menu of the given row count whose slot clicks are sent to the click callback;
     * the container is shared with the menu.
     */
    private static void open(ServerPlayer player, SimpleContainer container, int rows, String title, IntConsumer click) { player.m_5893_(new SimpleMenuProvider((id, inventory, menuPlayer) -> new NpcMenu(id, inventory, container, rows, click), Component.m_237113_(title))); }
    /**
     * A pending chat prompt: the NPC it edits (null for search and skin prompts), its kind, and
     * for page edits the page id and the line or choice index, with -1 for none.
     */
    private record Input(UUID npc, String kind, String pageId, int index) { private Input(UUID npc, String kind) { this(npc, kind, null, -1); } }
    /**
     * A paused action sequence: who runs it, on which NPC, the raw sequence, the step to resume
     * at, and the server tick when it is due.
     */
    private record DelayedAction(UUID player, UUID npc, String actions, int next, long dueTick) {}
    /**
     * Chest menu that turns clicks on its own slots into callbacks; three rows pick one menu type
     * and any other count the other, and the callers use only 3 and 6.
     */
    private static final class NpcMenu extends ChestMenu { private final int size; private final IntConsumer click; NpcMenu(int id, Inventory inventory, SimpleContainer container, int rows, IntConsumer click) { super(rows == 3 ? MenuType.f_39959_ : MenuType.f_39962_, id, inventory, container, rows); this.size = rows * 9; this.click = click; }
        /**
         * Within the container only a left-click pickup calls back, and every click there returns
         * before normal handling, so items cannot be taken out; clicks in the player's inventory
         * behave normally.
         */
        @Override public void m_150399_(int slot, int button, ClickType type, Player player) { if (slot >= 0 && slot < size) { if (type == ClickType.PICKUP && button == 0) click.accept(slot); return; } super.m_150399_(slot, button, type, player); }
        /**
         * Returns the empty stack for every slot, so this move never transfers items.
         */
        @Override public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
    }
    /**
     * Resolves the record's dimension and level, calls m_46745_ on its stored block position, and
     * passes the entity with its UUID to the action; if the dimension, level or entity is missing
     * nothing happens.
     */
    private static final class ServerLevelLookup { static void run(MinecraftServer server, NpcData.Npc npc, Consumer<Entity> action) { ResourceLocation dim = ResourceLocation.m_135820_(npc.dimension); if (dim == null) return; ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim)); if (level == null) return; level.m_46745_(BlockPos.m_274561_(npc.x, npc.y, npc.z)); Entity entity = level.m_8791_(npc.id); if (entity != null) action.accept(entity); } }
}
