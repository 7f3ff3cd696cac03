/*
 * Drives the staff menu through a scripted TestServer. Each test joins players and runs commands,
 * clicks and chat lines written as text, then asserts on the text lines the server reports back,
 * narrowed to one player with TestServer.to. A menu is reported as its title plus a slot-to-label
 * list, so the slot numbers in the assertions are what the tests pin down. In the player list,
 * slots 0–44 are heads in join order, 45 and 53 are page buttons and 49 is the page label.
 * Clicking a head opens that player's action menu, where 49 leads back to the list. Prompted
 * actions take the staff member's next chat line as their input, and state carries across run
 * calls within a test, so step order matters.
 */
package dev.ralvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import org.junit.jupiter.api.Test;

class StaffMenuTest {
    /**
     * Expected action menu for one target. %1$s fills the head at slot 4 with the target's name,
     * and %2$s is the slot-12 label, which reads Freeze or Unfreeze depending on whether the
     * target is frozen when the menu is drawn.
     */
    private static final String ACTIONS = "[4=%1$s, 10=View inventory, 11=Track / glow, 12=%2$s, 13=Kick (enter reason), 14=Ban (enter duration + reason),"
            + " 15=Mute (enter duration + reason), 16=Unmute, 17=Toggle flight, 18=Toggle vanish, 19=Jail indefinitely, 20=Unjail,"
            + " 21=Run command as player, 22=Send mail, 24=Teleport to player, 25=Teleport player to you, 49=Back to players]";

    /**
     * Looks an online player up by name through the server; the kick test relies on this returning
     * null once the player is gone.
     */
    private static ServerPlayer player(TestServer server, String name) {
        return server.server().m_6846_().m_11255_(name);
    }

    @Test
    void staffMenuListsTheOtherPlayersAsHeadsWithTheirSkullOwner() throws Exception {
        try (TestServer server = new TestServer()) {
            // The viewer is left out of its own list, so the two other players take slots 0 and 1
            // in join order, and one page is enough.
            List<String> out = TestServer.to("ModStaff", server.run("join ModStaff op", "join ModA", "join ModB", "as ModStaff /staffmenu"));
            assertTrue(out.contains("menu \"Staff menu\" [0=ModA, 1=ModB, 49=Page 1 / 1]"), out.toString());
            // The head item in slot 1 of the viewer's open container carries a SkullOwner
            // compound, and both its name and UUID must match the player shown in that slot.
            CompoundTag owner = player(server, "ModStaff").f_36096_.container().m_8020_(1).m_41783_().m_128469_("SkullOwner");
            assertEquals("ModB", owner.m_128461_("Name"));
            assertEquals(player(server, "ModB").m_20148_(), owner.m_128342_("Id"));
        }
    }

    @Test
    void pagesHold45PlayersClampOutOfRangeAndSkipPlayersWhoLeft() throws Exception {
        try (TestServer server = new TestServer()) {
            List<String> joins = new ArrayList<>(List.of("join ModPager op"));
            // 46 players besides the viewer means 45 on page 1 and 1 on page 2, so pages = ceil(46
            // / 45) = 2.
            for (int i = 0; i < 46; i++) {
                joins.add("join ModP" + i);
            }
            server.run(joins.toArray(String[]::new));
            List<String> out = TestServer.to("ModPager", server.run("as ModPager /staffmenu"));
            String first = out.get(out.size() - 1);
            // Heads follow join order, not text order: ModP44 ends page 1, which an alphabetical
            // sort would not produce.
            assertTrue(first.startsWith("menu \"Staff menu\" [0=ModP0, ") && first.endsWith("44=ModP44, 49=Page 1 / 2, 53=Next page]"), first);
            // Page 9 of 2 is clamped to page 2, which holds the 46th player and the previous button.
            out = TestServer.to("ModPager", server.run("as ModPager /staffmenu 9"));
            assertEquals("menu \"Staff menu\" [0=ModP45, 45=Previous page, 49=Page 2 / 2]", out.get(out.size() - 1));
            // Next, then previous, must redraw exactly the first page.
            out = TestServer.to("ModPager", server.run("click ModPager 53", "click ModPager 45"));
            assertEquals(first, out.get(out.size() - 1));
            // The empty next slot on the last page does nothing; page 0 is refused by the argument.
            assertEquals(1, TestServer.to("ModPager", server.run("as ModPager /staffmenu 2", "click ModPager 53")).stream()
                    .filter(line -> line.startsWith("menu")).count());
            // Page 0 fails at argument parsing, so no menu is opened at all.
            assertFalse(TestServer.to("ModPager", server.run("as ModPager /staffmenu 0")).stream().anyMatch(line -> line.startsWith("menu")));
            // A player who left after the list was drawn: the click on their head is ignored.
            server.run("as ModPager /staffmenu 2", "leave ModP45");
            // The head still drawn in slot 0 belongs to a player who has left, so the click
            // produces no output line.
            assertEquals(List.of(""), server.run("click ModPager 0"));
            out = TestServer.to("ModPager", server.run("as ModPager /staffmenu 9"));
            // With 45 players left, the page count drops to 1, so page 9 now clamps to page 1.
            assertTrue(out.get(out.size() - 1).endsWith("44=ModP44, 49=Page 1 / 1]"), out.toString());
        }
    }

    @Test
    void clickingAHeadOpensThatPlayersActionsAndBackReturnsToTheList() throws Exception {
        try (TestServer server = new TestServer()) {
            List<String> out = TestServer.to("ModHead", server.run("join ModHead op", "join ModHeadA", "join ModHeadB", "as ModHead /staffmenu",
                    "click ModHead 1"));
            assertEquals("menu \"Player: ModHeadB\" " + String.format(ACTIONS, "ModHeadB", "Freeze"), out.get(out.size() - 1));
            out = TestServer.to("ModHead", server.run("click ModHead 49"));
            assertEquals(List.of("menu \"Staff menu\" [0=ModHeadA, 1=ModHeadB, 49=Page 1 / 1]"), out);
        }
    }

    @Test
    void actionsTheViewerLacksShowAsPlaceholdersAndAreRefused() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModDeop op", "join ModDeopT", "as ModDeop /staffmenu");
            // The viewer loses op while the list is open, so the actions are drawn without permission.
            server.server().m_6846_().op(player(server, "ModDeop").m_20148_(), 0);
            // Permission is checked when the action menu is drawn, so every action is labelled
            // with the no-permission suffix while the head in slot 4 stays plain.
            List<String> out = TestServer.to("ModDeop", server.run("click ModDeop 0"));
            assertTrue(out.get(0).startsWith("menu \"Player: ModDeopT\" [4=ModDeopT, 10=View inventory (no permission), "
                    + "11=Track / glow (no permission), 12=Freeze (no permission), 13=Kick (enter reason) (no permission), "), out.get(0));
            assertTrue(out.get(0).endsWith("25=Teleport player to you (no permission), 49=Back to players]"), out.get(0));
            // Freeze (12) and kick (13) are each refused with one message. Since kick opens no
            // prompt, the following chat line goes out as ordinary public chat.
            out = TestServer.to("ModDeop", server.run("click ModDeop 12", "click ModDeop 13", "chat ModDeop spam"));
            assertEquals(2, out.stream().filter(line -> line.equals("chat: [RalveLix] You do not have permission for that action.")).count(), out.toString());
            assertFalse(FreezeManager.isFrozen(player(server, "ModDeopT").m_20148_()));
            assertFalse(out.stream().anyMatch(line -> line.contains("Enter")), out.toString());
            assertTrue(out.contains("chat: <ModDeop> spam"), out.toString());
        }
    }

    @Test
    void directActionsRunTheModsCommandsAndTogglesActOnTheTargetAtOnce() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModAct op", "join ModActT");
            ServerPlayer target = player(server, "ModActT");
            // Slot 12 acts at once, with no prompt, and reports the result to the staff member.
            List<String> all = server.run("as ModAct /staffmenu", "click ModAct 0", "click ModAct 12");
            assertTrue(TestServer.to("ModAct", all).contains("chat: [RalveLix] Froze ModActT"), all.toString());
            assertTrue(FreezeManager.isFrozen(target.m_20148_()));
            List<String> out = TestServer.to("ModAct", server.run("as ModAct /staffmenu", "click ModAct 0"));
            // Reopening the menu shows the toggled label, Unfreeze, because the target is now
            // frozen.
            assertEquals("menu \"Player: ModActT\" " + String.format(ACTIONS, "ModActT", "Unfreeze"), out.get(out.size() - 1));
            assertTrue(TestServer.to("ModAct", server.run("click ModAct 12")).contains("chat: [RalveLix] Unfroze ModActT"));
            assertFalse(FreezeManager.isFrozen(target.m_20148_()));
            // Flight and vanish change the target in place and reopen the actions.
            out = TestServer.to("ModAct", server.run("as ModAct /staffmenu", "click ModAct 0", "click ModAct 17"));
            assertTrue(target.m_150110_().f_35936_);
            assertTrue(out.get(out.size() - 1).startsWith("menu \"Player: ModActT\""), out.toString());
            out = TestServer.to("ModAct", server.run("click ModAct 18"));
            assertTrue(VanishManager.isVanished(target));
            assertTrue(out.get(out.size() - 1).startsWith("menu \"Player: ModActT\""), out.toString());
            // A second click on each toggle undoes it; the menu is still open after each toggle,
            // so the clicks need no reopening.
            server.run("click ModAct 17", "click ModAct 18");
            assertFalse(target.m_150110_().f_35936_);
            assertFalse(VanishManager.isVanished(target));
            // Teleport the target here, jail and unjail, track, view inventory, unmute, teleport there.
            target.m_6034_(40, 64, 40);
            all = server.run("as ModAct /staffmenu", "click ModAct 0", "click ModAct 25");
            assertTrue(TestServer.to("ModAct", all).contains("chat: [RalveLix] Teleported ModActT to ModAct."), all.toString());
            assertEquals(player(server, "ModAct").m_20185_(), target.m_20185_());
            // The list and the target are reopened before each action, so each click starts from a
            // freshly drawn action menu. This holds whether or not the previous action left a menu
            // open.
            all = server.run("as ModAct /staffmenu", "click ModAct 0", "click ModAct 19", "as ModAct /staffmenu", "click ModAct 0", "click ModAct 20",
                    "as ModAct /staffmenu", "click ModAct 0", "click ModAct 11", "as ModAct /staffmenu", "click ModAct 0", "click ModAct 10",
                    "as ModAct /staffmenu", "click ModAct 0", "click ModAct 16", "as ModAct /staffmenu", "click ModAct 0", "click ModAct 24");
            // Jail and unjail are announced to the target rather than to the staff member, so
            // these checks read the target's lines.
            assertTrue(TestServer.to("ModActT", all).contains("chat: [RalveLix] You have been jailed until released."), all.toString());
            assertTrue(TestServer.to("ModActT", all).contains("chat: [RalveLix] You have been released from jail."), all.toString());
            assertTrue(TestServer.to("ModAct", all).contains("chat: [RalveLix] Now tracking ModActT"), all.toString());
            assertTrue(TestServer.to("ModAct", all).contains("chat: [RalveLix] Opened inventory of ModActT"), all.toString());
            assertTrue(TestServer.to("ModAct", all).contains("chat: [RalveLix] ModActT is not muted."), all.toString());
            assertTrue(TestServer.to("ModAct", all).contains("chat: [RalveLix] Teleported ModAct to ModActT."), all.toString());
        }
    }

    @Test
    void promptedActionsTakeTheReplyFromChatWithoutBroadcastingIt() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModAsk op", "join ModAskT", "join ModAskBan");
            // Slot 1 is ModAskBan because heads follow join order. Slot 14 asks for a duration and
            // reason, and the chat line that follows is taken as the answer.
            List<String> all = server.run("as ModAsk /staffmenu", "click ModAsk 1", "click ModAsk 14", "chat ModAsk 7d Rule violation");
            List<String> staff = TestServer.to("ModAsk", all);
            assertTrue(staff.contains("chat: [RalveLix] Enter duration and reason, for example: 7d Rule violation (or cancel)."), staff.toString());
            assertTrue(staff.contains("chat: [RalveLix] Banned ModAskBan for 7d"), staff.toString());
            // After the prompted action runs, the list is redrawn without the banned player.
            assertEquals("menu \"Staff menu\" [0=ModAskT, 49=Page 1 / 1]", staff.get(staff.size() - 1));
            // The ban entry is found under the offline-profile UUID for the name, and it stores
            // only the reason part of the reply.
            assertEquals("Rule violation", server.server().m_6846_().m_11295_().get(PlayerList.offlineProfile("ModAskBan").getId()).reason());
            // No line in any player's output shows the reply as ordinary chat.
            assertFalse(all.stream().anyMatch(line -> line.contains("<ModAsk>")), all.toString());
            // Mail, sudo (a leading slash dropped) and kick, each from the reply.
            all = server.run("as ModAsk /staffmenu", "click ModAsk 0", "click ModAsk 22", "chat ModAsk See me later",
                    "click ModAsk 0", "click ModAsk 21", "chat ModAsk /afk");
            assertTrue(TestServer.to("ModAsk", all).contains("chat: [RalveLix] Mail sent to ModAskT."), all.toString());
            assertTrue(AfkManager.isAfk(player(server, "ModAskT")), all.toString());
            // A muted staff member's reply still reaches the prompt.
            all = server.run("mute ModAsk 1h Noise", "click ModAsk 0", "click ModAsk 13", "chat ModAsk Spamming");
            assertTrue(TestServer.to("ModAsk", all).contains("chat: [RalveLix] Kicked ModAskT"), all.toString());
            assertNull(player(server, "ModAskT"));
            assertFalse(all.stream().anyMatch(line -> line.contains("<ModAsk>")), all.toString());
        }
    }

    @Test
    void aPromptReplyWithAdminChatOnGoesToThePromptAndNotToAdminChat() throws Exception {
        try (TestServer server = new TestServer()) {
            // Admin chat is switched on before the kick prompt opens, so the prompt has to take
            // the reply ahead of admin chat.
            server.run("join ModChat op", "join ModChatT", "as ModChat /adminchat", "as ModChat /staffmenu", "click ModChat 0", "click ModChat 13");
            List<String> all = server.run("chat ModChat Spamming links");
            assertTrue(TestServer.to("ModChatT", all).contains("disconnected: RalveLix  You have been kicked  Reason : Spamming links"), all.toString());
            assertFalse(all.stream().anyMatch(line -> line.contains("[AdminChat]")), all.toString());
        }
    }

    @Test
    void durationWithoutReasonIsAskedAgainAndCancelReturnsToTheList() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModSplit op", "join ModSplitT", "as ModSplit /staffmenu", "click ModSplit 0", "click ModSplit 15");
            List<String> all = server.run("chat ModSplit 7d");
            // A duration without a reason is answered only to the staff member, and the prompt
            // stays open: the next reply completes the mute.
            assertEquals(List.of("chat: [RalveLix] Use a duration followed by a reason, for example 7d Rule violation."), TestServer.to("ModSplit", all));
            assertFalse(all.stream().anyMatch(line -> line.contains("<ModSplit>")), all.toString());
            List<String> out = TestServer.to("ModSplit", server.run("chat ModSplit 1h Caps lock"));
            assertTrue(out.contains("chat: [RalveLix] Muted ModSplitT for 1h"), out.toString());
            // Cancel goes back to the list and runs nothing; the next message is public chat again.
            out = TestServer.to("ModSplit", server.run("click ModSplit 0", "click ModSplit 13", "chat ModSplit CANCEL"));
            assertEquals("menu \"Staff menu\" [0=ModSplitT, 49=Page 1 / 1]", out.get(out.size() - 1));
            assertNotNull(player(server, "ModSplitT"));
            // The prompt is closed, so a lowercase cancel is now plain public chat that other
            // players see.
            assertTrue(TestServer.to("ModSplitT", server.run("chat ModSplit cancel")).contains("chat: <ModSplit> cancel"));
            // A prompt left open when the staff member leaves is dropped: after rejoining, chat is public again.
            server.run("click ModSplit 0", "click ModSplit 13", "leave ModSplit", "join ModSplit op");
            assertTrue(TestServer.to("ModSplitT", server.run("chat ModSplit Hello again")).contains("chat: <ModSplit> Hello again"));
        }
    }
}
