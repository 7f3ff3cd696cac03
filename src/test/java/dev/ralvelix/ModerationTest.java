/*
 * Drives the moderation commands end to end through TestServer scripts. Each test opens its own
 * server in try-with-resources and runs script lines such as "join Name op" or "as Name /command".
 * It then checks the lines each player received, filtered through TestServer.to, together with
 * state read back from MuteData, JailData and the ban list. The steps inside one run call execute
 * in order, so later steps see what earlier ones changed, and repeated run calls on the same
 * server build on each other.
 */
package dev.ralvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class ModerationTest {
    /**
     * Expected reply for every refused /ban duration; the ban test counts exact copies of it among
     * the banner's lines.
     */
    private static final String INVALID = "chat: [RalveLix] Invalid duration. Use s, m, h or d. Exemple : 7d";

    /**
     * Looks a player up by name on the live server. The tests expect null once that player has
     * been disconnected, which is how kicks, bans and refused joins are checked.
     */
    private static ServerPlayer player(TestServer server, String name) {
        return server.server().m_6846_().m_11255_(name);
    }

    /**
     * Reads which block sits at a position, so jail cells can be compared before and after
     * release.
     */
    private static Block block(TestServer server, BlockPos pos) {
        return server.server().m_129783_().m_8055_(pos).m_60734_();
    }

    @Test
    void kickDisconnectsTheTargetWithTheBrandedReason() throws Exception {
        try (TestServer server = new TestServer()) {
            // Only the kicker joins with the op flag. The kicked player receives the branded
            // reason and the kicker receives a confirmation.
            List<String> out = server.run("join ModKicker op", "join ModKicked", "as ModKicker /kick ModKicked spamming chat");
            assertTrue(TestServer.to("ModKicked", out).contains("disconnected: RalveLix  You have been kicked  Reason : spamming chat"));
            assertTrue(TestServer.to("ModKicker", out).contains("chat: [RalveLix] Kicked ModKicked"));
            // A null lookup after the kick proves the connection was really dropped, not only
            // messaged.
            assertNull(player(server, "ModKicked"));
        }
    }

    @Test
    void banListsTheTargetForTheDurationAndRefusesTheRejoin() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModBanner op", "join ModBanned");
            UUID id = player(server, "ModBanned").m_20148_();
            // Taken before the ban so the expiry has a lower bound: a 90 s ban must end at least
            // 90 000 ms after this instant.
            long before = System.currentTimeMillis();
            // An unknown unit, a zero (or negative) value, a missing number and more than 365 days are refused.
            List<String> out = server.run("as ModBanner /ban ModBanned 7x x", "as ModBanner /ban ModBanned 0d x", "as ModBanner /ban ModBanned d x",
                    "as ModBanner /ban ModBanned 366d x", "as ModBanner /ban ModBanned 90s griefing");
            // The first four durations are invalid and the fifth, 90s, is accepted, so exactly
            // four refusals reach the banner.
            assertEquals(4, TestServer.to("ModBanner", out).stream().filter(INVALID::equals).count());
            // 90 seconds is shown as minutes and seconds: 90 = 1 × 60 + 30, hence "1m 30s".
            assertTrue(TestServer.to("ModBanned", out).contains("disconnected: RalveLix  You have been banned  Reason : griefing  Time : 1m 30s"));
            UserBanListEntry entry = server.server().m_6846_().m_11295_().get(id);
            long lasts = entry.expires().getTime() - before;
            // The 150 000 ms upper bound leaves a minute of slack for the time the script takes
            // between reading the clock and issuing the ban.
            assertTrue(lasts >= 90_000L && lasts < 150_000L, "ban lasts " + lasts);
            assertEquals("griefing", entry.reason());
            // Rejoining is refused with the stored reason, and the player stays offline
            // afterwards.
            assertTrue(TestServer.to("ModBanned", server.run("join ModBanned")).contains("chat: You are banned from this server. Reason: griefing"));
            assertNull(player(server, "ModBanned"));
        }
    }

    @Test
    void muteCancelsChatWithTheRemainingTimeUntilUnmutedOrExpired() throws Exception {
        try (TestServer server = new TestServer()) {
            // 5401 s is 1 × 3600 + 30 × 60 + 1, and the remaining-time text for it reads "1h 30m",
            // without the extra second.
            List<String> out = server.run("join ModMuter op", "join ModMuted", "as ModMuter /mute ModMuted 5401s spam", "chat ModMuted hello");
            assertTrue(TestServer.to("ModMuter", out).contains("chat: [RalveLix] Muted ModMuted for 5401s"));
            assertTrue(TestServer.to("ModMuted", out).contains("chat: [RalveLix] You are muted. Reason: spam (1h 30m remaining)"), out.toString());
            // The cancelled message must not be relayed to anyone, the muter included.
            assertFalse(out.stream().anyMatch(line -> line.contains("<ModMuted> hello")));
            // A second or less left still shows as one second.
            out = server.run("as ModMuter /mute ModMuted 1s r", "chat ModMuted hey");
            assertTrue(TestServer.to("ModMuted", out).contains("chat: [RalveLix] You are muted. Reason: r (1s remaining)"), out.toString());
            // The chat sent between the two unmutes goes through. The second /unmute finds no mute
            // and answers that the player is not muted.
            out = server.run("as ModMuter /unmute ModMuted", "chat ModMuted hi again", "as ModMuter /unmute ModMuted");
            assertTrue(TestServer.to("ModMuter", out).containsAll(List.of("chat: [RalveLix] Unmuted ModMuted",
                    "chat: <ModMuted> hi again", "chat: [RalveLix] ModMuted is not muted.")));
            MuteData mutes = MuteData.get(server.server().m_129783_());
            UUID id = player(server, "ModMuted").m_20148_();
            // A mute that ended a millisecond ago is written straight into MuteData, so expiry can
            // be tested without waiting. The next chat line is then delivered normally.
            mutes.mute(id, System.currentTimeMillis() - 1, "over");
            assertTrue(server.run("chat ModMuted free").contains("[ModMuter] chat: <ModMuted> free"));
            // The entry is gone after that chat, so an expired mute is dropped when it is met
            // rather than kept until an unmute.
            assertNull(mutes.get(id));
        }
    }

    @Test
    void jailCagesThePlayerAndUnjailPutsEverythingBack() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModWarden op", "join ModInmate");
            ServerPlayer inmate = player(server, "ModInmate");
            // The inmate is switched to creative first, so the test can see jail store that mode
            // and restore it on release.
            inmate.m_143403_(GameType.CREATIVE);
            // The jail command is run twice in a row; the second attempt is refused with "already
            // jailed".
            List<String> out = server.run("as ModWarden /jail ModInmate", "as ModWarden /jail ModInmate");
            assertTrue(TestServer.to("ModWarden", out).containsAll(List.of("chat: [RalveLix] Jailed ModInmate until released.",
                    "chat: [RalveLix] ModInmate is already jailed.")));
            JailData.JailRecord record = JailData.get(server.server()).get(inmate.m_20148_());
            BlockPos c = record.center();
            // The record holds 36 saved block entries for the cell, plus the mode string
            // "creative" captured before the switch.
            assertEquals(36, record.blocks().size());
            assertEquals("creative", record.gameMode());
            // The floor below the center is replaced. A wall block sits at offset (1, 1, -1) and
            // the roof at (0, 2, 0) uses the same block, while the center is left as air for the
            // player.
            assertEquals(Blocks.f_50075_, block(server, c.m_7918_(0, -1, 0)));
            assertEquals(Blocks.f_50183_, block(server, c.m_7918_(1, 1, -1)));
            assertEquals(Blocks.f_50183_, block(server, c.m_7918_(0, 2, 0)));
            assertEquals(Blocks.f_50016_, block(server, c));
            // The inmate is put into adventure mode and centered in the cell, with x equal to the
            // center's x plus 0.5.
            assertEquals(GameType.ADVENTURE, inmate.f_8941_.m_9290_());
            assertEquals(c.m_123341_() + 0.5, inmate.m_20185_());
            out = server.run("as ModWarden /unjail ModInmate");
            assertTrue(TestServer.to("ModInmate", out).contains("chat: [RalveLix] You have been released from jail."));
            // On release the saved blocks are written back: the floor returns to its earlier block
            // and the wall spot becomes air. The stored creative mode is restored and the record
            // is removed.
            assertEquals(Blocks.f_50069_, block(server, c.m_7918_(0, -1, 0)));
            assertEquals(Blocks.f_50016_, block(server, c.m_7918_(1, 1, -1)));
            assertEquals(GameType.CREATIVE, inmate.f_8941_.m_9290_());
            assertNull(JailData.get(server.server()).get(inmate.m_20148_()));
        }
    }

    @Test
    void jailDurationsSeparateCellsOfflineReleaseAndExpiry() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModJailer op", "join ModTimed", "join ModAway");
            player(server, "ModAway").m_143403_(GameType.CREATIVE);
            UUID timed = player(server, "ModTimed").m_20148_();
            UUID away = player(server, "ModAway").m_20148_();
            // ModAway is frozen before being jailed, so the check below shows that the jail
            // position wins over the freeze's held spot. The final tick gives the freeze a chance
            // to pull the player back.
            List<String> out = server.run("as ModJailer /freeze ModAway", "as ModJailer /jail ModTimed 365d", "as ModJailer /jail ModAway", "tick");
            JailData data = JailData.get(server.server());
            JailData.JailRecord record = data.get(timed);
            BlockPos first = record.center(), second = data.get(away).center();
            // The larger of the x and z distances between the two centers exceeds 3, so the two
            // cells do not overlap.
            assertTrue(Math.max(Math.abs(first.m_123341_() - second.m_123341_()), Math.abs(first.m_123343_() - second.m_123343_())) > 3);
            assertEquals(Blocks.f_50075_, block(server, second.m_7918_(0, -1, 0)));
            // A frozen player stays in their own cell, not where the freeze began.
            assertEquals(second.m_123341_() + 0.5, player(server, "ModAway").m_20185_());
            // A 365-day term is reported in days and hours, as "365d 0h".
            assertTrue(TestServer.to("ModJailer", out).contains("chat: [RalveLix] Jailed ModTimed for 365d 0h."));
            // ModAway is released while offline: the unjail succeeds and puts the cell blocks back
            // at once. The repeated unjail then finds no record.
            out = server.run("leave ModAway", "as ModJailer /unjail ModAway", "as ModJailer /unjail ModAway");
            assertTrue(TestServer.to("ModJailer", out).containsAll(List.of("chat: [RalveLix] Released ModAway from jail.",
                    "chat: [RalveLix] No active jail found for ModAway.")));
            assertEquals(Blocks.f_50069_, block(server, second.m_7918_(0, -1, 0)));
            // The stored creative mode is applied when the released player next joins; the record
            // was already removed at release.
            server.run("join ModAway");
            assertEquals(GameType.CREATIVE, player(server, "ModAway").f_8941_.m_9290_());
            assertNull(data.get(away));
            // ModTimed's record is rewritten with an end time 1 ms after the epoch, which makes it
            // long expired without waiting a year. All other fields are copied from the stored
            // record.
            data.put(new JailData.JailRecord(timed, record.name(), 1L, record.gameMode(), record.dimension(), first, record.blocks()));
            // Within 20 ticks the expiry check releases the player, clears the record, restores
            // survival mode and puts the floor back.
            out = server.run("tick 20");
            assertTrue(TestServer.to("ModTimed", out).contains("chat: [RalveLix] You have been released from jail."));
            assertNull(data.get(timed));
            assertEquals(GameType.SURVIVAL, player(server, "ModTimed").f_8941_.m_9290_());
            assertEquals(Blocks.f_50069_, block(server, first.m_7918_(0, -1, 0)));
        }
    }

    @Test
    void freezeHoldsThePlayerAndCancelsTheirActionsUntilLogout() throws Exception {
        try (TestServer server = new TestServer()) {
            // ModIce is given 2 stone so the later drop has something to throw. The zombie's id is
            // cut from its "spawned <uuid>" reply.
            server.run("join ModIcer op", "join ModIce", "hold ModIce minecraft:stone 2");
            String zombie = server.run("spawn minecraft:zombie 2 64 2").get(0).substring("spawned ".length());
            // After two freezes, the second of them refused, the op teleports ModIce away and a
            // tick passes. ModIce then tries to drop, break and attack. Meanwhile the op moves off
            // and breaks a block, which leaves an item on the ground, and 15 ticks pass.
            List<String> out = server.run("as ModIcer /freeze ModIce", "as ModIcer /freeze ModIce", "as ModIcer /tp ModIce 10 64 10", "tick",
                    "drop ModIce", "break ModIce 0 63 0", "attack ModIce " + zombie, "as ModIcer /tp 20 64 20", "break ModIcer 1 63 0", "tick 15");
            // The item in the world comes from the op's break; ModIce's drop produced no "dropped"
            // line.
            assertTrue(String.join("\n", server.run("entities")).contains("minecraft:item"));
            assertTrue(TestServer.to("ModIcer", out).containsAll(List.of("chat: [RalveLix] Froze ModIce", "chat: [RalveLix] ModIce is already frozen.")));
            ServerPlayer ice = player(server, "ModIce");
            // The frozen player is held where the freeze began, at x and z 0.5, despite the
            // teleport to 10, 10.
            assertEquals(0.5, ice.m_20185_());
            assertEquals(0.5, ice.m_20189_());
            assertFalse(out.stream().anyMatch(line -> line.startsWith("dropped")));
            // The block ModIce tried to break is still there and the zombie is at full health, so
            // both actions were cancelled.
            assertEquals(Blocks.f_50069_, block(server, new BlockPos(0, 63, 0)));
            LivingEntity target = (LivingEntity) server.server().m_129783_().m_8791_(UUID.fromString(zombie));
            assertEquals(target.m_21233_(), target.m_21223_());
            // Leaving ends the freeze: after rejoining, /unfreeze reports the player is not
            // frozen. One tick later the op's dropped item is gone from the world.
            out = server.run("leave ModIce", "join ModIce", "as ModIcer /unfreeze ModIce", "tick");
            assertTrue(TestServer.to("ModIcer", out).contains("chat: [RalveLix] ModIce is not frozen."));
            assertFalse(String.join("\n", server.run("entities")).contains("minecraft:item"));
            // Once the freeze is over, holding stone and dropping it works again.
            assertTrue(server.run("hold ModIce minecraft:stone", "drop ModIce").stream().anyMatch(line -> line.startsWith("dropped")));
        }
    }

    @Test
    void maintenanceTurnsAwayNonOpsWithTheReason() throws Exception {
        try (TestServer server = new TestServer()) {
            // While maintenance is on, ModStaff joins with op and gets in. ModVisitor, without op,
            // is disconnected with the given reason.
            List<String> out = server.run("join ModKeeper op", "as ModKeeper /maintenance Fixing the map", "join ModVisitor", "join ModStaff op");
            assertTrue(TestServer.to("ModVisitor", out).contains("disconnected: [RalveLix]  We apologize, the server is currently under maintenance.  Reason : Fixing the map"));
            assertNull(player(server, "ModVisitor"));
            assertTrue(player(server, "ModStaff") != null);
            // /unmaintenance lifts the lock, so the same visitor can now join.
            server.run("as ModKeeper /unmaintenance", "join ModVisitor");
            assertTrue(player(server, "ModVisitor") != null);
            // The mode can also be switched on through /ralvelix maintenance, and its new reason
            // is used for the next refusal.
            out = server.run("as ModKeeper /ralvelix maintenance Second try", "join ModLate");
            assertTrue(TestServer.to("ModLate", out).stream().anyMatch(line -> line.endsWith("Reason : Second try")));
            assertNull(player(server, "ModLate"));
        }
    }

    @Test
    void sudoRunsTheCommandAsTheTarget() throws Exception {
        try (TestServer server = new TestServer()) {
            // A "/" alone and a blank command are both refused, so the sudoer sees the "Specify a
            // command" reply exactly twice. The /fly run as ModPuppet enables ModPuppet's flight.
            List<String> out = server.run("join ModSudoer op", "join ModPuppet op", "as ModSudoer /sudo ModPuppet /fly",
                    "as ModSudoer /sudo ModPuppet /", "as ModSudoer /sudo ModPuppet    ");
            assertTrue(player(server, "ModPuppet").m_150110_().f_35936_);
            assertTrue(TestServer.to("ModPuppet", out).contains("chat: [RalveLix] Flight enabled"));
            assertTrue(TestServer.to("ModSudoer", out).contains("chat: [RalveLix] Executed command as ModPuppet"));
            assertEquals(2, TestServer.to("ModSudoer", out).stream().filter("chat: [RalveLix] Specify a command to run."::equals).count());
        }
    }

    @Test
    void infoAndBroadcastReachEveryPlayer() throws Exception {
        try (TestServer server = new TestServer()) {
            List<String> out = server.run("join ModHerald op", "join ModCrowd", "as ModHerald /info Restart soon", "as ModHerald /broadcast Event now");
            // Both the sender and the other player must get each message, so the sender is not
            // left out of their own announcement.
            for (String name : List.of("ModHerald", "ModCrowd")) {
                List<String> got = TestServer.to(name, out);
                // The broadcast title is located by position. The two lines before it must be the
                // timing packet (fade in 10, stay 70, fade out 20) and an empty subtitle, in that
                // order.
                int title = got.indexOf("title: Event now");
                assertTrue(got.contains("chat: [RalveLix] Restart soon"));
                assertEquals(List.of("ClientboundSetTitlesAnimationPacket[fadeIn=10, stay=70, fadeOut=20]", "subtitle: "), got.subList(title - 2, title));
            }
        }
    }

    @Test
    void mailReachesOnlineAndOfflinePlayersAndReadingEmptiesTheBox() throws Exception {
        try (TestServer server = new TestServer()) {
            // The second note is addressed in lower case after ModReader has left, so offline
            // delivery must match the name regardless of case. ModNobody never joined and is
            // refused.
            List<String> out = server.run("join ModPost op", "join ModReader op", "as ModPost /mail send ModReader first note", "leave ModReader",
                    "as ModPost /mail send modreader second note", "as ModPost /mail send ModNobody hi");
            assertTrue(TestServer.to("ModReader", out).contains("chat: [RalveLix] You have new mail. Use /mail read."));
            assertTrue(TestServer.to("ModPost", out).contains("chat: [RalveLix] No known player named ModNobody."));
            // ModReader rejoins and reads mail twice. The first read lists both notes in sending
            // order and empties the box, so the second read finds nothing. Only branded lines are
            // kept, which drops the other join output.
            out = TestServer.to("ModReader", server.run("join ModReader op", "as ModReader /mail read", "as ModReader /mail read"));
            assertEquals(List.of("chat: [RalveLix] You have 2 message(s):", "chat: [RalveLix] From ModPost: first note",
                    "chat: [RalveLix] From ModPost: second note", "chat: [RalveLix] You have no mail."),
                    out.stream().filter(line -> line.startsWith("chat: [RalveLix]")).toList());
        }
    }

    @Test
    void renameAndLoreChangeTheHeldItem() throws Exception {
        try (TestServer server = new TestServer()) {
            // /rename and /lore are tried first with nothing held and refused; after stone is
            // held, both are applied to it.
            List<String> out = server.run("join ModSmith op", "as ModSmith /rename Blade", "as ModSmith /lore old", "hold ModSmith minecraft:stone",
                    "as ModSmith /rename Shiny Rock", "as ModSmith /lore Found in a cave");
            assertTrue(TestServer.to("ModSmith", out).containsAll(List.of("chat: [RalveLix] Hold an item to rename it.",
                    "chat: [RalveLix] Hold an item to edit its lore.")));
            var held = player(server, "ModSmith").m_21205_();
            assertEquals("Shiny Rock", held.m_41786_().getString());
            // The lore is read back from the held stack's display tag, and its first entry must
            // contain the typed text.
            assertTrue(held.m_41783_().m_128469_("display").m_128437_("Lore", 8).m_128778_(0).contains("Found in a cave"));
            // "clear" removes the Lore entry from the display tag while the renamed stack keeps
            // its other data.
            server.run("as ModSmith /lore clear");
            assertFalse(held.m_41783_().m_128469_("display").m_128441_("Lore"));
            // Clearing the lore of a plain item leaves no empty tag, so it still stacks with its kind.
            server.run("hold ModSmith minecraft:stone", "as ModSmith /lore clear");
            assertNull(player(server, "ModSmith").m_21205_().m_41783_());
        }
    }

    @Test
    void flyTogglesFlightAndSendsTheAbilities() throws Exception {
        try (TestServer server = new TestServer()) {
            // The abilities packet reports mayfly true with flying still false, so enabling flight
            // does not lift the player off the ground.
            List<String> out = TestServer.to("ModPilot", server.run("join ModPilot op", "as ModPilot /fly"));
            assertTrue(out.containsAll(List.of("ClientboundPlayerAbilitiesPacket[mayfly=true, flying=false]", "chat: [RalveLix] Flight enabled")));
            out = TestServer.to("ModPilot", server.run("as ModPilot /fly"));
            assertTrue(out.contains("ClientboundPlayerAbilitiesPacket[mayfly=false, flying=false]"));
            assertFalse(player(server, "ModPilot").m_150110_().f_35936_);
        }
    }

    @Test
    void invseeTakesItemsFromTheTargetsLiveInventory() throws Exception {
        try (TestServer server = new TestServer()) {
            // The target's 5 stone sit in its first inventory slot, which the view shows at menu
            // slot 27.
            List<String> out = server.run("join ModPeeker op", "join ModPocket", "hold ModPocket minecraft:stone 5", "as ModPeeker /invsee ModPocket");
            assertTrue(TestServer.to("ModPeeker", out).contains("menu \"Inventory: ModPocket\" [27=Stone]"));
            // Clicking slot 27 takes the stack from the target's live inventory onto the viewer's
            // cursor. The target's slot becomes empty and the cursor holds 5.
            server.run("click ModPeeker 27");
            assertTrue(player(server, "ModPocket").m_150109_().m_8020_(0).m_41619_());
            assertEquals(5, player(server, "ModPeeker").f_36096_.m_142621_().m_41613_());
            // An item put in a filler slot is handed back to the viewer when the view closes.
            server.run("click ModPeeker 45", "as ModPeeker /invsee ModPocket");
            assertEquals(5, player(server, "ModPeeker").m_150109_().m_8020_(0).m_41613_());
        }
    }

    @Test
    void trackGlowsTheTargetForTheViewerOnly() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModSeeker op", "join ModHider", "join ModOther");
            // The glow line names the target's entity id and is compared as a literal string.
            int id = player(server, "ModHider").m_19879_();
            String glow = "entitydata " + id + " [64]";
            List<String> out = server.run("as ModSeeker /track ModSeeker", "as ModSeeker /track ModHider");
            // Tracking oneself is refused. Tracking another player sends the glow metadata only to
            // the seeker, so no line sent to any other player mentions entitydata.
            assertTrue(TestServer.to("ModSeeker", out).containsAll(List.of("chat: [RalveLix] You cannot track yourself.", glow, "chat: [RalveLix] Now tracking ModHider")));
            assertFalse(out.stream().anyMatch(line -> line.contains("entitydata") && !line.startsWith("[ModSeeker]")));
            // Within 30 ticks the glow is sent again, so the effect is kept up rather than set
            // only once.
            assertTrue(TestServer.to("ModSeeker", server.run("tick 30")).contains(glow));
            // Running /track on the same target again switches tracking off. The seeker gets the
            // cleared metadata line and no fresh glow during the next 30 ticks.
            out = TestServer.to("ModSeeker", server.run("as ModSeeker /track ModHider", "tick 30"));
            assertTrue(out.contains("chat: [RalveLix] Tracking disabled for ModHider"));
            assertTrue(out.contains(glow.replace("[64]", "[0]")));
            assertFalse(out.contains(glow));
        }
    }

    @Test
    void tpMovesPlayersInEveryForm() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModPorter op", "join ModRider", "join ModGoal");
            ServerPlayer porter = player(server, "ModPorter"), rider = player(server, "ModRider"), goal = player(server, "ModGoal");
            // The four forms covered are: self to coordinates, another player to coordinates, one
            // player to another, and self to a player.
            List<String> out = TestServer.to("ModPorter", server.run("as ModPorter /tp 5 70 5", "as ModPorter /tp ModRider 10 64 -3",
                    "as ModPorter /tp ModGoal ModRider", "as ModPorter /tp ModGoal"));
            assertEquals(List.of("chat: [RalveLix] Teleported to coordinates.", "chat: [RalveLix] Teleported ModRider to coordinates.",
                    "chat: [RalveLix] Teleported ModGoal to ModRider.", "chat: [RalveLix] Teleported to ModGoal."),
                    out.stream().filter(line -> line.startsWith("chat:")).toList());
            // ModRider ends at 10, -3 and ModGoal is sent to ModRider there. The porter then goes
            // to ModGoal, so all three share the same x and z.
            assertEquals(List.of(10.0, -3.0, 10.0, -3.0, 10.0, -3.0), List.of(rider.m_20185_(), rider.m_20189_(),
                    goal.m_20185_(), goal.m_20189_(), porter.m_20185_(), porter.m_20189_()));
            server.run("as ModPorter /tp ModRider 1 64 1");
            // "all <player>" moves every online player to ModRider, three counting ModRider
            // itself, so everyone ends at x 1.0.
            out = TestServer.to("ModPorter", server.run("as ModPorter /tp all ModRider"));
            assertTrue(out.contains("chat: [RalveLix] Teleported 3 players to ModRider."));
            assertEquals(List.of(1.0, 1.0, 1.0), List.of(goal.m_20185_(), porter.m_20185_(), rider.m_20185_()));
            // "all" with no target gathers the others at the sender, who was moved to 7, 64, 7
            // first.
            server.run("as ModPorter /tp 7 64 7", "as ModPorter /tp all");
            assertEquals(List.of(7.0, 7.0), List.of(goal.m_20185_(), rider.m_20185_()));
        }
    }

    @Test
    void vanishHidesThePlayerTheirJoinAndTheirBlockSounds() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModGhost op", "join ModWatcher");
            ServerPlayer ghost = player(server, "ModGhost");
            // Vanishing sends the watcher a player-info removal and an entity removal for the
            // ghost. It also sends a display name marked "(Vanished)" and a fake leave message.
            List<String> out = server.run("as ModGhost /vanish true");
            assertTrue(TestServer.to("ModWatcher", out).containsAll(List.of("ClientboundPlayerInfoRemovePacket[profileIds=[" + ghost.m_20148_() + "]]",
                    "ClientboundRemoveEntitiesPacket[" + ghost.m_19879_() + "]", "playerinfo [UPDATE_DISPLAY_NAME] [ModGhost \"ModGhost (Vanished)\"]",
                    "chat: ModGhost left the game")));
            // Both players break stone, but the watcher hears only one stone-break sound, because
            // the ghost's break is silent to others.
            out = server.run("break ModGhost 0 63 0", "break ModWatcher 4 63 4");
            assertEquals(1, TestServer.to("ModWatcher", out).stream().filter(line -> line.startsWith("sound minecraft:block.stone.break")).count());
            // While vanished, leaving and rejoining broadcast neither a join nor a leave message.
            out = TestServer.to("ModWatcher", server.run("leave ModGhost", "join ModGhost op"));
            assertFalse(out.contains("chat: ModGhost joined the game") || out.contains("chat: ModGhost left the game"));
            // /vanish with no argument turns vanish off. The watcher gets a join message, the
            // player entity is added again and the display name returns to plain.
            out = TestServer.to("ModWatcher", server.run("as ModGhost /vanish"));
            assertTrue(out.contains("chat: ModGhost joined the game"));
            assertTrue(out.stream().anyMatch(line -> line.startsWith("ClientboundAddPlayerPacket[")));
            assertTrue(out.contains("playerinfo [UPDATE_DISPLAY_NAME] [ModGhost \"ModGhost\"]"));
        }
    }
}
