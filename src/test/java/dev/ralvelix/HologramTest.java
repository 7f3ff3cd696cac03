/*
 * Exercises hologram menus, HologramData and the spawned display entities through a TestServer.
 * The helpers let a test script one player's steps, find entities by tag across levels, read a
 * display's saved text JSON or its plain text top-down, and find a button's hitbox. The tests
 * cover the menu flow, line editing and colour, pages and buttons, per-player page views on click,
 * the leaderboard, persistence with a backup file, formatting codes, parsing of button definitions
 * and page clamping. Tags follow le_hologram_<name> with suffixes such as _line_<n> and _rev_<n>,
 * and buttons use le_hologram_buttons_<name>_<index>.
 */
package dev.ralvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class HologramTest {
    /**
     * Expected main menu: each slot number maps to an item label, and tests click 11 to create and
     * 15 to browse.
     */
    static final String MAIN = "menu \"Holograms\" [11=Create a hologram, 15=Browse holograms, 22=Close]";

    /** Runs the steps with the player's name after the verb; returns what the player received. */
    static List<String> act(TestServer server, String who, String... steps) {
        // Inserts the player after the leading verb, so click 11 becomes click HoloMaker 11 and as
        // /holo becomes as HoloMaker /holo. Steps with other verbs, such as tick, pass unchanged,
        // and the word boundary stops a longer word that starts with a verb from matching.
        return TestServer.to(who, server.run(Stream.of(steps).map(step -> step.replaceFirst("^(join|as|chat|click|use)\\b", "$1 " + who)).toArray(String[]::new)));
    }

    /** Entities carrying the tag, in every level, in spawn order. */
    static List<Entity> tagged(TestServer server, String tag) {
        // Keeps an entity only if its own tag set contains the exact tag; line displays carry the
        // hologram tag as well as their line and revision tags, so both kinds of lookup find them.
        List<Entity> found = new ArrayList<>();
        server.server().m_129785_().forEach(level -> level.m_8583_().forEach(entity -> {
            if (entity.m_19880_().contains(tag)) found.add(entity);
        }));
        return found;
    }

    /** The text JSON of a display, as saved. */
    static String json(TestServer server, String tag) {
        // Saves the first match into an empty tag and reads its text field; this throws if nothing
        // carries the tag.
        return tagged(server, tag).get(0).m_20240_(new CompoundTag()).m_128461_("text");
    }

    /** Plain texts of the displays with the tag, top first. */
    static List<String> texts(TestServer server, String tag) {
        // Keeps only text displays, which drops the interaction hitboxes that share a button tag,
        // sorts by height descending and turns the saved JSON back into plain text.
        return tagged(server, tag).stream().filter(Display.TextDisplay.class::isInstance).sorted((a, b) -> Double.compare(b.m_20186_(), a.m_20186_()))
                .map(display -> Component.Serializer.m_130701_(display.m_20240_(new CompoundTag()).m_128461_("text")).getString()).toList();
    }

    static String hitbox(TestServer server, String name, int index) {
        // A button's tag is on two entities, its label display and then its hitbox, so index 1 is
        // the hitbox whose UUID a use step clicks.
        return tagged(server, "le_hologram_buttons_" + name + "_" + index).get(1).m_20148_().toString();
    }

    /**
     * Builds a hologram directly through HologramData at 0, 66, 0; the first line goes to create
     * and the rest are appended, so at least one line is required.
     */
    static HologramData create(TestServer server, String name, String... lines) {
        HologramData data = HologramData.get(server.server());
        data.create(name, server.server().m_129783_(), new Vec3(0, 66, 0), lines[0]);
        for (int i = 1; i < lines.length; i++) data.addLine(server.server(), name, lines[i]);
        return data;
    }

    /**
     * In these tests the target is -1 for every action other than page.
     */
    static HologramData.HologramButton button(String label, int page, String action, int target, String command) {
        return new HologramData.HologramButton(label, page, action, target, command);
    }

    @Test
    void mainMenuCreatesAHologramAboveThePlayerAndBrowseListsIt() throws Exception {
        try (TestServer server = new TestServer()) {
            assertTrue(act(server, "HoloMaker", "join op", "as /holo").contains(MAIN));
            // A name with a space and ! is refused, Sign is created, and SIGN is then refused as
            // taken, so names clash regardless of case.
            List<String> out = act(server, "HoloMaker", "click 11", "chat bad name!", "chat Sign", "as /hologram", "click 11", "chat SIGN");
            assertTrue(out.contains(MAIN));
            assertTrue(out.containsAll(List.of("chat: [RalveLix] Use 1-32 letters, numbers, underscores or hyphens for the name.",
                    "chat: [RalveLix] Created hologram 'Sign'.", "chat: [RalveLix] That hologram name is already in use.")));
            assertTrue(out.stream().anyMatch(line -> line.startsWith("menu \"Edit hologram: Sign\" [0=Line 1, 40=Editing: Sign")));
            List<Entity> displays = tagged(server, "le_hologram_sign");
            assertEquals(1, displays.size());
            assertEquals(65.8, displays.get(0).m_20186_(), 1e-9);
            // Each line display carries a line-index tag and a revision tag besides the hologram
            // tag.
            assertTrue(displays.get(0).m_19880_().containsAll(List.of("le_hologram_sign_line_0", "le_hologram_sign_rev_0")));
            // cancel ends the pending chat prompt before browsing; the list shows the stored
            // lower-case name.
            out = act(server, "HoloMaker", "chat cancel", "click 15");
            assertTrue(out.contains(MAIN));
            assertTrue(out.contains("menu \"Hologram list\" [0=sign, 45=Previous page, 49=Main menu, 50=Page 1 / 1, 53=Next page]"));
        }
    }

    @Test
    void editorEditsLinesColoursPositionAndDeletesRespawningAndSavingEachChange() throws Exception {
        try (TestServer server = new TestServer()) {
            act(server, "HoloEditor", "join op", "as /hologram", "click 11", "chat Board", "click 48", "chat &aSecond", "click 0", "click 10", "chat First");
            assertEquals(List.of("First", "Second"), texts(server, "le_hologram_board"));
            // A solid colour typed without # is stored upper-case with one.
            act(server, "HoloEditor", "click 13", "click 10", "chat 00ff00");
            assertTrue(json(server, "le_hologram_board_line_0").contains("\"color\":\"#00FF00\""));
            // A two-colour gradient gives the first character the first colour and the last
            // character the second.
            act(server, "HoloEditor", "click 13", "click 13", "chat #FF0000 #0000FF");
            String gradient = json(server, "le_hologram_board_line_0");
            assertTrue(gradient.contains("{\"text\":\"F\",\"color\":\"#FF0000\"}") && gradient.contains("{\"text\":\"t\",\"color\":\"#0000FF\"}"));
            // Clearing the colour removes every colour from the line's JSON.
            act(server, "HoloEditor", "click 13", "click 16");
            assertFalse(json(server, "le_hologram_board_line_0").contains("color"));
            // One move is refused at the top, and the two lines end up swapped.
            assertTrue(act(server, "HoloEditor", "click 11", "click 15", "click 15").contains("chat: [RalveLix] This is already the first line."));
            assertEquals(List.of("Second", "First"), texts(server, "le_hologram_board"));
            // The line menu reached after cancelling the text edit is checked before click 16
            // removes the line.
            assertTrue(act(server, "HoloEditor", "click 10", "chat cancel", "click 16").contains("menu \"Edit line 2\" [4=Line 2, 10=Edit text, "
                    + "11=Move line up, 13=Color settings, 15=Move line down, 16=Remove this line, 22=Back to hologram]"));
            assertEquals(List.of("Second"), texts(server, "le_hologram_board"));
            // A word given as a coordinate is refused with the range message; then X is set to
            // 12.5 and Z to -3.
            List<String> out = act(server, "HoloEditor", "click 45", "chat east", "chat 12.5", "click 47", "chat -3");
            assertTrue(out.contains("chat: [RalveLix] Enter a valid coordinate between -30,000,000 and 30,000,000."));
            Entity moved = tagged(server, "le_hologram_board").get(0);
            assertEquals(List.of(12.5, -3.0), List.of(moved.m_20185_(), moved.m_20189_()));
            // Each change also reaches the backup file, with line text kept in its raw & form.
            HologramData saved = HologramData.load(NbtIo.m_128937_(server.world.resolve("data/ralvelix_holograms_backup.dat").toFile()));
            assertEquals(12.5, saved.get("board").x());
            assertEquals("&aSecond", saved.get("board").lines().get(0).text());
            // The delete path ends with the entities gone and the record removed.
            assertTrue(act(server, "HoloEditor", "click 52", "click 15", "click 52", "click 11").contains("chat: [RalveLix] Deleted hologram 'Board'."));
            assertTrue(tagged(server, "le_hologram_board").isEmpty());
            assertEquals(null, HologramData.get(server.server()).get("board"));
        }
    }

    @Test
    void pagesAndButtonsAreAddedEditedAndRemovedWithALabelAndAHitboxEach() throws Exception {
        try (TestServer server = new TestServer()) {
            // Adds a second page, gives it the line Back side and opens its button list.
            List<String> out = act(server, "HoloPager", "join op", "as /hologram", "click 11", "chat Deck", "click 43", "click 45", "click 1",
                    "click 48", "chat Back side", "click 43", "click 47");
            assertTrue(out.contains("menu \"Pages: Deck\" [0=Page 1, 1=Page 2, 45=Add page, 47=Configure buttons, 49=Back to hologram]"));
            assertEquals("Back side", HologramData.get(server.server()).line("deck", 1, 1).text());
            assertTrue(out.contains("menu \"Buttons: page 2\" [45=Add button, 49=Back to pages]"));
            // Definitions take the form label | action, with optional arguments, and a command may
            // be quoted.
            out = act(server, "HoloPager", "click 49", "click 0", "click 43", "click 47", "click 45", "chat Next | next", "click 45", "chat Run | server \"/broadcast hi\"");
            assertTrue(out.contains("menu \"Buttons: page 1\" [0=Next, 1=Run, 45=Add button, 49=Back to pages]"));
            assertEquals(List.of("[Next]", "[Run]"), texts(server, "le_hologram_buttons_deck"));
            // Two buttons give four entities, a label and a hitbox each.
            assertEquals(4, tagged(server, "le_hologram_buttons_deck").size());
            // Button 0 is changed to page 2 and button 1 is removed; the typed page number is
            // one-based and is stored as target 1.
            act(server, "HoloPager", "click 0", "click 11", "chat Go | page 2", "click 1", "click 15");
            assertEquals(List.of(button("Go", 0, "page", 1, "")), HologramData.get(server.server()).get("deck").buttons());
            assertEquals(List.of("[Go]"), texts(server, "le_hologram_buttons_deck_0"));
            assertTrue(tagged(server, "le_hologram_buttons_deck_0").get(1) instanceof Interaction);
            // The removed button's entities are gone.
            assertTrue(tagged(server, "le_hologram_buttons_deck_1").isEmpty());
        }
    }

    @Test
    void buttonClicksShowPagesToTheClickerAloneAndRunCommandsOncePerTick() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join HoloGuide op", "join HoloVisitor");
            MinecraftServer host = server.server();
            // Page 0 shows Welcome with the buttons Next, Shout and Menu; page 1 shows Rules with
            // Back.
            HologramData data = create(server, "Tour", "Welcome");
            data.addPage(host, "tour");
            data.addLine(host, "tour", 1, "Rules");
            data.addButton(host, "tour", 0, button("Next", 0, "next", -1, ""));
            data.addButton(host, "tour", 0, button("Shout", 0, "server", -1, "broadcast {player} %player% {uuid}"));
            data.addButton(host, "tour", 0, button("Menu", 0, "player", -1, "hologram"));
            data.addButton(host, "tour", 1, button("Back", 1, "previous", -1, ""));
            server.run("tick");
            // Network id of the first line display; the expected updates for the visitor are
            // addressed by offsets from it.
            int line = tagged(server, "le_hologram_tour_line_0").get(0).m_19879_();
            // Two clicks in one tick act once, and only the clicker receives display updates: the
            // line shows Rules, one button label becomes [Back] and two go blank.
            List<String> out = server.run("use HoloVisitor " + hitbox(server, "tour", 0), "use HoloVisitor " + hitbox(server, "tour", 0));
            assertTrue(TestServer.to("HoloGuide", out).isEmpty());
            assertEquals(List.of("entitydata " + line + " [\"Rules\"]", "entitydata " + (line + 1) + " [\"[Back]\"]", "entitydata " + (line + 3) + " [\"\"]",
                    "entitydata " + (line + 5) + " [\"\"]"), TestServer.to("HoloVisitor", out));
            // The server-side text stays on the first page; only the visitor's view changed.
            assertEquals(List.of("Welcome"), texts(server, "le_hologram_tour"));
            // On the visitor's second page slot 0 is Back, so clicking it after a tick shows
            // Welcome again.
            assertEquals(List.of("entitydata " + line + " [\"Welcome\"]"), act(server, "HoloVisitor", "tick", "use " + hitbox(server, "tour", 0)).subList(0, 1));
            String visitor = host.m_6846_().m_11255_("HoloVisitor").m_20148_().toString();
            // Shout's placeholders {player} and %player% both become the clicker's name and {uuid}
            // becomes the clicker's UUID; the broadcast reaches HoloGuide as a title.
            out = server.run("tick", "use HoloVisitor " + hitbox(server, "tour", 1), "tick", "use HoloVisitor " + hitbox(server, "tour", 2),
                    "use HoloGuide " + hitbox(server, "tour", 2));
            assertTrue(TestServer.to("HoloGuide", out).contains("title: HoloVisitor HoloVisitor " + visitor));
            // Menu runs hologram as the clicker. The visitor without op gets no menu, while
            // HoloGuide, clicking in the same tick as the visitor, gets the main menu, so the
            // one-click-per-tick limit is per player.
            assertFalse(TestServer.to("HoloVisitor", out).stream().anyMatch(sent -> sent.startsWith("menu")));
            assertTrue(TestServer.to("HoloGuide", out).contains(MAIN));
            // "tour_2" is the tag of tour's third button slot: each hologram keeps its own buttons and a click runs its own.
            data.create("Tour_2", host.m_129783_(), new Vec3(0, 66, 4), "Two");
            data.addButton(host, "tour_2", 0, button("Two", 0, "server", -1, "broadcast two"));
            out = server.run("tick 100", "use HoloVisitor " + hitbox(server, "tour_2", 0));
            // The tour_2 button runs its own command.
            assertTrue(TestServer.to("HoloGuide", out).contains("title: two"));
            // tour still has the label and hitbox of each of its three buttons, six entities.
            assertEquals(6, tagged(server, "le_hologram_buttons_tour").size());
            // Made again with one page, "tour" shows its first page to the visitor who was on the second.
            server.run("tick", "use HoloVisitor " + hitbox(server, "tour", 0));
            data.delete(host, "tour");
            create(server, "Tour", "Again");
            List<String> seen = TestServer.to("HoloVisitor", server.run("tick"));
            // Both of the visitor's updates show Again, the only line of the new hologram.
            assertTrue(seen.size() == 2 && seen.stream().allMatch(sent -> sent.endsWith(" [\"Again\"]")), seen.toString());
        }
    }

    @Test
    void leaderboardHologramRanksPlaytimeTenAPageAndRefreshesEvery300Ticks() throws Exception {
        try (TestServer server = new TestServer()) {
            for (int i = 1; i < 11; i++) server.run("join HoloRank" + i);
            // With HoloRank0 there are eleven players; the first create builds the board and the
            // second is refused as a duplicate name.
            List<String> out = act(server, "HoloRank0", "join op", "tick 5", "as /holo create leaderboard", "as /hologram create leaderboard");
            assertTrue(out.containsAll(List.of("chat: [RalveLix] Created the playtime leaderboard hologram.",
                    "chat: [RalveLix] A hologram named 'leaderboard' already exists.")));
            List<String> board = texts(server, "le_hologram_leaderboard");
            // Page 1 holds a title, ten ranked rows and a page footer: 12 displays.
            assertEquals(12, board.size());
            assertEquals(List.of("Global Playtime Leaderboard", "1. HoloRank0 - 0m", "Page 1 / 2"), List.of(board.get(0), board.get(1), board.get(11)));
            HologramData.Hologram hologram = HologramData.get(server.server()).get("leaderboard");
            // Stored lines keep their colour codes; page 2 holds the title, the 11th player and
            // its footer.
            assertEquals(List.of("&#00D9C5&lGlobal Playtime Leaderboard", "&e11. &fHoloRank9 &8- &b0m", "&7Page 2 / 2"),
                    hologram.pageLines(1).stream().map(HologramData.HologramLine::text).toList());
            // The board comes with Next on page 0 and Previous on page 1.
            assertEquals(List.of(button("Next", 0, "next", -1, ""), button("Previous", 1, "previous", -1, "")), hologram.buttons());
            // A twelfth player joins; 294 ticks later the stored page 2 is still 3 lines.
            server.run("join HoloRank11", "tick 294");
            assertEquals(3, hologram.pageLines(1).size());
            // One more tick reaches the refresh, and HoloRank11 becomes row 12 on page 2.
            server.run("tick");
            assertEquals("&e12. &fHoloRank11 &8- &b0m", hologram.pageLines(1).get(2).text());
        }
    }

    @Test
    void removePageAndMoveRespawnTheDisplays() throws Exception {
        try (TestServer server = new TestServer()) {
            HologramData data = create(server, "Shelf", "Top");
            // Three pages: the second gets three lines, and each page gets a button.
            data.addPage(server.server(), "shelf");
            data.addPage(server.server(), "shelf");
            for (String text : List.of("a", "b", "c")) data.addLine(server.server(), "shelf", 1, text);
            data.addButton(server.server(), "shelf", 0, button("Last", 0, "page", 2, ""));
            data.addButton(server.server(), "shelf", 1, button("Gone", 1, "next", -1, ""));
            data.addButton(server.server(), "shelf", 2, button("Back", 2, "previous", -1, ""));
            // The displays follow the longest page, so the one-line first page is padded with two
            // blanks.
            assertEquals(List.of("Top", "", ""), texts(server, "le_hologram_shelf"));
            // Removing page index 0 is refused.
            assertFalse(data.removePage(server.server(), "shelf", 0));
            assertTrue(data.removePage(server.server(), "shelf", 1));
            // The removed page's button goes; the later page's button and the page target move down one.
            assertEquals(List.of(button("Last", 0, "page", 1, ""), button("Back", 1, "previous", -1, "")), data.get("shelf").buttons());
            // Only two pages remain, and the padding blanks went with the longer page.
            assertEquals(null, data.get("shelf").pageLines(2));
            assertEquals(List.of("Top"), texts(server, "le_hologram_shelf"));
            ServerLevel nether = server.server().m_129880_(Level.f_46429_);
            // Looking up Shelf finds the lower-case shelf, and moving it to another dimension
            // respawns the display there.
            assertTrue(data.move(server.server(), "Shelf", nether, new Vec3(5, 70, 5)));
            List<Entity> displays = tagged(server, "le_hologram_shelf");
            assertEquals(1, displays.size());
            assertEquals(nether, displays.get(0).m_9236_());
            assertEquals(List.of(5.0, 70.0, 5.0), List.of(displays.get(0).m_20185_(), displays.get(0).m_20186_(), displays.get(0).m_20189_()));
        }
    }

    @Test
    void hologramsPersistWithTheWorldAndSyncAtStartOnChunkLoadAndAtStop() throws Exception {
        // Two temp directories: the world, and a place for snapshots; saved is the SavedData file
        // and backup is its copy.
        Path world = Files.createTempDirectory("holo-world"), copy = Files.createTempDirectory("holo-copy");
        Path saved = world.resolve("data/ralvelix_holograms.dat"), backup = world.resolve("data/ralvelix_holograms_backup.dat");
        try (TestServer server = new TestServer(world)) {
            create(server, "Keep", "v1");
        }
        // Snapshots the data and entity files as they stood after the first run, holding v1 only.
        Files.copy(saved, copy.resolve("saved"));
        Files.copy(world.resolve("entities.dat"), copy.resolve("entities"));
        try (TestServer server = new TestServer(world)) {
            assertEquals(List.of("v1"), texts(server, "le_hologram_keep"));
            HologramData.get(server.server()).addLine(server.server(), "keep", "v2");
            // Deleting both files while the server runs checks that stopping writes them again.
            Files.delete(saved);
            Files.delete(backup);
        }
        assertTrue(Files.exists(saved) && Files.exists(backup));
        // Restoring the v1 snapshot while the backup holds v1 and v2 makes start pick the backup
        // and resync the old entities to two lines.
        Files.copy(copy.resolve("saved"), saved, StandardCopyOption.REPLACE_EXISTING);
        Files.copy(copy.resolve("entities"), world.resolve("entities.dat"), StandardCopyOption.REPLACE_EXISTING);
        try (TestServer server = new TestServer(world)) {
            assertEquals(List.of("v1", "v2"), texts(server, "le_hologram_keep"));
            // Both line displays carry the revision 1 tag after that resync.
            assertEquals(2, tagged(server, "le_hologram_keep_rev_1").size());
            server.run("join HoloKeeper op", "tick 200");
            // Moving to x = 800 removes the old displays; the target chunk is not loaded, so
            // nothing spawns yet.
            HologramData.get(server.server()).setPosition(server.server(), "keep", 800, 66, 0);
            assertTrue(tagged(server, "le_hologram_keep").isEmpty());
            // After the teleport the first tick is not enough; the display appears on the next
            // one, once the chunk has loaded.
            server.run("as HoloKeeper /tp 800 64 0", "tick");
            assertTrue(tagged(server, "le_hologram_keep").isEmpty());
            server.run("tick");
            assertEquals(800.0, tagged(server, "le_hologram_keep_line_0").get(0).m_20185_());
        }
    }

    @Test
    void linesRenderAmpersandCodesHexColoursSolidColoursAndGradients() throws Exception {
        try (TestServer server = new TestServer()) {
            HologramData data = create(server, "Fmt", "&lB&aG&rR&#112233&oH&zq", "&lab", "&cx&#00FF00yz");
            data.setLineColor(server.server(), "fmt", 2, "#010203");
            data.setLineGradient(server.server(), "fmt", 3, "#000000", "#0000FF");
            // &l bolds B, &a makes G green and drops bold, &r resets R, a hex code colours H and
            // &o italicises it, and the unknown &z is kept as a literal & and z in the current
            // style.
            assertEquals("{\"text\":\"\",\"extra\":[{\"text\":\"B\",\"bold\":true},{\"text\":\"G\",\"color\":\"#55FF55\"},{\"text\":\"R\"},"
                    + "{\"text\":\"H\",\"color\":\"#112233\",\"italic\":true},{\"text\":\"&\",\"color\":\"#112233\",\"italic\":true},"
                    + "{\"text\":\"z\",\"color\":\"#112233\",\"italic\":true},{\"text\":\"q\",\"color\":\"#112233\",\"italic\":true}]}",
                    json(server, "le_hologram_fmt_line_0"));
            // A solid colour keeps the bold from &l.
            assertEquals("{\"text\":\"\",\"extra\":[{\"text\":\"a\",\"color\":\"#010203\",\"bold\":true},{\"text\":\"b\",\"color\":\"#010203\",\"bold\":true}]}",
                    json(server, "le_hologram_fmt_line_1"));
            // A gradient over xyz replaces the line's own colour codes: blue goes 0, 128, 255, the
            // middle being 127.5 rounded to 128, which is 80 in hex.
            assertEquals("{\"text\":\"\",\"extra\":[{\"text\":\"x\",\"color\":\"#000000\"},{\"text\":\"y\",\"color\":\"#000080\"},"
                    + "{\"text\":\"z\",\"color\":\"#0000FF\"}]}", json(server, "le_hologram_fmt_line_2"));
        }
    }
    /** Starts on SavedData and backup holding hologram "pick" (backup null: unreadable); returns its displays' and the backup's lines. */
    static List<String> startWith(long savedRevision, String savedLines, long backupRevision, String backupLines) throws Exception {
        // Creates world/data and returns the world path.
        Path world = Files.createDirectories(Files.createTempDirectory("holo-pick").resolve("data")).getParent();
        // One template serves both files; SavedData wraps it under data, while the backup is
        // written bare.
        String data = "{snapshot_revision:%dL,holograms:[{name:pick,dimension:\"minecraft:overworld\",lines:[%s]}]}";
        NbtIo.m_128944_(TagParser.m_129359_("{data:" + data.formatted(savedRevision, savedLines) + "}"), world.resolve("data/ralvelix_holograms.dat").toFile());
        // The backup starts as non-NBT text and is overwritten with real data only when lines are
        // given.
        Path backup = Files.writeString(world.resolve("data/ralvelix_holograms_backup.dat"), "not nbt");
        if (backupLines != null) NbtIo.m_128944_(TagParser.m_129359_(data.formatted(backupRevision, backupLines)), backup.toFile());
        try (TestServer server = new TestServer(world)) {
            List<String> texts = new ArrayList<>(texts(server, "le_hologram_pick"));
            // Reads the backup while the server runs, so its lines show what start wrote to it.
            HologramData.load(NbtIo.m_128937_(backup.toFile())).get("pick").lines().forEach(line -> texts.add("backup " + line.text()));
            return texts;
        }
    }

    @Test
    void startKeepsTheNewerCopyThenTheFullerOneAndRewritesAnUnreadableBackup() throws Exception {
        // A higher revision wins whichever file holds it.
        assertEquals(List.of("new", "backup new"), startWith(2, "old", 5, "new"));
        assertEquals(List.of("new", "backup new"), startWith(5, "new", 2, "old"));
        // At equal revisions the copy with more lines wins; with equal line counts the saved data
        // wins.
        assertEquals(List.of("b", "b2", "backup b", "backup b2"), startWith(4, "s", 4, "b,b2"));
        assertEquals(List.of("s", "backup s"), startWith(4, "s", 4, "b"));
        // An unreadable backup is ignored and rewritten from the saved data.
        assertEquals(List.of("s", "backup s"), startWith(4, "s", 0, null));
    }
    @Test
    void buttonDefinitionsAreParsedAndBadOnesAreRefusedAndAskedAgain() throws Exception {
        try (TestServer server = new TestServer()) {
            HologramData data = create(server, "Def", "x");
            // Bad inputs in order: no bar, a 33-letter label, a missing page, a non-numeric page,
            // an unknown action, an open quote, an empty command and a 257-character command.
            // After them, an upper-case action with escaped quotes and an unquoted player command
            // are accepted.
            List<String> out = new ArrayList<>(act(server, "HoloDef", "join op", "as /holo", "click 15", "click 0", "click 43", "click 47", "click 45", "chat no bar",
                    "chat " + "L".repeat(33) + " | next", "chat Go | page 2", "chat Go | page x", "chat Go | fly", "chat Go | player \"/a", "chat Go | server \"\"",
                    "chat Go | server " + "c".repeat(257), "chat Say | SERVER \"/say \\\"hi\\\"\"", "click 45", "chat Me | player /spawn"));
            // With the two accepted buttons, thirty more reach 32, so the next add is refused.
            for (int i = 2; i < 32; i++) data.addButton(server.server(), "def", 0, button("B" + i, 0, "next", -1, ""));
            out.addAll(act(server, "HoloDef", "click 45", "chat Z | next"));
            // Each refusal message is counted: page does not appears for both page 2 and page x,
            // and the command message for the open quote, the empty command and the long one.
            assertEquals(List.of(1L, 1L, 2L, 1L, 3L, 1L), Stream.of("Use: label", "limited to 32", "page does not", "Unknown button", "Enter a valid command",
                    "32-button limit").map(text -> out.stream().filter(line -> line.contains(text)).count()).toList());
            // Stored commands lose the leading slash, escaped quotes are unescaped, and the action
            // is lower-cased.
            assertEquals(List.of(button("Say", 0, "server", -1, "say \"hi\""), button("Me", 0, "player", -1, "spawn")), data.get("def").buttons().subList(0, 2));
        }
    }

    @Test
    void listPagesAndButtonPagesClampAtTheirEndsAndPagesStopAtTwenty() throws Exception {
        try (TestServer server = new TestServer()) {
            HologramData data = create(server, "Clamp", "zero");
            // Forty-five more holograms make 46, one more than a list page holds.
            for (int i = 0; i < 45; i++) data.create("Clamp" + i, server.server().m_129783_(), new Vec3(0, 66, 0), "");
            // Only three list menus are sent, so clicks past either end produce no new menu.
            List<String> out = act(server, "HoloClamp", "join op", "as /holo", "click 15", "click 53", "click 53", "click 45", "click 45");
            assertEquals(List.of("Page 1 / 2", "Page 2 / 2", "Page 1 / 2"), out.stream().filter(line -> line.startsWith("menu \"Hologram list\""))
                    .map(line -> line.replaceAll(".*50=(Page [^,]*).*", "$1")).toList());
            // Page 2 holds only clamp44, the 46th hologram.
            assertTrue(out.stream().anyMatch(line -> line.startsWith("menu \"Hologram list\" [0=clamp44, 45=Previous page")));
            data.addPage(server.server(), "clamp");
            data.addLine(server.server(), "clamp", 1, "one");
            data.addButton(server.server(), "clamp", 0, button("Prev", 0, "previous", -1, ""));
            data.addButton(server.server(), "clamp", 0, button("To2", 0, "page", 1, ""));
            data.addButton(server.server(), "clamp", 1, button("Next", 1, "next", -1, ""));
            String line = "entitydata " + tagged(server, "le_hologram_clamp_line_0").get(0).m_19879_() + " ";
            // Previous on the first page leaves zero, To2 shows one, and Next on the last page
            // leaves one.
            assertEquals(List.of(line + "[\"zero\"]", line + "[\"one\"]", line + "[\"one\"]"), act(server, "HoloClamp", "use " + hitbox(server, "clamp", 0),
                    "tick", "use " + hitbox(server, "clamp", 1), "tick", "use " + hitbox(server, "clamp", 0)).stream().filter(sent -> sent.startsWith(line)).toList());
            for (int i = 0; i < 25; i++) data.addPage(server.server(), "clamp");
            // Twenty-five more pages stop at 20 in all.
            assertEquals(20, data.get("clamp").pageCount());
        }
    }
}
