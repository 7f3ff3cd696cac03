package dev.ralvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Interaction;
import org.junit.jupiter.api.Test;

class HologramTest {
    /** Entities of the type carrying the tag, in every level, in spawn order. */
    static <T extends Entity> List<T> tagged(TestServer server, Class<T> type, String tag) {
        List<T> found = new ArrayList<>();
        for (ServerLevel level : server.server().m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (type.isInstance(entity) && entity.m_19880_().contains(tag)) found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** The text JSON of a display, as saved. */
    static String json(Entity display) {
        return display.m_20240_(new CompoundTag()).m_128461_("text");
    }

    /** The plain texts of a hologram's line displays, top line first. */
    static List<String> lines(TestServer server, String name) {
        return tagged(server, Display.TextDisplay.class, "le_hologram_" + name).stream()
                .sorted((a, b) -> Double.compare(b.m_20186_(), a.m_20186_()))
                .map(display -> Component.Serializer.m_130701_(json(display)).getString()).toList();
    }

    @Test
    void mainMenuCreatesAHologramAboveThePlayerAndBrowseListsIt() throws Exception {
        try (TestServer server = new TestServer()) {
            List<String> out = TestServer.to("HoloMaker", server.run("join HoloMaker op", "as HoloMaker /holo", "click HoloMaker 11",
                    "chat HoloMaker bad name!", "chat HoloMaker Sign", "as HoloMaker /hologram", "click HoloMaker 11", "chat HoloMaker SIGN"));
            assertTrue(out.contains("menu \"Holograms\" [11=Create a hologram, 15=Browse holograms, 22=Close]"));
            assertTrue(out.contains("chat: [RalveLix] Use 1-32 letters, numbers, underscores or hyphens for the name."));
            assertTrue(out.contains("chat: [RalveLix] Created hologram 'Sign'."));
            assertTrue(out.contains("chat: [RalveLix] That hologram name is already in use."));
            assertTrue(out.stream().anyMatch(line -> line.startsWith("menu \"Edit hologram: Sign\" [0=Line 1, 4=Editing: Sign")));
            List<Display.TextDisplay> displays = tagged(server, Display.TextDisplay.class, "le_hologram_sign");
            assertEquals(1, displays.size());
            assertEquals(65.8, displays.get(0).m_20186_(), 1e-9);
            assertTrue(displays.get(0).m_19880_().containsAll(List.of("le_hologram_sign_line_0", "le_hologram_sign_rev_0")));
            out = TestServer.to("HoloMaker", server.run("chat HoloMaker cancel", "click HoloMaker 15"));
            assertTrue(out.contains("menu \"Holograms\" [11=Create a hologram, 15=Browse holograms, 22=Close]"));
            assertTrue(out.contains("menu \"Hologram list\" [0=sign, 45=Previous page, 49=Main menu, 50=Page 1 / 1, 53=Next page]"));
        }
    }

    @Test
    void editorEditsLinesColoursPositionAndDeletesRespawningAndSavingEachChange() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join HoloEditor op", "as HoloEditor /hologram", "click HoloEditor 11", "chat HoloEditor Board",
                    "click HoloEditor 48", "chat HoloEditor &aSecond", "click HoloEditor 0", "click HoloEditor 10", "chat HoloEditor First");
            assertEquals(List.of("First", "Second"), lines(server, "board"));
            server.run("click HoloEditor 13", "click HoloEditor 10", "chat HoloEditor 00ff00");
            assertTrue(json(tagged(server, Display.TextDisplay.class, "le_hologram_board_line_0").get(0)).contains("\"color\":\"#00FF00\""));
            server.run("click HoloEditor 13", "click HoloEditor 13", "chat HoloEditor #FF0000 #0000FF");
            String gradient = json(tagged(server, Display.TextDisplay.class, "le_hologram_board_line_0").get(0));
            assertTrue(gradient.contains("{\"text\":\"F\",\"color\":\"#FF0000\"}") && gradient.contains("{\"text\":\"t\",\"color\":\"#0000FF\"}"));
            server.run("click HoloEditor 13", "click HoloEditor 16");
            assertFalse(json(tagged(server, Display.TextDisplay.class, "le_hologram_board_line_0").get(0)).contains("color"));
            List<String> out = TestServer.to("HoloEditor", server.run("click HoloEditor 11", "click HoloEditor 15", "click HoloEditor 15"));
            assertTrue(out.contains("chat: [RalveLix] This is already the first line."));
            assertEquals(List.of("Second", "First"), lines(server, "board"));
            out = TestServer.to("HoloEditor", server.run("click HoloEditor 10", "chat HoloEditor cancel", "click HoloEditor 16"));
            assertTrue(out.contains("menu \"Edit line 2\" [4=Line 2, 10=Edit text, 11=Move line up, 13=Color settings, 15=Move line down, 16=Remove this line, 22=Back to hologram]"));
            assertEquals(List.of("Second"), lines(server, "board"));
            out = TestServer.to("HoloEditor", server.run("click HoloEditor 45", "chat HoloEditor east", "chat HoloEditor 12.5",
                    "click HoloEditor 47", "chat HoloEditor -3"));
            assertTrue(out.contains("chat: [RalveLix] Enter a valid coordinate between -30,000,000 and 30,000,000."));
            Display.TextDisplay moved = tagged(server, Display.TextDisplay.class, "le_hologram_board").get(0);
            assertEquals(List.of(12.5, -3.0), List.of(moved.m_20185_(), moved.m_20189_()));
            HologramData saved = HologramData.load(net.minecraft.nbt.NbtIo.m_128937_(server.world.resolve("data/ralvelix_holograms_backup.dat").toFile()));
            assertEquals(12.5, saved.get("board").x());
            assertEquals("&aSecond", saved.get("board").lines().get(0).text());
            out = TestServer.to("HoloEditor", server.run("click HoloEditor 52", "click HoloEditor 15", "click HoloEditor 52", "click HoloEditor 11"));
            assertTrue(out.contains("chat: [RalveLix] Deleted hologram 'Board'."));
            assertTrue(tagged(server, Entity.class, "le_hologram_board").isEmpty());
            assertEquals(null, HologramData.get(server.server()).get("board"));
        }
    }
    @Test
    void pagesAndButtonsAreAddedEditedAndRemovedWithALabelAndAHitboxEach() throws Exception {
        try (TestServer server = new TestServer()) {
            List<String> out = TestServer.to("HoloPager", server.run("join HoloPager op", "as HoloPager /hologram", "click HoloPager 11",
                    "chat HoloPager Deck", "click HoloPager 43", "click HoloPager 45", "click HoloPager 1", "click HoloPager 48",
                    "chat HoloPager Back side", "click HoloPager 43", "click HoloPager 47"));
            assertTrue(out.contains("menu \"Pages: Deck\" [0=Page 1, 1=Page 2, 45=Add page, 47=Configure buttons, 49=Back to hologram]"));
            assertEquals("Back side", HologramData.get(server.server()).line("deck", 1, 1).text());
            assertTrue(out.contains("menu \"Buttons: page 2\" [45=Add button, 49=Back to pages]"));
            out = TestServer.to("HoloPager", server.run("click HoloPager 49", "click HoloPager 0", "click HoloPager 43", "click HoloPager 47",
                    "click HoloPager 45", "chat HoloPager Next | next", "click HoloPager 45", "chat HoloPager Run | server \"/broadcast hi\""));
            assertTrue(out.contains("menu \"Buttons: page 1\" [0=Next, 1=Run, 45=Add button, 49=Back to pages]"));
            assertEquals(List.of("[Next]", "[Run]"), tagged(server, Display.TextDisplay.class, "le_hologram_buttons_deck").stream()
                    .map(label -> Component.Serializer.m_130701_(json(label)).getString()).toList());
            assertEquals(2, tagged(server, Interaction.class, "le_hologram_buttons_deck").size());
            server.run("click HoloPager 0", "click HoloPager 11", "chat HoloPager Go | page 2", "click HoloPager 1", "click HoloPager 15");
            assertEquals(List.of(new HologramData.HologramButton("Go", 0, "page", 1, "")), HologramData.get(server.server()).get("deck").buttons());
            assertEquals(1, tagged(server, Interaction.class, "le_hologram_buttons_deck_0").size());
            assertTrue(tagged(server, Entity.class, "le_hologram_buttons_deck_1").isEmpty());
            assertTrue(json(tagged(server, Display.TextDisplay.class, "le_hologram_buttons_deck_0").get(0)).contains("[Go]"));
        }
    }

    static String hitbox(TestServer server, String name, int index) {
        return tagged(server, Interaction.class, "le_hologram_buttons_" + name + "_" + index).get(0).m_20148_().toString();
    }

    @Test
    void buttonClicksShowPagesToTheClickerAloneAndRunCommandsOncePerTick() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join HoloGuide op", "join HoloVisitor");
            HologramData data = HologramData.get(server.server());
            data.create("Tour", server.server().m_129783_(), new net.minecraft.world.phys.Vec3(0, 66, 0), "Welcome");
            data.addPage(server.server(), "tour");
            data.addLine(server.server(), "tour", 1, "Rules");
            data.addButton(server.server(), "tour", 0, new HologramData.HologramButton("Next", 0, "next", -1, ""));
            data.addButton(server.server(), "tour", 0, new HologramData.HologramButton("Shout", 0, "server", -1, "broadcast {player} %player% {uuid}"));
            data.addButton(server.server(), "tour", 0, new HologramData.HologramButton("Menu", 0, "player", -1, "hologram"));
            data.addButton(server.server(), "tour", 1, new HologramData.HologramButton("Back", 1, "previous", -1, ""));
            server.run("tick");
            List<String> out = server.run("use HoloVisitor " + hitbox(server, "tour", 0), "use HoloVisitor " + hitbox(server, "tour", 0));
            assertTrue(TestServer.to("HoloGuide", out).isEmpty());
            assertEquals(4, TestServer.to("HoloVisitor", out).size());
            assertTrue(TestServer.to("HoloVisitor", out).containsAll(List.of(
                    "entitydata " + tagged(server, Entity.class, "le_hologram_tour_line_0").get(0).m_19879_() + " [\"Rules\"]",
                    "entitydata " + tagged(server, Entity.class, "le_hologram_buttons_tour_0").get(0).m_19879_() + " [\"[Back]\"]",
                    "entitydata " + tagged(server, Entity.class, "le_hologram_buttons_tour_1").get(0).m_19879_() + " [\"\"]")));
            assertEquals(List.of("Welcome"), lines(server, "tour"));
            out = TestServer.to("HoloVisitor", server.run("tick", "use HoloVisitor " + hitbox(server, "tour", 0)));
            assertTrue(out.contains("entitydata " + tagged(server, Entity.class, "le_hologram_tour_line_0").get(0).m_19879_() + " [\"Welcome\"]"));
            String visitor = server.server().m_6846_().m_11255_("HoloVisitor").m_20148_().toString();
            out = server.run("tick", "use HoloVisitor " + hitbox(server, "tour", 1), "tick", "use HoloVisitor " + hitbox(server, "tour", 2),
                    "use HoloGuide " + hitbox(server, "tour", 2));
            assertTrue(TestServer.to("HoloGuide", out).contains("title: HoloVisitor HoloVisitor " + visitor));
            assertFalse(TestServer.to("HoloVisitor", out).stream().anyMatch(line -> line.startsWith("menu")));
            assertTrue(TestServer.to("HoloGuide", out).contains("menu \"Holograms\" [11=Create a hologram, 15=Browse holograms, 22=Close]"));
        }
    }
    @Test
    void leaderboardHologramRanksPlaytimeTenAPageAndRefreshesEvery300Ticks() throws Exception {
        try (TestServer server = new TestServer()) {
            List<String> joins = new ArrayList<>();
            for (int i = 0; i < 11; i++) joins.add("join HoloRank" + i + (i == 0 ? " op" : ""));
            server.run(joins.toArray(String[]::new));
            List<String> out = TestServer.to("HoloRank0", server.run("tick 5", "as HoloRank0 /hologram create leaderboard",
                    "as HoloRank0 /hologram create leaderboard"));
            assertTrue(out.contains("chat: [RalveLix] Created the playtime leaderboard hologram."));
            assertTrue(out.contains("chat: [RalveLix] A hologram named 'leaderboard' already exists."));
            List<String> board = lines(server, "leaderboard");
            assertEquals(12, board.size());
            assertEquals(List.of("Global Playtime Leaderboard", "1. HoloRank0 - 0m", "Page 1 / 2"), List.of(board.get(0), board.get(1), board.get(11)));
            HologramData.Hologram hologram = HologramData.get(server.server()).get("leaderboard");
            assertEquals(List.of("&#00D9C5&lGlobal Playtime Leaderboard", "&e11. &fHoloRank9 &8- &b0m", "&7Page 2 / 2"),
                    hologram.pageLines(1).stream().map(HologramData.HologramLine::text).toList());
            assertEquals(List.of(new HologramData.HologramButton("Next", 0, "next", -1, ""), new HologramData.HologramButton("Previous", 1, "previous", -1, "")), hologram.buttons());
            server.run("join HoloRank11", "tick 294");
            assertEquals(3, HologramData.get(server.server()).get("leaderboard").pageLines(1).size());
            server.run("tick");
            assertEquals("&e12. &fHoloRank11 &8- &b0m", HologramData.get(server.server()).get("leaderboard").pageLines(1).get(2).text());
        }
    }

    @Test
    void removePageAndMoveRespawnTheDisplays() throws Exception {
        try (TestServer server = new TestServer()) {
            HologramData data = HologramData.get(server.server());
            data.create("Shelf", server.server().m_129783_(), new net.minecraft.world.phys.Vec3(2, 66, 2), "Top");
            data.addPage(server.server(), "shelf");
            for (String text : List.of("a", "b", "c")) data.addLine(server.server(), "shelf", 1, text);
            assertEquals(3, lines(server, "shelf").size());
            assertFalse(data.removePage(server.server(), "shelf", 0));
            assertTrue(data.removePage(server.server(), "shelf", 1));
            assertEquals(null, data.get("shelf").pageLines(1));
            assertEquals(List.of("Top"), lines(server, "shelf"));
            ServerLevel nether = server.server().m_129880_(net.minecraft.world.level.Level.f_46429_);
            assertTrue(data.move(server.server(), "Shelf", nether, new net.minecraft.world.phys.Vec3(5, 70, 5)));
            List<Display.TextDisplay> displays = tagged(server, Display.TextDisplay.class, "le_hologram_shelf");
            assertEquals(1, displays.size());
            assertEquals(nether, displays.get(0).m_9236_());
            assertEquals(List.of(5.0, 70.0, 5.0), List.of(displays.get(0).m_20185_(), displays.get(0).m_20186_(), displays.get(0).m_20189_()));
            assertEquals("minecraft:the_nether", data.get("shelf").dimension());
        }
    }
    @Test
    void hologramsPersistWithTheWorldAndSyncAtStartOnChunkLoadAndAtStop() throws Exception {
        java.nio.file.Path world = java.nio.file.Files.createTempDirectory("holo-world");
        java.nio.file.Path saved = world.resolve("data/ralvelix_holograms.dat"), backup = world.resolve("data/ralvelix_holograms_backup.dat");
        java.nio.file.Path entities = world.resolve("entities.dat"), copy = world.resolve("copy");
        try (TestServer server = new TestServer(world)) {
            HologramData.get(server.server()).create("Keep", server.server().m_129783_(), new net.minecraft.world.phys.Vec3(0, 66, 0), "v1");
        }
        java.nio.file.Files.createDirectories(copy);
        java.nio.file.Files.copy(saved, copy.resolve("saved"));
        java.nio.file.Files.copy(entities, copy.resolve("entities"));
        try (TestServer server = new TestServer(world)) {
            assertEquals(List.of("v1"), lines(server, "keep"));
            HologramData.get(server.server()).addLine(server.server(), "keep", "v2");
            java.nio.file.Files.delete(saved);
            java.nio.file.Files.delete(backup);
        }
        assertTrue(java.nio.file.Files.exists(saved) && java.nio.file.Files.exists(backup));
        java.nio.file.Files.copy(copy.resolve("saved"), saved, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        java.nio.file.Files.copy(copy.resolve("entities"), entities, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        try (TestServer server = new TestServer(world)) {
            assertEquals(List.of("v1", "v2"), lines(server, "keep"));
            assertTrue(tagged(server, Entity.class, "le_hologram_keep").stream().allMatch(display -> display.m_19880_().contains("le_hologram_keep_rev_1")));
            server.run("join HoloKeeper op", "tick 200");
            HologramData.get(server.server()).setPosition(server.server(), "keep", 800, 66, 0);
            assertTrue(lines(server, "keep").isEmpty());
            server.run("as HoloKeeper /tp 800 64 0", "tick");
            assertTrue(lines(server, "keep").isEmpty());
            server.run("tick");
            assertEquals(800.0, tagged(server, Entity.class, "le_hologram_keep_line_0").get(0).m_20185_());
        }
    }

    static void writeHolograms(java.nio.file.Path file, boolean savedData, long revision, String... lines) throws Exception {
        net.minecraft.nbt.ListTag texts = new net.minecraft.nbt.ListTag();
        for (String line : lines) texts.add(net.minecraft.nbt.StringTag.m_129297_(line));
        CompoundTag hologram = new CompoundTag(), data = new CompoundTag(), root = new CompoundTag();
        hologram.m_128359_("name", "pick");
        hologram.m_128359_("dimension", "minecraft:overworld");
        hologram.m_128365_("lines", texts);
        net.minecraft.nbt.ListTag holograms = new net.minecraft.nbt.ListTag();
        holograms.add(hologram);
        data.m_128356_("snapshot_revision", revision);
        data.m_128365_("holograms", holograms);
        root.m_128365_("data", data);
        java.nio.file.Files.createDirectories(file.getParent());
        net.minecraft.nbt.NbtIo.m_128944_(savedData ? root : data, file.toFile());
    }

    static List<String> startAndRead(long savedRevision, String[] savedLines, long backupRevision, String... backupLines) throws Exception {
        java.nio.file.Path world = java.nio.file.Files.createTempDirectory("holo-pick");
        writeHolograms(world.resolve("data/ralvelix_holograms.dat"), true, savedRevision, savedLines);
        writeHolograms(world.resolve("data/ralvelix_holograms_backup.dat"), false, backupRevision, backupLines);
        if (backupRevision < 0) java.nio.file.Files.writeString(world.resolve("data/ralvelix_holograms_backup.dat"), "not nbt");
        try (TestServer server = new TestServer(world)) {
            List<String> texts = new ArrayList<>(HologramData.get(server.server()).get("pick").lines().stream().map(HologramData.HologramLine::text).toList());
            HologramData mirror = HologramData.load(net.minecraft.nbt.NbtIo.m_128937_(world.resolve("data/ralvelix_holograms_backup.dat").toFile()));
            texts.add("backup:" + String.join(",", mirror.get("pick").lines().stream().map(HologramData.HologramLine::text).toList()));
            return texts;
        }
    }

    @Test
    void startPicksTheNewerCopyThenTheHeavierAndRewritesAnUnreadableBackup() throws Exception {
        assertEquals(List.of("new", "backup:new"), startAndRead(2, new String[]{"old"}, 5, "new"));
        assertEquals(List.of("new", "backup:new"), startAndRead(5, new String[]{"new"}, 2, "old"));
        assertEquals(List.of("b", "b2", "backup:b,b2"), startAndRead(4, new String[]{"s"}, 4, "b", "b2"));
        assertEquals(List.of("saved", "backup:saved"), startAndRead(4, new String[]{"saved"}, -1));
    }
}
