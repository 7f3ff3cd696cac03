/*
 * Keeps the server's NPC records in a map keyed by UUID and converts them to and from compound
 * tags for saving. The static get hands load and the no-argument constructor, with the name
 * ralvelix_npcs, to a chain of server calls that returns the stored instance. put and remove
 * change the map and then call m_77762_. m_7176_ writes every record through saveNpc, and load
 * rebuilds the map through loadNpc. Reading applies caps and defaults that writing does not, so a
 * record holding more than the caps comes back shorter after a round trip.
 */
package dev.ralvelix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class NpcData extends SavedData {
    private static final String DATA_NAME = "ralvelix_npcs";
    /**
     * Insertion-ordered, so all() and saving list NPCs in the order they were first added; putting
     * an existing id replaces the record but keeps its place.
     */
    private final Map<UUID, Npc> npcs = new LinkedHashMap<>();

    public static NpcData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(NpcData::load, NpcData::new, DATA_NAME);
    }

    /**
     * Returns an unmodifiable snapshot in map order, but the Npc objects inside are the same ones
     * the map holds, so changing their fields changes the stored data.
     */
    public List<Npc> all() { return List.copyOf(npcs.values()); }
    /**
     * Returns null when no NPC has that id.
     */
    public Npc get(UUID id) { return npcs.get(id); }

    public void put(Npc npc) {
        // The key is the npc's id at the moment of the call.
        npcs.put(npc.id, npc);
        m_77762_();
    }

    public Npc remove(UUID id) {
        Npc removed = npcs.remove(id);
        // m_77762_ is called only when a record was actually removed; an unknown id returns null
        // and changes nothing.
        if (removed != null) m_77762_();
        return removed;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Each NPC becomes one compound entry under npcs, in map order.
        ListTag list = new ListTag();
        for (Npc npc : npcs.values()) list.add(saveNpc(npc));
        tag.m_128365_("npcs", list);
        return tag;
    }

    /**
     * Writes every field under a fixed key, and these keys must match the ones read in loadNpc.
     * Page ids are written as stored; normalizing happens only when reading.
     */
    static CompoundTag saveNpc(Npc npc) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", npc.id);
        tag.m_128359_("type", npc.type);
        tag.m_128359_("dimension", npc.dimension);
        tag.m_128347_("x", npc.x);
        tag.m_128347_("y", npc.y);
        tag.m_128347_("z", npc.z);
        tag.m_128350_("yaw", npc.yaw);
        tag.m_128379_("player_npc", npc.playerNpc);
        tag.m_128359_("pose", npc.pose);
        // A null skin name is stored as an empty string, so after a reload skinName is the empty
        // string rather than null.
        tag.m_128359_("skin_name", npc.skinName == null ? "" : npc.skinName);
        // Texture and signature keys are left out when null, and loadNpc's presence checks turn
        // their absence back into null.
        if (npc.skinTexture != null) tag.m_128359_("skin_texture", npc.skinTexture);
        if (npc.skinSignature != null) tag.m_128359_("skin_signature", npc.skinSignature);
        tag.m_128359_("look_mode", npc.lookMode);
        tag.m_128359_("name", npc.name);
        tag.m_128379_("visible", npc.visible);
        tag.m_128379_("immobile", npc.immobile);
        tag.m_128379_("invulnerable", npc.invulnerable);
        tag.m_128379_("silent", npc.silent);
        tag.m_128379_("no_gravity", npc.noGravity);
        tag.m_128379_("ignore_mobs", npc.ignoreMobs);
        tag.m_128379_("world_locked", npc.worldLocked);
        tag.m_128405_("cooldown", npc.cooldownSeconds);
        tag.m_128379_("baby", npc.baby);
        ListTag lines = new ListTag();
        npc.dialogue.forEach(line -> lines.add(StringTag.m_129297_(line)));
        tag.m_128365_("dialogue", lines);
        ListTag choices = new ListTag();
        npc.choices.forEach(choice -> choices.add(StringTag.m_129297_(choice)));
        tag.m_128365_("choices", choices);
        ListTag extraPages = new ListTag();
        // Pages are nested compounds holding id, title, lines and choices; the main page is not
        // among them, since it lives in dialogue and choices.
        for (DialoguePage page : npc.extraDialogues.values()) {
            CompoundTag pageTag = new CompoundTag();
            pageTag.m_128359_("id", page.id);
            pageTag.m_128359_("title", page.title);
            ListTag pageLines = new ListTag();
            page.lines.forEach(line -> pageLines.add(StringTag.m_129297_(line)));
            pageTag.m_128365_("lines", pageLines);
            ListTag pageChoices = new ListTag();
            page.choices.forEach(choice -> pageChoices.add(StringTag.m_129297_(choice)));
            pageTag.m_128365_("choices", pageChoices);
            extraPages.add(pageTag);
        }
        tag.m_128365_("dialogue_pages", extraPages);
        ListTag allowed = new ListTag();
        // Each allowed UUID is wrapped in its own compound under id, matching the compound list
        // that loadNpc reads.
        npc.allowedPlayers.forEach(id -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("id", id);
            allowed.add(entry);
        });
        tag.m_128365_("allowed", allowed);
        return tag;
    }

    /**
     * Builds the NPC from its identity and position keys, then overwrites the flag and appearance
     * fields. List type 8 reads string entries and 10 reads compound entries, following the NBT
     * tag type ids.
     */
    static Npc loadNpc(CompoundTag tag) {
        Npc npc = new Npc(tag.m_128342_("id"), tag.m_128461_("type"), tag.m_128461_("dimension"),
                tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"), tag.m_128461_("name"));
        npc.visible = tag.m_128471_("visible");
        npc.immobile = tag.m_128471_("immobile");
        npc.invulnerable = tag.m_128471_("invulnerable");
        npc.silent = tag.m_128471_("silent");
        npc.noGravity = tag.m_128471_("no_gravity");
        npc.ignoreMobs = tag.m_128471_("ignore_mobs");
        npc.worldLocked = tag.m_128471_("world_locked");
        // Negative cooldowns are clamped, so a stored -5 loads as 0.
        npc.cooldownSeconds = Math.max(0, tag.m_128451_("cooldown"));
        npc.baby = tag.m_128471_("baby");
        npc.yaw = tag.m_128457_("yaw");
        npc.playerNpc = tag.m_128471_("player_npc");
        // Pose, look mode and the skin texture and signature fall back to STANDING, fixed or null
        // when their key is absent.
        npc.pose = tag.m_128441_("pose") ? tag.m_128461_("pose") : "STANDING";
        npc.skinName = tag.m_128461_("skin_name");
        npc.skinTexture = tag.m_128441_("skin_texture") ? tag.m_128461_("skin_texture") : null;
        npc.skinSignature = tag.m_128441_("skin_signature") ? tag.m_128461_("skin_signature") : null;
        npc.lookMode = tag.m_128441_("look_mode") ? tag.m_128461_("look_mode") : "fixed";
        ListTag lines = tag.m_128437_("dialogue", 8);
        // Only the first nine dialogue lines and nine choices are kept; a tag with 12 lines loads
        // 9.
        for (int i = 0; i < Math.min(lines.size(), 9); i++) npc.dialogue.add(lines.m_128778_(i));
        ListTag choices = tag.m_128437_("choices", 8);
        for (int i = 0; i < Math.min(choices.size(), 9); i++) npc.choices.add(choices.m_128778_(i));
        ListTag extraPages = tag.m_128437_("dialogue_pages", 10);
        // At most 20 stored pages are examined, and pages skipped below still count toward that
        // limit.
        for (int i = 0; i < Math.min(extraPages.size(), 20); i++) {
            CompoundTag pageTag = extraPages.m_128728_(i);
            String pageId = normalizePageId(pageTag.m_128461_("id"));
            // Ids are normalized first, so "Intro Page!" becomes "intropage". An id that
            // normalizes to empty, equals main (the NPC's own dialogue) or repeats an earlier page
            // is dropped, so the first page with a given id wins.
            if (pageId.isEmpty() || pageId.equals("main") || npc.extraDialogues.containsKey(pageId)) continue;
            DialoguePage page = new DialoguePage(pageId, pageTag.m_128461_("title"));
            ListTag pageLines = pageTag.m_128437_("lines", 8);
            // Pages get the same nine-line and nine-choice caps as the main dialogue.
            for (int j = 0; j < Math.min(pageLines.size(), 9); j++) page.lines.add(pageLines.m_128778_(j));
            ListTag pageChoices = pageTag.m_128437_("choices", 8);
            for (int j = 0; j < Math.min(pageChoices.size(), 9); j++) page.choices.add(pageChoices.m_128778_(j));
            npc.extraDialogues.put(pageId, page);
        }
        ListTag allowed = tag.m_128437_("allowed", 10);
        // Up to 128 allowed players are read; because the field is a set, repeated UUIDs collapse
        // into one.
        for (int i = 0; i < Math.min(allowed.size(), 128); i++) npc.allowedPlayers.add(allowed.m_128728_(i).m_128342_("id"));
        return npc;
    }

    /**
     * Reads every entry with no count cap. If two entries share an id, the later record replaces
     * the earlier one but keeps the earlier one's position in the order.
     */
    static NpcData load(CompoundTag tag) {
        NpcData data = new NpcData();
        ListTag list = tag.m_128437_("npcs", 10);
        for (int i = 0; i < list.size(); i++) {
            Npc npc = loadNpc(list.m_128728_(i));
            data.npcs.put(npc.id, npc);
        }
        return data;
    }

    /**
     * Mutable NPC record with public fields. Its dialogue and choices lists form the main page,
     * and extraDialogues holds the other pages keyed by normalized id.
     */
    public static final class Npc {
        public UUID id;
        public String type;
        public String dimension;
        public String name;
        public String skinName;
        public String skinTexture;
        public String skinSignature;
        public String pose = "STANDING";
        public double x, y, z;
        public float yaw;
        public String lookMode = "fixed";
        /**
         * Visible, immobile and invulnerable start true for a newly built NPC; loadNpc overwrites
         * them from the tag.
         */
        public boolean visible = true;
        public boolean immobile = true;
        public boolean invulnerable = true;
        public boolean silent;
        public boolean noGravity;
        public boolean ignoreMobs;
        public boolean worldLocked;
        public boolean baby;
        public boolean playerNpc;
        public int cooldownSeconds;
        public final List<String> dialogue = new ArrayList<>();
        public final List<String> choices = new ArrayList<>();
        public final Map<String, DialoguePage> extraDialogues = new LinkedHashMap<>();
        public final Set<UUID> allowedPlayers = new LinkedHashSet<>();
        public Npc(UUID id, String type, String dimension, double x, double y, double z, String name) {
            this.id = id; this.type = type; this.dimension = dimension; this.x = x; this.y = y; this.z = z; this.name = name;
        }

        /**
         * Returns an independent duplicate under a new id and position. Lists and the allowed set
         * are copied into the new record's own collections, and each extra page is rebuilt with
         * fresh lists, so editing the copy's dialogue leaves the original untouched.
         */
        public Npc copy(UUID newId, String newDimension, double newX, double newY, double newZ) {
            Npc copy = new Npc(newId, type, newDimension, newX, newY, newZ, name);
            copy.visible = visible;
            copy.immobile = immobile;
            copy.invulnerable = invulnerable;
            copy.silent = silent;
            copy.noGravity = noGravity;
            copy.ignoreMobs = ignoreMobs;
            copy.worldLocked = worldLocked;
            copy.cooldownSeconds = cooldownSeconds;
            copy.baby = baby;
            copy.yaw = yaw;
            copy.lookMode = lookMode;
            copy.playerNpc = playerNpc;
            copy.skinName = skinName;
            copy.skinTexture = skinTexture;
            copy.skinSignature = skinSignature;
            copy.pose = pose;
            copy.dialogue.addAll(dialogue);
            copy.choices.addAll(choices);
            copy.allowedPlayers.addAll(allowedPlayers);
            extraDialogues.forEach((key, page) -> {
                DialoguePage copyPage = new DialoguePage(page.id, page.title);
                copyPage.lines.addAll(page.lines);
                copyPage.choices.addAll(page.choices);
                copy.extraDialogues.put(key, copyPage);
            });
            return copy;
        }

        /**
         * Normalizes the id first, so "MAIN" or "Main!" both reach the main page. The main page is
         * a new wrapper around this NPC's own dialogue and choices lists, so edits through it
         * change the NPC directly; any other id returns the stored page or null.
         */
        public DialoguePage dialoguePage(String pageId) {
            String normalized = normalizePageId(pageId);
            return normalized.equals("main")
                    ? new DialoguePage("main", "Main dialogue", dialogue, choices)
                    : extraDialogues.get(normalized);
        }

        public static String normalizePageId(String value) {
            // Lowercases with the root locale and strips everything except a-z, 0-9, underscore
            // and hyphen; null gives an empty string.
            return value == null ? "" : value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
        }
    }

    public static final class DialoguePage {
        public final String id;
        public String title;
        public final List<String> lines;
        public final List<String> choices;

        public DialoguePage(String id, String title) {
            this(id, title, new ArrayList<>(), new ArrayList<>());
        }

        /**
         * Uses the given lists as they are, without copying, which is what lets dialoguePage
         * expose the NPC's main lists.
         */
        private DialoguePage(String id, String title, List<String> lines, List<String> choices) {
            this.id = id;
            // A null or blank title falls back to the id.
            this.title = title == null || title.isBlank() ? id : title;
            this.lines = lines;
            this.choices = choices;
        }
    }

    /**
     * Lets the outer class's static methods call the shared normalization without qualifying it.
     */
    private static String normalizePageId(String value) {
        return Npc.normalizePageId(value);
    }
}
