/*
 * Starts a server, joins Steve as an operator and runs /ralvelix, then checks the list header, the
 * /afk entry and that exactly 34 lines, header included, carry the RalveLix prefix.
 */
package dev.ralvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class FoundationTest {
    @Test
    void modLoadsAndAnswersRalvelixWithTheCommandList() throws Exception {
        try (TestServer server = new TestServer()) {
            List<String> steve = TestServer.to("Steve", server.run("join Steve op", "as Steve /ralvelix"));
            assertTrue(steve.contains("chat: [RalveLix] Available commands:"));
            assertTrue(steve.contains("chat: [RalveLix] /afk — toggle your AFK status (available to everyone)"));
            assertEquals(34, steve.stream().filter(line -> line.startsWith("chat: [RalveLix] ")).count());
        }
    }
}
