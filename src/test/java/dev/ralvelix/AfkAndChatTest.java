/*
 * Scripts a TestServer with steps such as join, as, chat and tick, then filters the returned lines
 * per recipient with TestServer.to. The tests check AFK toggling and timeout, admin chat routing,
 * /seelogs, mentions and the lunchSMP profile. Each test opens and closes its own server.
 */
package dev.ralvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class AfkAndChatTest {
    @Test
    void afkTogglesTheTabSuffix() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join AfkOp op", "join AfkUser");
            // The suffix reaches other players as a tab-list display-name update.
            List<String> on = TestServer.to("AfkOp", server.run("as AfkUser /afk"));
            assertTrue(on.contains("playerinfo [UPDATE_DISPLAY_NAME] [AfkUser \"AfkUser [AFK]\"]"));
            assertTrue(TestServer.to("AfkUser", server.run("as AfkUser /afk")).contains("chat: [RalveLix] You are no longer AFK."));
            assertTrue(server.server().m_6846_().m_11255_("AfkUser").getTabListDisplayName().getString().equals("AfkUser"));
        }
    }

    @Test
    void idlePlayersBecomeAfkAfterTheConfiguredMinutesAndActivityEndsIt() throws Exception {
        try (TestServer server = new TestServer()) {
            // Duration 1 means 1200 idle ticks; the two ticks let the tick handler record a first
            // pose and activity tick.
            server.run("join IdleOp op", "join Idler", "as IdleOp /ralvelix config afk duration 1", "tick 2");
            // 1190 more ticks stay under the threshold, and the next 20 cross it.
            assertFalse(TestServer.to("Idler", server.run("tick 1190")).contains("chat: [RalveLix] You are now AFK."));
            assertTrue(TestServer.to("Idler", server.run("tick 20")).contains("chat: [RalveLix] You are now AFK."));
            List<String> back = TestServer.to("Idler", server.run("chat Idler hello"));
            assertTrue(back.contains("chat: [RalveLix] You are no longer AFK."));
            // Chat ends AFK and still reaches public chat.
            assertTrue(back.contains("chat: <Idler> hello"));
            server.run("as IdleOp /ralvelix config afk duration 5");
        }
    }

    @Test
    void adminChatReachesStaffOnly() throws Exception {
        try (TestServer server = new TestServer()) {
            // StaffA and StaffB join with op and Visitor without it, which decides who passes the
            // adminchat node here.
            server.run("join StaffA op", "join StaffB op", "join Visitor", "as StaffA /adminchat");
            List<String> out = server.run("chat StaffA secret plan");
            assertTrue(TestServer.to("StaffB", out).contains("chat: [AdminChat] StaffA: secret plan"));
            // The sender passes the node too, so it receives its own copy.
            assertTrue(TestServer.to("StaffA", out).contains("chat: [AdminChat] StaffA: secret plan"));
            assertTrue(TestServer.to("Visitor", out).isEmpty());
            server.run("as StaffA /afk");
            // A cancelled admin-chat message still ends AFK, because the AFK chat handler receives
            // cancelled events.
            assertTrue(TestServer.to("StaffA", server.run("chat StaffA hello staff")).containsAll(
                    List.of("chat: [RalveLix] You are no longer AFK.", "chat: [AdminChat] StaffA: hello staff")));
            // Without the node the command is filtered out, so it reads as unknown.
            assertTrue(TestServer.to("Visitor", server.run("as Visitor /adminchat")).contains("chat: Unknown or incomplete command"));
            server.run("as StaffA /adminchat");
            // A second /adminchat turns the channel off, and chat is public again.
            assertTrue(TestServer.to("Visitor", server.run("chat StaffA public")).contains("chat: <StaffA> public"));
        }
    }

    @Test
    void seeLogsListsCommandsOtherPlayersRan() throws Exception {
        try (TestServer server = new TestServer()) {
            // The bare /afk step runs without a player, and the logs must not show it as Server:
            // /afk.
            server.run("join LogOp op", "join LogUser", "as LogUser /leaderboard 3", "/afk");
            List<String> logs = TestServer.to("LogOp", server.run("as LogOp /seelogs"));
            assertTrue(logs.contains("chat: [RalveLix] LogUser: /leaderboard 3"));
            assertFalse(logs.stream().anyMatch(line -> line.contains("Server: /afk")));
        }
    }

    @Test
    void mentionSoundsForTheNamedPlayerOnly() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join Talker", "join Named", "join Bystander");
            // @named matches without case; @Namedx does not, because a word character follows, so
            // Named hears exactly one sound.
            List<String> out = server.run("chat Talker hi @named and @Namedx");
            assertEquals(1, TestServer.to("Named", out).stream().filter(line -> line.startsWith("sound ")).count());
            assertTrue(TestServer.to("Bystander", out).stream().noneMatch(line -> line.startsWith("sound ")));
            assertTrue(TestServer.to("Talker", out).stream().noneMatch(line -> line.startsWith("sound ")));
        }
    }

    @Test
    void lunchSmpProfileSwitchesTheBrandAndAWrongCodeIsUnknown() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join BrandOp op", "join Kicked");
            // A wrong code gets the same answer as an unknown subcommand.
            assertTrue(TestServer.to("BrandOp", server.run("as BrandOp /ralvelix load lunchSMP 1234"))
                    .contains("chat: [RalveLix] Unknown RalveLix command."));
            assertTrue(TestServer.to("BrandOp", server.run("as BrandOp /ralvelix load lunchSMP 2468")).contains(
                    "chat: [RalveLix] LunchSMP profile enabled. Imported 0 player records; settings are saved in this world."));
            // The kick output carries the profile's brand.
            assertTrue(String.join("\n", server.run("as BrandOp /kick Kicked spam")).contains("Lunchtime SMP"));
        }
    }
}
