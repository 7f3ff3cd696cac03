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
}
