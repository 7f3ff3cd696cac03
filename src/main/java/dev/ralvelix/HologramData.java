/*
 * Keeps a map of named holograms, each with text lines split over pages, per-line colour settings
 * and buttons, and persists it both as SavedData and as a separate backup file next to the world
 * data. Each public mutator looks a hologram up by its lower-cased name, edits the model in place,
 * then bumps revisions, saves both copies and rebuilds the in-world entities. Those entities are
 * text displays and interaction entities found again purely by tag strings built from the hologram
 * name, a line or slot index and the revision. The sync step compares those tags with the model
 * and respawns everything when anything differs. get must be used to obtain the instance, because
 * it also reconciles the world copy with the backup on first access.
 */
package dev.ralvelix;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * State shared by every method: the name-to-hologram map and snapshotRevision, a counter raised on
 * every change to any hologram. The counter decides whether the world copy or the backup file wins
 * on load.
 */
public final class HologramData extends SavedData {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DATA_NAME = "ralvelix_holograms";
    private static final String BACKUP_NAME = "ralvelix_holograms_backup.dat";
    /**
     * Vertical gap between consecutive text-line displays, and also the gap between the hologram
     * origin and the first button row.
     */
    private static final double LINE_SPACING = 0.27D;
    private static final double BUTTON_VERTICAL_SPACING = 0.38D;
    /**
     * Largest value a short can hold, written as the line_width of every line and label display.
     */
    private static final int DISPLAY_LINE_WIDTH = Short.MAX_VALUE;
    /**
     * Per-page line cap, enforced in three places: addLine rejects past it, load truncates to it,
     * and updateLeaderboard silently drops extra entries.
     */
    private static final int MAX_LINES = 40;
    /**
     * Keys are always normalized (lower-case) names. Insertion order is kept, so names(), saves
     * and sync passes follow creation order, and load restores the saved order.
     */
    private final Map<String, Hologram> holograms = new LinkedHashMap<>();
    /**
     * Makes loadBackupOnce act only on the first get for this instance; later calls return
     * immediately.
     */
    private boolean backupLoaded;
    /**
     * Whole-store revision, written as "snapshot_revision"; it is compared against the backup's
     * value in loadBackupOnce.
     */
    private long snapshotRevision;

    /**
     * Fetches or creates the stored instance through load and the no-argument constructor under
     * DATA_NAME, then runs the one-time backup reconciliation before handing it out.
     */
    public static HologramData get(MinecraftServer server) {
        HologramData data = server.m_129783_().m_8895_().m_164861_(
                HologramData::load, HologramData::new, DATA_NAME);
        data.loadBackupOnce(server);
        return data;
    }

    /**
     * Returns an immutable copy of the normalized keys, so later creates or deletes do not change
     * a list a caller already holds.
     */
    public List<String> names() { return List.copyOf(holograms.keySet()); }
    /**
     * Case-insensitive lookup that returns the live Hologram, or null when the name is unknown;
     * every mutator below starts with this call.
     */
    public Hologram get(String name) { return holograms.get(normalize(name)); }

    /**
     * Returns false on a duplicate; the check runs after normalizing, so "Spawn" and "spawn"
     * collide. Only snapshotRevision is raised, which leaves the new hologram at revision 0.
     * Unlike the mutators, it syncs directly into the given level without a loaded-chunk check.
     */
    public boolean create(String name, ServerLevel level, Vec3 position, String firstLine) {
        String key = normalize(name);
        if (holograms.containsKey(key)) return false;
        // The dimension is stored as its id string. The first line is wrapped in an ArrayList
        // because addLine and the other editors change page 0's list in place, and a List.of list
        // would throw on add.
        Hologram hologram = new Hologram(level.m_46472_().m_135782_().toString(), position.f_82479_, position.f_82480_,
                position.f_82481_, new ArrayList<>(List.of(new HologramLine(firstLine))));
        holograms.put(key, hologram);
        snapshotRevision++;
        m_77762_();
        saveNow(level.m_7654_());
        sync(level, key, hologram);
        return true;
    }

    public boolean addLine(MinecraftServer server, String name, String text) {
        return addLine(server, name, 0, text);
    }

    /**
     * pageCount counts page 0 too, so the limit of 20 allows 19 extra pages, the same number load
     * keeps. A new page starts empty.
     */
    public boolean addPage(MinecraftServer server, String name) {
        Hologram hologram = get(name);
        if (hologram == null || hologram.pageCount() >= 20) return false;
        hologram.pages.add(new ArrayList<>());
        changed(server, name, hologram);
        return true;
    }

    /**
     * pageLines yields null for an unknown page, so a bad page or name and a full page of 40 lines
     * all give false.
     */
    public boolean addLine(MinecraftServer server, String name, int page, String text) {
        Hologram hologram = get(name);
        List<HologramLine> lines = hologram == null ? null : hologram.pageLines(page);
        if (lines == null || lines.size() >= MAX_LINES) return false;
        lines.add(new HologramLine(text));
        changed(server, name, hologram);
        return true;
    }

    public boolean setLine(MinecraftServer server, String name, int oneBasedIndex, String text) {
        return setLine(server, name, 0, oneBasedIndex, text);
    }

    /**
     * The index is one-based: index 1 edits element 0, and 0 or size+1 are rejected. The text is
     * replaced on the existing line object, so its colour settings stay.
     */
    public boolean setLine(MinecraftServer server, String name, int page, int oneBasedIndex, String text) {
        Hologram hologram = get(name);
        List<HologramLine> lines = hologram == null ? null : hologram.pageLines(page);
        if (lines == null || oneBasedIndex < 1 || oneBasedIndex > lines.size()) return false;
        lines.get(oneBasedIndex - 1).text = text;
        changed(server, name, hologram);
        return true;
    }

    public boolean setLineColor(MinecraftServer server, String name, int oneBasedIndex, String hex) {
        return setLineColor(server, name, 0, oneBasedIndex, hex);
    }

    /**
     * A solid colour and a gradient exclude each other. Setting the solid colour nulls both
     * gradient ends, and setLineGradient below does the reverse. The hex strings are stored as
     * given.
     */
    public boolean setLineColor(MinecraftServer server, String name, int page, int oneBasedIndex, String hex) {
        Hologram hologram = get(name);
        List<HologramLine> lines = hologram == null ? null : hologram.pageLines(page);
        if (lines == null || oneBasedIndex < 1 || oneBasedIndex > lines.size()) return false;
        HologramLine line = lines.get(oneBasedIndex - 1);
        line.solidColor = hex;
        line.gradientStart = null;
        line.gradientEnd = null;
        changed(server, name, hologram);
        return true;
    }

    public boolean setLineGradient(MinecraftServer server, String name, int oneBasedIndex, String leftHex, String rightHex) {
        return setLineGradient(server, name, 0, oneBasedIndex, leftHex, rightHex);
    }

    public boolean setLineGradient(MinecraftServer server, String name, int page, int oneBasedIndex, String leftHex, String rightHex) {
        Hologram hologram = get(name);
        List<HologramLine> lines = hologram == null ? null : hologram.pageLines(page);
        if (lines == null || oneBasedIndex < 1 || oneBasedIndex > lines.size()) return false;
        HologramLine line = lines.get(oneBasedIndex - 1);
        line.solidColor = null;
        line.gradientStart = leftHex;
        line.gradientEnd = rightHex;
        changed(server, name, hologram);
        return true;
    }

    public boolean clearLineColor(MinecraftServer server, String name, int oneBasedIndex) {
        return clearLineColor(server, name, 0, oneBasedIndex);
    }
    /**
     * Nulls all three style fields at once, so the line carries no colour data when saved.
     */
    public boolean clearLineColor(MinecraftServer server, String name, int page, int oneBasedIndex) {
        Hologram hologram = get(name);
        List<HologramLine> lines = hologram == null ? null : hologram.pageLines(page);
        if (lines == null || oneBasedIndex < 1 || oneBasedIndex > lines.size()) return false;
        HologramLine line = lines.get(oneBasedIndex - 1);
        line.solidColor = line.gradientStart = line.gradientEnd = null;
        changed(server, name, hologram);
        return true;
    }

    /**
     * Old entities are removed by tag before the coordinates change. changed then rebuilds at the
     * new spot if that position is loaded, so the following syncIfLoaded finds entities with the
     * current revision tag and leaves them as they are.
     */
    public boolean setPosition(MinecraftServer server, String name, double x, double y, double z) {
        Hologram hologram = get(name);
        if (hologram == null) return false;
        removeDisplays(server, name, hologram);
        hologram.x = x; hologram.y = y; hologram.z = z;
        changed(server, name, hologram);
        syncIfLoaded(server, name, hologram);
        return true;
    }

    /**
     * Order matters. The hologram revision is raised first so sync sees stale revision tags on the
     * existing entities and respawns them. snapshotRevision is raised before the save so the
     * backup written in saveNow outranks any older copy.
     */
    private void changed(MinecraftServer server, String name, Hologram hologram) {
        hologram.revision++; snapshotRevision++; m_77762_(); saveNow(server); syncIfLoaded(server, name, hologram);
    }

    /**
     * Does nothing when the server, or the value m_129783_ returns, is null. Otherwise it calls
     * m_78151_ on that storage and then always rewrites the backup file, so the two copies are
     * written together.
     */
    private void saveNow(MinecraftServer server) {
        if (server == null || server.m_129783_() == null) return;
        server.m_129783_().m_8895_().m_78151_();
        writeBackup(server);
    }

    public void flush(MinecraftServer server) { m_77762_(); saveNow(server); }

    /**
     * When no backup exists, one is written from the current state. Otherwise the backup is parsed
     * with the same load method and compared. For example, world revision 12 against backup 15
     * takes the backup; with both at 12, the backup is taken only if its weight is higher. Either
     * way saveNow then rewrites both copies so they match. A read failure keeps the world copy and
     * overwrites the unreadable backup with it.
     */
    private void loadBackupOnce(MinecraftServer server) {
        if (backupLoaded) return;
        backupLoaded = true;
        File backup = backupFile(server).toFile();
        if (!backup.isFile()) {
            writeBackup(server);
            LOGGER.info("Loaded {} hologram(s) with {} saved text line(s) from world SavedData (revision {}).",
                    holograms.size(), savedLineCount(), snapshotRevision);
            return;
        }
        try {
            // NbtIo.m_128937_ turns the file into a tag, and the regular load parser builds a
            // throwaway instance whose holograms may be adopted below.
            HologramData recovered = load(NbtIo.m_128937_(backup));
            // The backup wins if it is newer, or equally new but holds more content.
            boolean useBackup = recovered.snapshotRevision > snapshotRevision
                    || recovered.snapshotRevision == snapshotRevision && recovered.snapshotWeight() > snapshotWeight();
            if (useBackup) {
                // The map is cleared and refilled in place rather than replaced, because the field
                // is final. The adopted Hologram objects come straight from the recovered
                // instance.
                holograms.clear();
                holograms.putAll(recovered.holograms);
                snapshotRevision = recovered.snapshotRevision;
                m_77762_();
                LOGGER.info("Recovered {} hologram configuration(s) from the newer RalveLix world backup (revision {}).",
                        holograms.size(), snapshotRevision);
            }
            saveNow(server);
            LOGGER.info("Loaded {} hologram(s) with {} saved text line(s) (revision {}).",
                    holograms.size(), savedLineCount(), snapshotRevision);
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Could not read the RalveLix hologram backup; retaining the world's SavedData copy.",
                    exception);
            saveNow(server);
        }
    }


    /**
     * Used only in log messages. It adds page-0 lines to the lines of every extra page, so a
     * hologram with 3 lines and one 2-line page counts 5.
     */
    private int savedLineCount() {
        int count = 0;
        for (Hologram hologram : holograms.values()) {
            count += hologram.lines.size();
            for (List<HologramLine> page : hologram.pages) count += page.size();
        }
        return count;
    }

    /**
     * Size estimate used only as the tie-breaker for equal revisions. One hologram with 2 buttons,
     * page-0 lines "Hi" and "Welcome", and one extra page holding "A" gives 1+16 + (8+2)+(8+7) +
     * 4+(8+1) = 55.
     */
    private long snapshotWeight() {
        long weight = 0L;
        for (Hologram hologram : holograms.values()) {
            weight += 1L + hologram.buttons.size() * 8L;
            for (HologramLine line : hologram.lines) weight += 8L + line.text.length();
            for (List<HologramLine> page : hologram.pages) {
                weight += 4L;
                for (HologramLine line : page) weight += 8L + line.text.length();
            }
        }
        return weight;
    }


    /**
     * Serializes through m_7176_ into a ".tmp" sibling, then moves it over the backup. When the
     * file system supports an atomic move, a failed write leaves the previous backup intact.
     * Failures are only logged, so a save never throws from here.
     */
    private void writeBackup(MinecraftServer server) {
        Path target = backupFile(server);
        Path temporary = target.resolveSibling(target.getFileName() + ".tmp");
        try {
            // Creates the data folder first so the write does not fail when it does not exist yet.
            Files.createDirectories(target.getParent());
            NbtIo.m_128944_(m_7176_(new CompoundTag()), temporary.toFile());
            try {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            LOGGER.error("Could not write the RalveLix hologram backup at {}.", target, exception);
        }
    }

    /**
     * The backup lives in the "data" subfolder of the directory m_129843_ returns for
     * LevelResource.f_78182_.
     */
    private static Path backupFile(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve("data").resolve(BACKUP_NAME);
    }

    public HologramLine line(String name, int oneBasedIndex) { return line(name, 0, oneBasedIndex); }

    /**
     * Returns the live line object, or null for an unknown name, a bad page or an out-of-range
     * index, using the same one-based rule as setLine.
     */
    public HologramLine line(String name, int page, int oneBasedIndex) {
        Hologram hologram = get(name);
        List<HologramLine> lines = hologram == null ? null : hologram.pageLines(page);
        return lines == null || oneBasedIndex < 1 || oneBasedIndex > lines.size()
                ? null : lines.get(oneBasedIndex - 1);
    }

    public boolean removeLine(MinecraftServer server, String name, int oneBasedIndex) {
        return removeLine(server, name, 0, oneBasedIndex);
    }

    /**
     * Removing the last line leaves an empty page; pages and buttons are not affected.
     */
    public boolean removeLine(MinecraftServer server, String name, int page, int oneBasedIndex) {
        Hologram hologram = get(name);
        List<HologramLine> lines = hologram == null ? null : hologram.pageLines(page);
        if (lines == null || oneBasedIndex < 1 || oneBasedIndex > lines.size()) return false;
        lines.remove(oneBasedIndex - 1);
        changed(server, name, hologram);
        return true;
    }

    public boolean moveLine(MinecraftServer server, String name, int page, int oneBasedIndex, int offset) {
        Hologram hologram = get(name);
        List<HologramLine> lines = hologram == null ? null : hologram.pageLines(page);
        int targetIndex = oneBasedIndex - 1 + offset;
        if (lines == null || oneBasedIndex < 1 || oneBasedIndex > lines.size()
                || targetIndex < 0 || targetIndex >= lines.size() || Math.abs(offset) != 1) return false;
        Collections.swap(lines, oneBasedIndex - 1, targetIndex);
        changed(server, name, hologram);
        return true;
    }

    /**
     * The page argument is only checked for existence; the stored button keeps the page in its own
     * record. There are at most 32 buttons per hologram in total, the same cap load applies.
     */
    public boolean addButton(MinecraftServer server, String name, int page, HologramButton button) {
        Hologram hologram = get(name);
        if (hologram == null || hologram.pageLines(page) == null || hologram.buttons.size() >= 32) return false;
        hologram.buttons.add(button);
        changed(server, name, hologram);
        return true;
    }

    /**
     * Button indexes are zero-based positions in the full button list across all pages, unlike the
     * one-based line indexes.
     */
    public boolean setButton(MinecraftServer server, String name, int index, HologramButton button) {
        Hologram hologram = get(name);
        if (hologram == null || index < 0 || index >= hologram.buttons.size()) return false;
        hologram.buttons.set(index, button);
        changed(server, name, hologram);
        return true;
    }

    public boolean removeButton(MinecraftServer server, String name, int index) {
        Hologram hologram = get(name);
        if (hologram == null || index < 0 || index >= hologram.buttons.size()) return false;
        hologram.buttons.remove(index);
        changed(server, name, hologram);
        return true;
    }

    /**
     * Works only on leaderboard holograms, and only with 1 to 20 pages of text. Navigation buttons
     * are derived from the page count: three pages give Next on page 0, Previous and Next on page
     * 1, and Previous on page 2, four buttons in all, each with target -1 and an empty command.
     */
    public boolean updateLeaderboard(MinecraftServer server, String name, List<List<String>> pageTexts) {
        Hologram hologram = get(name);
        if (hologram == null || !hologram.leaderboard || pageTexts.isEmpty() || pageTexts.size() > 20) return false;

        List<HologramButton> expectedButtons = new ArrayList<>();
        for (int page = 0; page < pageTexts.size(); page++) {
            if (page > 0) expectedButtons.add(new HologramButton("Previous", page, "previous", -1, ""));
            if (page + 1 < pageTexts.size()) expectedButtons.add(new HologramButton("Next", page, "next", -1, ""));
        }

        // Record equality compares all five components, so the button list matches only when
        // labels, pages, actions, targets and commands are all identical.
        boolean unchanged = hologram.pageCount() == pageTexts.size() && hologram.buttons.equals(expectedButtons);
        // When nothing differs, true is returned without saving or touching entities. Only line
        // texts are compared, not colours. pageLines cannot return null here, because the page
        // counts already matched.
        for (int page = 0; unchanged && page < pageTexts.size(); page++) {
            List<HologramLine> oldLines = hologram.pageLines(page);
            List<String> newLines = pageTexts.get(page);
            if (oldLines.size() != newLines.size()) {
                unchanged = false;
                break;
            }
            for (int line = 0; line < newLines.size(); line++) {
                if (!oldLines.get(line).text.equals(newLines.get(line))) {
                    unchanged = false;
                    break;
                }
            }
        }
        if (unchanged) return true;

        // Both lists are final, so they are emptied and refilled. Every line is created fresh,
        // which drops any colour settings.
        hologram.lines.clear();
        hologram.pages.clear();
        for (int pageIndex = 0; pageIndex < pageTexts.size(); pageIndex++) {
            List<HologramLine> lines = new ArrayList<>();
            for (String text : pageTexts.get(pageIndex)) {
                if (lines.size() >= MAX_LINES) break;
                lines.add(new HologramLine(text));
            }
            // Page 0 text goes into lines and later pages into pages, matching the layout
            // pageLines reads.
            if (pageIndex == 0) hologram.lines.addAll(lines);
            else hologram.pages.add(lines);
        }

        hologram.buttons.clear();
        for (int page = 0; page < pageTexts.size(); page++) {
            if (page > 0) hologram.buttons.add(new HologramButton("Previous", page, "previous", -1, ""));
            if (page + 1 < pageTexts.size()) hologram.buttons.add(new HologramButton("Next", page, "next", -1, ""));
        }
        changed(server, name, hologram);
        HologramButtonHandler.refreshViews(server, name, hologram);
        return true;
    }

    /**
     * create has already saved and synced with the placeholder first line; the flag is set
     * afterwards and saved again under another snapshot bump.
     */
    public boolean createLeaderboard(String name, ServerLevel level, Vec3 position) {
        if (!create(name, level, position, "Global playtime leaderboard")) return false;
        Hologram hologram = get(name); hologram.leaderboard = true;
        snapshotRevision++; m_77762_(); saveNow(level.m_7654_());
        return true;
    }

    /**
     * Page 0 cannot be removed; page n is stored at pages[n-1].
     */
    public boolean removePage(MinecraftServer server, String name, int page) {
        Hologram hologram = get(name);
        if (hologram == null || page <= 0 || page >= hologram.pageCount()) return false;
        hologram.pages.remove(page - 1);
        // The removed page's buttons go with it; buttons and page targets after it move down one.
        hologram.buttons.removeIf(button -> button.page() == page);
        // Example with pages 0 to 3, removing page 2: buttons on page 3 move to page 2, and a
        // target of 3 becomes 2. A target of exactly 2 stays 2 and now points at the page that
        // moved into that slot.
        hologram.buttons.replaceAll(button -> new HologramButton(button.label(), button.page() > page ? button.page() - 1 : button.page(),
                button.action(), button.targetPage() > page ? button.targetPage() - 1 : button.targetPage(), button.command()));
        changed(server, name, hologram);
        return true;
    }

    /**
     * Returns the removed hologram, or null when the name is unknown. The model is removed and
     * saved first; entity cleanup then uses the normalized name and the removed object's
     * dimension.
     */
    public Hologram delete(MinecraftServer server, String name) {
        Hologram removed = holograms.remove(normalize(name));
        if (removed != null) {
            snapshotRevision++; m_77762_(); saveNow(server);
            removeDisplays(server, normalize(name), removed);
        }
        return removed;
    }

    public boolean move(MinecraftServer server, String name, ServerLevel destination, Vec3 position) {
        Hologram hologram = get(name);
        if (hologram == null) return false;
        // Removal has to come before the dimension changes, because removeDisplays finds the level
        // from hologram.dimension. Afterwards the revision bump and a direct sync into the
        // destination level rebuild the entities there.
        removeDisplays(server, normalize(name), hologram);
        hologram.dimension = destination.m_46472_().m_135782_().toString();
        hologram.x = position.f_82479_; hologram.y = position.f_82480_; hologram.z = position.f_82481_;
        hologram.revision++;
        snapshotRevision++; m_77762_(); saveNow(server);
        sync(destination, normalize(name), hologram);
        return true;
    }

    /**
     * Resyncs every hologram whose position syncIfLoaded considers loaded; each one that is
     * already current costs only the tag checks in sync.
     */
    public void syncLoaded(MinecraftServer server) {
        holograms.forEach((name, hologram) -> syncIfLoaded(server, name, hologram));
    }

    /**
     * Rebuilds the holograms whose block position falls in the given chunk of this level. The
     * chunk is the block coordinate shifted right by 4: block x 33 gives chunk 2, and the
     * arithmetic shift sends block -1 to chunk -1.
     */
    public void syncChunk(ServerLevel level, int chunkX, int chunkZ) {
        holograms.forEach((name, hologram) -> {
            // Holograms whose stored dimension id yields null, or that belong to another level,
            // are skipped.
            ResourceLocation dimensionId = ResourceLocation.m_135820_(hologram.dimension);
            if (dimensionId == null || !level.m_46472_().m_135782_().equals(dimensionId)) return;
            BlockPos position = BlockPos.m_274561_(hologram.x, hologram.y, hologram.z);
            if (position.m_123341_() >> 4 == chunkX && position.m_123343_() >> 4 == chunkZ) sync(level, name, hologram);
        });
    }

    /**
     * Syncs only when the dimension id parses, the server returns a level for it, and m_46805_
     * accepts the hologram's block position in that level.
     */
    private void syncIfLoaded(MinecraftServer server, String name, Hologram hologram) {
        ResourceLocation dimensionId = ResourceLocation.m_135820_(hologram.dimension);
        if (dimensionId == null) return;
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionId));
        if (level != null && level.m_46805_(BlockPos.m_274561_(hologram.x, hologram.y, hologram.z))) sync(level, name, hologram);
    }

    /**
     * Line displays are reused only when there is exactly one display for each slot, each has a
     * distinct valid line index and each carries the current revision tag. Otherwise all of them
     * are discarded and respawned. The slot count is the longest page, but only page-0 lines get
     * text: page 0 with 3 lines and page 1 with 5 lines give 5 displays, with slots 3 and 4 blank.
     */
    private void sync(ServerLevel level, String name, Hologram hologram) {
        String groupTag = groupTag(name);
        List<Display.TextDisplay> displays = taggedEntities(level, Display.TextDisplay.class, groupTag);
        Map<Integer, Display.TextDisplay> byLine = new LinkedHashMap<>();
        int displayLineCount = hologram.maxLineCount();
        boolean alreadyCurrent = displays.size() == displayLineCount;
        for (Display.TextDisplay display : displays) {
            Integer index = readLineTag(display, groupTag);
            // putIfAbsent returning a display means two entities claim the same index, which also
            // counts as stale.
            if (index == null || index < 0 || index >= displayLineCount || byLine.putIfAbsent(index, display) != null
                    || !display.m_19880_().contains(revisionTag(groupTag, hologram.revision))) {
                alreadyCurrent = false;
            }
        }
        if (alreadyCurrent && byLine.size() == displayLineCount) {
            syncButtons(level, name, hologram); return;
        }
        for (Display.TextDisplay display : displays) display.m_146870_();

        for (int index = 0; index < displayLineCount; index++) {
            // The created entity may be null. That slot is then skipped, and the next sync sees a
            // count mismatch and rebuilds again.
            Display.TextDisplay display = EntityType.f_268607_.m_20615_(level);
            if (display == null) continue;
            CompoundTag displayData = new CompoundTag();
            // Text comes from HologramCommands.formatLine, serialized to a JSON string; slots past
            // page 0's length get an empty line.
            displayData.m_128359_("text", Component.Serializer.m_130703_(HologramCommands.formatLine(index < hologram.lines.size() ? hologram.lines.get(index) : new HologramLine(""))));
            displayData.m_128359_("billboard", "center");
            displayData.m_128359_("alignment", "center");
            displayData.m_128379_("shadow", true);
            displayData.m_128379_("see_through", true);
            displayData.m_128379_("default_background", false);
            displayData.m_128405_("background", 0);
            displayData.m_128405_("line_width", DISPLAY_LINE_WIDTH);
            displayData.m_128344_("text_opacity", (byte) -1);
            // The compound is applied with m_20258_ before the tags and position are set, so
            // group, line and revision tags end up on the entity.
            display.m_20258_(displayData);
            display.m_20049_(groupTag);
            display.m_20049_(lineTag(groupTag, index));
            display.m_20049_(revisionTag(groupTag, hologram.revision));
            display.m_20242_(true);
            display.m_20331_(true);
            display.m_20225_(true);
            // Index 0 sits highest. With 5 slots at y = 64, index 0 is at 64 + 4 × 0.27 = 65.08
            // and index 4 at 64.
            display.m_6034_(hologram.x, hologram.y + (displayLineCount - index - 1) * LINE_SPACING, hologram.z);
            level.m_7967_(display);
        }
        syncButtons(level, name, hologram);
    }

    /**
     * Each button slot is a label display plus an interaction entity at the same spot, both tagged
     * with the button group, the slot and a revision tag. The slots are reused only when both
     * entity counts equal maxButtonCount and every entity has the current revision tag.
     */
    private void syncButtons(ServerLevel level, String name, Hologram hologram) {
        String buttonGroup = buttonGroupTag(name);
        List<Interaction> existing = buttonEntities(level, Interaction.class, buttonGroup);
        String currentRevision = buttonRevisionTag(hologram.revision);
        int buttonSlotCount = hologram.maxButtonCount();
        boolean current = existing.size() == buttonSlotCount
                && existing.stream().allMatch(interactionEntity -> interactionEntity.m_19880_().contains(currentRevision));
        List<Display.TextDisplay> existingLabels = buttonEntities(level, Display.TextDisplay.class, buttonGroup);
        current &= existingLabels.size() == buttonSlotCount
                && existingLabels.stream().allMatch(labelEntity -> labelEntity.m_19880_().contains(currentRevision));
        if (current) return;
        for (Interaction entity : existing) entity.m_146870_();
        for (Display.TextDisplay display : existingLabels) display.m_146870_();

        // Only page-0 buttons fill slots; the slot count is the busiest page. Page 0 with 1 button
        // and page 1 with 2 gives 2 slots, the second with a blank label.
        List<HologramButton> defaultPageButtons = hologram.buttons.stream()
                .filter(buttonCandidate -> buttonCandidate.page() == 0).toList();
        // The longest label is taken across all pages, so every hitbox has the same width.
        // "Previous" (8 characters) gives 10 × 0.12 + 0.5 = 1.7.
        int longestLabel = hologram.buttons.stream().mapToInt(buttonCandidate -> buttonCandidate.label().length()).max().orElse(0);
        // Width covers the label plus its surrounding brackets, clamped to 1..8 blocks.
        float hitboxWidth = (float) Math.max(1.0D, Math.min(8.0D, (longestLabel + 2) * 0.12D + 0.5D));
        for (int index = 0; index < buttonSlotCount; index++) {
            HologramButton button = index < defaultPageButtons.size() ? defaultPageButtons.get(index)
                    : new HologramButton("", 0, "", -1, "");
            double x = hologram.x;
            // Slot 0 sits one LINE_SPACING below the origin and each further slot 0.38 lower: slot
            // 2 is at y − 0.27 − 0.76 = y − 1.03.
            double y = hologram.y - LINE_SPACING - index * BUTTON_VERTICAL_SPACING;

            Display.TextDisplay label = EntityType.f_268607_.m_20615_(level);
            if (label != null) {
                CompoundTag labelData = new CompoundTag();
                // Blank slots get an empty component rather than "[]", so nothing is shown while
                // the hitbox is still spawned.
                Component buttonText = button.label().isEmpty() ? Component.m_237119_()
                        : Component.m_237113_("[" + button.label() + "]");
                labelData.m_128359_("text", Component.Serializer.m_130703_(buttonText));
                labelData.m_128359_("billboard", "center");
                labelData.m_128359_("alignment", "center");
                labelData.m_128379_("shadow", true);
                labelData.m_128379_("see_through", true);
                labelData.m_128379_("default_background", false);
                labelData.m_128405_("background", 0);
                labelData.m_128405_("line_width", DISPLAY_LINE_WIDTH);
                labelData.m_128344_("text_opacity", (byte) -1);
                label.m_20258_(labelData);
                label.m_20049_(buttonGroup);
                // The slot tag is group + "_" + index; buttonEntities keeps only entities with a
                // tag carrying that prefix.
                label.m_20049_(buttonGroup + "_" + index);
                label.m_20049_(currentRevision);
                label.m_20242_(true);
                label.m_20331_(true);
                label.m_20225_(true);
                label.m_6034_(x, y, hologram.z);
                level.m_7967_(label);
            }

            Interaction interaction = EntityType.f_271243_.m_20615_(level);
            if (interaction != null) {
                // Width comes from the label-length formula above; the height is fixed at 0.32.
                CompoundTag hitbox = new CompoundTag();
                hitbox.m_128350_("width", hitboxWidth);
                hitbox.m_128350_("height", 0.32F);
                hitbox.m_128379_("response", true);
                interaction.m_20258_(hitbox);
                interaction.m_20049_(buttonGroup);
                interaction.m_20049_(buttonGroup + "_" + index);
                interaction.m_20049_(currentRevision);
                interaction.m_6034_(x, y, hologram.z);
                level.m_7967_(interaction);
            }
        }
    }

    /**
     * Deletes line displays, button labels and interaction entities by tag in the level named by
     * hologram.dimension. It is a no-op when that id yields null or no level is returned, and it
     * never touches the model.
     */
    private void removeDisplays(MinecraftServer server, String name, Hologram hologram) {
        ResourceLocation dimensionId = ResourceLocation.m_135820_(hologram.dimension);
        if (dimensionId == null) return;
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionId));
        if (level == null) return;
        String tag = groupTag(name);
        for (Display.TextDisplay display : taggedEntities(level, Display.TextDisplay.class, tag)) display.m_146870_();
        String buttonTag = buttonGroupTag(name);
        for (Display.TextDisplay display : buttonEntities(level, Display.TextDisplay.class, buttonTag)) display.m_146870_();
        for (Interaction interaction : buttonEntities(level, Interaction.class, buttonTag)) interaction.m_146870_();
    }

    /**
     * Linear scan over every entity m_8583_ yields for the level, keeping exact tag matches of the
     * requested class, so the cost grows with the number of entities.
     */
    static <T extends Entity> List<T> taggedEntities(ServerLevel level, Class<T> entityType, String tag) {
        List<T> matches = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entityType.isInstance(entity) && entity.m_19880_().contains(tag)) matches.add(entityType.cast(entity));
        }
        return matches;
    }

    /**
     * Button entities also carry a slot tag under their group tag. Another hologram's slot tag can
     * equal this group tag (slot 2 of "spawn" is the group tag of "spawn_2"); those are left out.
     */
    private static <T extends Entity> List<T> buttonEntities(ServerLevel level, Class<T> entityType, String buttonGroup) {
        return taggedEntities(level, entityType, buttonGroup).stream()
                .filter(entity -> entity.m_19880_().stream().anyMatch(tag -> tag.startsWith(buttonGroup + "_"))).toList();
    }

    /**
     * Locale.ROOT keeps the lowering independent of the server's default locale, so keys and tags
     * stay stable. A null name fails here.
     */
    private static String normalize(String name) { return name.toLowerCase(Locale.ROOT); }
    /**
     * "Spawn" becomes "le_hologram_spawn"; line and revision tags are built on top of this string.
     */
    static String groupTag(String name) { return "le_hologram_" + normalize(name); }
    static String buttonGroupTag(String name) { return "le_hologram_buttons_" + normalize(name); }
    /**
     * Holds only the revision number, with no name; entities are narrowed by button group tag
     * before this tag is checked.
     */
    private static String buttonRevisionTag(long revision) { return "le_hologram_button_rev_" + revision; }
    private static String lineTag(String groupTag, int index) { return groupTag + "_line_" + index; }
    private static String revisionTag(String groupTag, long revision) { return groupTag + "_rev_" + revision; }

    /**
     * Reads the index from the first tag that has the line prefix: "le_hologram_spawn_line_3"
     * gives 3. A non-numeric suffix returns null right away instead of trying later tags.
     */
    private static Integer readLineTag(Display.TextDisplay display, String groupTag) {
        String prefix = groupTag + "_line_";
        for (String tag : display.m_19880_()) {
            if (!tag.startsWith(prefix)) continue;
            try {
                return Integer.parseInt(tag.substring(prefix.length()));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("snapshot_revision", snapshotRevision);
        ListTag entries = new ListTag();
        holograms.forEach((name, hologram) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("name", name); entry.m_128359_("dimension", hologram.dimension);
            entry.m_128347_("x", hologram.x); entry.m_128347_("y", hologram.y); entry.m_128347_("z", hologram.z);
            entry.m_128356_("revision", hologram.revision);
            entry.m_128379_("leaderboard", hologram.leaderboard);
            ListTag lines = new ListTag();
            for (HologramLine line : hologram.lines) {
                CompoundTag lineTag = new CompoundTag(); lineTag.m_128359_("text", line.text);
                if (line.solidColor != null) lineTag.m_128359_("solid", line.solidColor);
                if (line.gradientStart != null) lineTag.m_128359_("gradient_start", line.gradientStart);
                if (line.gradientEnd != null) lineTag.m_128359_("gradient_end", line.gradientEnd);
                lines.add(lineTag);
            }
            entry.m_128365_("lines", lines);
            ListTag pages = new ListTag();
            for (List<HologramLine> page : hologram.pages) {
                ListTag pageLines = new ListTag();
                for (HologramLine line : page) {
                    CompoundTag lineTag = new CompoundTag(); lineTag.m_128359_("text", line.text);
                    if (line.solidColor != null) lineTag.m_128359_("solid", line.solidColor);
                    if (line.gradientStart != null) lineTag.m_128359_("gradient_start", line.gradientStart);
                    if (line.gradientEnd != null) lineTag.m_128359_("gradient_end", line.gradientEnd);
                    pageLines.add(lineTag);
                }
                pages.add(pageLines);
            }
            entry.m_128365_("pages", pages);
            ListTag buttons = new ListTag();
            for (HologramButton button : hologram.buttons) {
                CompoundTag buttonTag = new CompoundTag(); buttonTag.m_128359_("label", button.label());
                buttonTag.m_128405_("page", button.page()); buttonTag.m_128359_("action", button.action());
                buttonTag.m_128405_("target", button.targetPage()); buttonTag.m_128359_("command", button.command());
                buttons.add(buttonTag);
            }
            entry.m_128365_("buttons", buttons); entries.add(entry);
        });
        tag.m_128365_("holograms", entries); return tag;
    }

    /**
     * Rebuilds an instance from the tag layout above. Type ids 10, 9 and 8 are the NBT ids for
     * compound, list and string. Limits: a negative snapshot revision is raised to 0, and lines
     * per page are capped at 40, extra pages at 19 and buttons at 32. Names are normalized again,
     * so two saved entries differing only in case leave the later one.
     */
    public static HologramData load(CompoundTag tag) {
        HologramData data = new HologramData();
        data.snapshotRevision = Math.max(0L, tag.m_128454_("snapshot_revision"));
        ListTag entries = tag.m_128437_("holograms", 10);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.m_128728_(i);
            // A missing or non-list "lines" value gives an empty page 0 instead of failing.
            ListTag lineTags = entry.m_128423_("lines") instanceof ListTag savedLines ? savedLines : new ListTag();
            List<HologramLine> lines = new ArrayList<>();
            for (int j = 0; j < lineTags.size() && j < MAX_LINES; j++) {
                // Lines may be stored as plain strings or as compounds with colour data.
                if (lineTags.m_7264_() == 8) lines.add(new HologramLine(lineTags.m_128778_(j)));
                else {
                    CompoundTag line = lineTags.m_128728_(j); HologramLine loaded = new HologramLine(line.m_128461_("text"));
                    loaded.solidColor = line.m_128441_("solid") ? line.m_128461_("solid") : null;
                    loaded.gradientStart = line.m_128441_("gradient_start") ? line.m_128461_("gradient_start") : null;
                    loaded.gradientEnd = line.m_128441_("gradient_end") ? line.m_128461_("gradient_end") : null;
                    lines.add(loaded);
                }
            }
            String name = normalize(entry.m_128461_("name"));
            Hologram hologram = new Hologram(entry.m_128461_("dimension"), entry.m_128459_("x"), entry.m_128459_("y"), entry.m_128459_("z"), lines);
            hologram.revision = entry.m_128454_("revision"); hologram.leaderboard = entry.m_128471_("leaderboard");
            // Extra pages are read as lists of lists, and their lines are always read as
            // compounds.
            ListTag pageTags = entry.m_128437_("pages", 9);
            for (int pageIndex = 0; pageIndex < pageTags.size() && pageIndex < 19; pageIndex++) {
                ListTag pageLines = (ListTag) pageTags.get(pageIndex);
                List<HologramLine> page = new ArrayList<>();
                for (int j = 0; j < pageLines.size() && j < MAX_LINES; j++) {
                    CompoundTag line = pageLines.m_128728_(j);
                    HologramLine loaded = new HologramLine(line.m_128461_("text"));
                    loaded.solidColor = line.m_128441_("solid") ? line.m_128461_("solid") : null;
                    loaded.gradientStart = line.m_128441_("gradient_start") ? line.m_128461_("gradient_start") : null;
                    loaded.gradientEnd = line.m_128441_("gradient_end") ? line.m_128461_("gradient_end") : null;
                    page.add(loaded);
                }
                hologram.pages.add(page);
            }
            ListTag buttonTags = entry.m_128437_("buttons", 10);
            for (int j = 0; j < buttonTags.size() && j < 32; j++) {
                CompoundTag button = buttonTags.m_128728_(j);
                hologram.buttons.add(new HologramButton(button.m_128461_("label"), button.m_128451_("page"),
                        button.m_128461_("action"), button.m_128451_("target"), button.m_128461_("command")));
            }
            data.holograms.put(name, hologram);
        }
        return data;
    }

    /**
     * Mutable line model. Its fields are written only by HologramData, which can reach the private
     * members of a nested class, and the private constructor keeps creation inside this file.
     */
    public static final class HologramLine {
        private String text; private String solidColor; private String gradientStart; private String gradientEnd;
        private HologramLine(String text) { this.text = text; }
        public String text() { return text; }
        public String solidColor() { return solidColor; }
        public String gradientStart() { return gradientStart; }
        public String gradientEnd() { return gradientEnd; }
    }
    /**
     * page is where the button appears, targetPage is a page number or -1, and the value-based
     * equality is relied on by updateLeaderboard.
     */
    public record HologramButton(String label, int page, String action, int targetPage, String command) {}

    /**
     * Page 0 is held in lines and every further page in pages, so pageCount is always at least 1.
     * The max line and max button counts set how many entity slots sync keeps. lines() and
     * buttons() hand out immutable copies, so outside changes go through HologramData.
     */
    public static final class Hologram {
        private String dimension; private double x, y, z;
        private final List<HologramLine> lines; private final List<List<HologramLine>> pages = new ArrayList<>();
        private final List<HologramButton> buttons = new ArrayList<>();
        private long revision; private boolean leaderboard;
        private Hologram(String dimension, double x, double y, double z, List<HologramLine> lines) {
            this.dimension = dimension; this.x = x; this.y = y; this.z = z; this.lines = lines;
        }
        public String dimension() { return dimension; }
        public double x() { return x; }
        public double y() { return y; }
        public double z() { return z; }
        public List<HologramLine> lines() { return List.copyOf(lines); }
        public int pageCount() { return pages.size() + 1; }
        /**
         * Largest page size: page 0 with 2 lines and extra pages with 5 and 3 gives 5.
         */
        public int maxLineCount() { return Math.max(lines.size(), pages.stream().mapToInt(List::size).max().orElse(0)); }
        /**
         * Counts buttons per page from 0 to pageCount−1 and keeps the highest; buttons whose page
         * is outside that range are never counted.
         */
        public int maxButtonCount() {
            int maximum = 0;
            for (int page = 0; page < pageCount(); page++) {
                int count = 0;
                for (HologramButton button : buttons) if (button.page() == page) count++;
                maximum = Math.max(maximum, count);
            }
            return maximum;
        }
        /**
         * Returns the live list that mutators edit in place, or null for a negative page or one
         * past the last extra page.
         */
        public List<HologramLine> pageLines(int page) {
            if (page == 0) return lines;
            return page > 0 && page <= pages.size() ? pages.get(page - 1) : null;
        }
        public List<HologramButton> buttons() { return List.copyOf(buttons); }
        public boolean isLeaderboard() { return leaderboard; }
    }
}
