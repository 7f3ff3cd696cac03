/*
 * Tests drive a TestServer with text lines such as join, tick, spawn, attack and "as NAME
 * /command", then check either the printed lines, filtered to one player through TestServer.to, or
 * the state held by PlaytimeData, SpawnProtectionData and TimerData. Tests that check persistence
 * close one server and open another on the same world directory. Timer tests mix real sleeps with
 * tick lines, because the countdown moves with wall-clock time while bars and expiry are only
 * handled on ticks. The private helpers read loaded entities, item lifespans and inventory counts
 * straight from the running server.
 */
package dev.ralvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import org.junit.jupiter.api.Test;

/** Drop lifespans, playtime leaderboard, spawn protection, timers, pinatas, command sounds and permission nodes. */
class WorldFeaturesTest {
    /**
     * Messages from the mod reach a player as "chat: " plus the "[RalveLix] " tag, so assertions
     * on TestServer.to output compare against OK plus the message text.
     */
    private static final String OK = "chat: [RalveLix] ";
    /**
     * A sender who fails a node's requirement gets the same text as for a mistyped command,
     * because the dispatcher skips nodes the source cannot use and the input is then left
     * unparsed.
     */
    private static final String DENIED = "chat: Unknown or incomplete command";

    private static ServerPlayer player(TestServer server, String name) {
        return server.server().m_6846_().m_11255_(name);
    }

    private static <T> List<T> entities(ServerLevel level, Class<T> type) {
        return StreamSupport.stream(level.m_8583_().spliterator(), false).filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Keys each loaded item entity by the drop type stored in its persistent data and maps it to
     * its lifespan in ticks; Collectors.toMap throws IllegalStateException on a repeated key, so
     * each caller must have at most one loaded item per drop type.
     */
    private static Map<String, Integer> lifespans(TestServer server) {
        return entities(server.server().m_129783_(), ItemEntity.class).stream().collect(Collectors.toMap(
                item -> item.getPersistentData().m_128461_("playerdroplifespan_drop_type"), item -> item.lifespan));
    }

    /**
     * The id follows the 8-character "spawned " prefix; orElseThrow fails the test if the spawn
     * printed no such line.
     */
    private static String spawned(List<String> output) {
        return output.stream().filter(line -> line.startsWith("spawned ")).findFirst().orElseThrow().substring(8);
    }

    /**
     * Adds up the counts of every stack in f_35974_ that holds the given item, so stacks split
     * across slots are summed.
     */
    private static int count(ServerPlayer player, net.minecraft.world.item.Item item) {
        return player.m_150109_().f_35974_.stream().filter(stack -> stack.m_41720_() == item).mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void dropLifespansFollowTheDropTypeAndSetUpdatesLoadedItemsAndIsReadBackAfterARestart() throws Exception {
        Path world;
        try (TestServer server = new TestServer()) {
            world = server.world;
            // Makes one drop of each type: the thrown stack, the item from the broken block and,
            // after the loop below, the zombie's loot.
            server.run("join ModDrop op", "hold ModDrop minecraft:stone 2", "drop ModDrop", "break ModDrop 3 63 3");
            String zombie = spawned(server.run("spawn minecraft:zombie 8 64 8"));
            // Each attack comes after 11 ticks so the zombie's hurt cooldown has passed and the
            // hit deals damage; 20 such hits are enough to kill it.
            for (int hit = 0; hit < 20; hit++) {
                server.run("tick 11", "attack ModDrop " + zombie);
            }
            // Lifespans are in ticks at 20 per second: 2400 is the 120 s player default and 6000
            // the 300 s default for mobs and natural drops.
            assertEquals(Map.of("players", 2400, "mobs", 6000, "natural", 6000), lifespans(server));
            List<String> set = TestServer.to("ModDrop", server.run("as ModDrop /droplifespan set mobs 30"));
            assertTrue(set.contains(OK + "Set mobs drop lifespan to 30 seconds. The change also applies to currently loaded drops."));
            // Setting mobs to 30 s gives 30 × 20 = 600 ticks, applied to the zombie drop that is
            // already loaded; the other two types keep their values.
            assertEquals(Map.of("players", 2400, "mobs", 600, "natural", 6000), lifespans(server));
            assertTrue(TestServer.to("ModDrop", server.run("as ModDrop /droplifespan")).contains(OK + "Available commands:"));
        }
        // Running a server on a different fresh world in between means the run below can only find
        // 30 seconds by reading the first world's saved files.
        new TestServer().close();
        try (TestServer server = new TestServer(world)) {
            // /playerdroplifespan reads the same settings as /droplifespan; the reply lists
            // natural, mobs, then players.
            List<String> get = TestServer.to("ModDrop", server.run("join ModDrop op", "as ModDrop /playerdroplifespan get"));
            assertEquals(List.of(OK + "natural: 300 seconds", OK + "mobs: 30 seconds", OK + "players: 120 seconds"),
                    get.stream().filter(line -> line.startsWith(OK)).toList());
            // Items reloaded with the world keep the lifespans they had when saved, including the
            // 600 ticks set above.
            assertEquals(Map.of("players", 2400, "mobs", 600, "natural", 6000), lifespans(server));
        }
    }

    @Test
    void dropLifespanSetRejectsOutOfRangeSecondsUnknownTypesAndNonOps() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModDropLimit op", "join ModDropUser");
            // Each pair holds the arguments and the expected error: seconds must lie in 1..86400,
            // and "wood" matches no drop type literal, so parsing stops there.
            for (String[] bad : new String[][]{{"natural 0", "Integer must not be less than 1, found 0"},
                    {"natural 86401", "Integer must not be more than 86400, found 86401"}, {"wood 5", "Unknown or incomplete command"}}) {
                List<String> out = server.run("as ModDropLimit /droplifespan set " + bad[0]);
                assertTrue(out.contains("[ModDropLimit] chat: " + bad[1]), out.toString());
                // No "Set " reply means a rejected value changed nothing.
                assertFalse(out.stream().anyMatch(line -> line.contains("Set ")));
            }
            assertTrue(TestServer.to("ModDropUser", server.run("as ModDropUser /droplifespan set natural 9")).contains(DENIED));
            assertTrue(server.run("as ModDropLimit /droplifespan set natural 86400").contains("[ModDropLimit] " + OK
                    + "Set natural drop lifespan to 86400 seconds. The change also applies to currently loaded drops."));
            // The accepted value is written to the server config TOML under the world directory,
            // in seconds, not ticks.
            assertTrue(Files.readString(server.world.resolve("serverconfig/playerdroplifespan-server.toml")).contains("naturalDropDespawnSeconds = 86400"));
        }
    }

    @Test
    void playtimeCountsServerTicksPerOnlinePlayerRecordsLogoutSurvivesRestartAndSeedsFromTheVanillaStat() throws Exception {
        Path world;
        try (TestServer server = new TestServer()) {
            world = server.world;
            assertTrue(server.run("leaderboard").contains("[Server] [RalveLix] No playtime records yet."));
            // ModTime is online for all 25 + 5 = 30 ticks, ModTimeB only for the last 5, which
            // shows ticks are counted per online player.
            server.run("join ModTime", "tick 25", "join ModTimeB", "tick 5", "leave ModTimeB");
            PlaytimeData data = PlaytimeData.get(server.server());
            assertEquals(30, data.findByName("ModTime").ticks());
            assertEquals(5, data.findByName("ModTimeB").ticks());
            // A lastSeen of 0 marks a player still online; leaving records a positive value.
            assertEquals(0, data.findByName("ModTime").lastSeen());
            assertTrue(data.findByName("ModTimeB").lastSeen() > 0);
            // Both totals are well under a minute (1200 ticks), so each shows 0m; the order still
            // follows raw ticks.
            assertTrue(TestServer.to("ModTime", server.run("as ModTime /leaderboard")).containsAll(List.of(
                    OK + "Global playtime leaderboard — page 1/1", OK + "1. ModTime — 0m", OK + "2. ModTimeB — 0m")));
        }
        try (TestServer server = new TestServer(world)) {
            assertEquals(30, PlaytimeData.get(server.server()).findByName("ModTime").ticks());
            // A console lookup by exact name also works for a player who is offline after the
            // restart.
            assertTrue(server.run("leaderboard ModTimeB").contains("[Server] [RalveLix] Playtime for ModTimeB: 0m"));
        }
        // With the mod's own playtime file deleted, ModTime's 30 ticks on joining can only come
        // from what else the world saved for that player.
        Files.delete(world.resolve("data/ralvelix_playtime.dat"));
        try (TestServer server = new TestServer(world)) {
            server.run("join ModTime");
            assertEquals(30, PlaytimeData.get(server.server()).findByName("ModTime").ticks());
        }
    }

    @Test
    void leaderboardRanksByTicksPagesByTenWithRunCommandButtonsAndLooksUpNamesAndPrefixes() throws Exception {
        try (TestServer server = new TestServer()) {
            // 1200 ticks is exactly 60 s, shown as 1m.
            server.run("join ModLbLead", "tick 1200");
            // ModLbA to ModLbJ join one after another, and each tick line counts for everyone
            // online, so earlier joiners gather more: ModLbA gets 10 + 9 + … + 1 = 55 ticks and
            // ModLbJ only 1; with ModLbLead at 1255 that gives eleven ranked players.
            for (int i = 0; i < 10; i++) {
                server.run("join ModLb" + (char) ('A' + i), "tick " + (10 - i));
            }
            List<Component> page1 = new ArrayList<>();
            // A console source at level 4 whose output collects each Component into page1, so
            // click events can be checked, which the plain text from server.run would not show.
            CommandSourceStack console = new CommandSourceStack(page1::add, null, new Vec3(0, 64, 0), server.server().m_129783_(), 4, "ModLbConsole", server.server());
            server.server().m_129892_().m_230957_(console, "/leaderboard");
            List<String> lines = page1.stream().map(Component::getString).toList();
            assertEquals("[RalveLix] Global playtime leaderboard — page 1/2", lines.get(0));
            assertEquals("[RalveLix] 1. ModLbLead — 1m", lines.get(1));
            assertEquals("[RalveLix] 2. ModLbA — 0m", lines.get(2));
            assertEquals("[RalveLix] 10. ModLbI — 0m", lines.get(10));
            assertEquals("[RalveLix] [Next »]", lines.get(11));
            // Serialising the button to JSON exposes its click event, which must run "/leaderboard
            // 2".
            String next = Component.Serializer.m_130703_(page1.get(11));
            assertTrue(next.contains("\"action\":\"run_command\"") && next.contains("\"value\":\"/leaderboard 2\""), next);
            List<String> page2 = server.run("leaderboard 2");
            // Page 2 holds the eleventh player and a previous button padded with trailing spaces.
            assertTrue(page2.containsAll(List.of("[Server] [RalveLix] 11. ModLbJ — 0m", "[Server] [RalveLix] [« Previous]     ")));
            assertTrue(server.run("leaderboard 3").contains("[Server] [RalveLix] Page must be between 1 and 2."));
            // Pages 0 and 3 both fall outside 1..2 and get the same range message.
            assertTrue(server.run("leaderboard 0").contains("[Server] [RalveLix] Page must be between 1 and 2."));
            // "modlbl" matches case-insensitively as a prefix; only ModLbLead starts with it,
            // since the other names end in A to J.
            assertTrue(server.run("leaderboard modlbl").contains("[Server] [RalveLix] Playtime for ModLbLead: 1m"));
            assertTrue(server.run("leaderboard ModLbZ").contains("[Server] [RalveLix] No playtime data found for ModLbZ."));
        }
    }

    @Test
    void spawnProtectCancelsNaturalSpawnsOfItsTypeInsideTheRegionAndListsAndRemovesRegions() throws Exception {
        try (TestServer server = new TestServer()) {
            // Corners may be given in any order; the list below shows them stored as min 0 60 0
            // and max 10 70 10.
            List<String> add = TestServer.to("ModSpawn", server.run("join ModSpawn op", "as ModSpawn /spawnprotect 10 70 10 0 60 0 hostile"));
            assertTrue(add.contains(OK + "Spawn protection region #1 added in minecraft:overworld for hostile mobs."));
            // A zombie at 5 64 5 is hostile and inside; a pig is passive; a zombie at x 15 is
            // outside the x range 0..10.
            assertTrue(server.run("spawn minecraft:zombie 5 64 5").contains("spawn cancelled"));
            assertFalse(server.run("spawn minecraft:pig 5 64 5").contains("spawn cancelled"));
            assertFalse(server.run("spawn minecraft:zombie 15 64 5").contains("spawn cancelled"));
            assertTrue(TestServer.to("ModSpawn", server.run("as ModSpawn /spawnprotect list")).containsAll(List.of(
                    OK + "Spawn protection regions: 1", OK + "#1 hostile in minecraft:overworld [0 60 0 → 10 70 10]")));
            assertTrue(TestServer.to("ModSpawn", server.run("as ModSpawn /spawnprotect remove 1")).contains(OK + "Spawn protection region #1 removed."));
            assertFalse(server.run("spawn minecraft:zombie 5 64 5").contains("spawn cancelled"));
            assertTrue(TestServer.to("ModSpawn", server.run("as ModSpawn /spawnprotect remove 1")).contains(OK + "No spawn protection region with ID #1."));
            // An unknown mob class is rejected with a hint, so the only region ever added is the
            // one removed above.
            assertTrue(TestServer.to("ModSpawn", server.run("as ModSpawn /spawnprotect 0 0 0 1 1 1 undead")).contains(OK + "Choose hostile, passive, or both."));
            assertEquals(0, SpawnProtectionData.get(server.server()).regions().size());
        }
    }

    @Test
    void spawnProtectAliasesBlockEdgesDimensionAndRisingIdsAfterRestart() throws Exception {
        Path world;
        try (TestServer server = new TestServer()) {
            world = server.world;
            // "Non-Hostile" is taken as passive (the list below shows #1 passive) and "all" as
            // both, which is why region #2 cancels pig and zombie alike.
            server.run("join ModSpawnRule op", "as ModSpawnRule /spawnprotect 0 60 0 0 60 0 Non-Hostile", "as ModSpawnRule /spawnprotect 20 60 0 20 60 0 all");
            // A one-block region from 0 to 0 covers x in [0, 1): 0.99 is inside, while 1 and -0.01
            // are outside.
            assertTrue(server.run("spawn minecraft:pig 0.99 60 0.5").contains("spawn cancelled"));
            assertFalse(server.run("spawn minecraft:zombie 0.99 60 0.5").contains("spawn cancelled"));
            assertFalse(server.run("spawn minecraft:pig 1 60 0.5").contains("spawn cancelled"));
            assertFalse(server.run("spawn minecraft:pig -0.01 60 0.5").contains("spawn cancelled"));
            assertTrue(server.run("spawn minecraft:pig 20.5 60.5 0.5").contains("spawn cancelled"));
            assertTrue(server.run("spawn minecraft:zombie 20.5 60.5 0.5").contains("spawn cancelled"));
            // A pig built in the nether at region #1's coordinates is posted straight to the event
            // bus, since the spawn line only works in the overworld; it is not cancelled because
            // regions are bound to their dimension.
            ServerLevel nether = server.server().m_129880_(Level.f_46429_);
            Mob netherPig = (Mob) BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("minecraft", "pig")).m_20615_(nether);
            netherPig.m_7678_(0.5, 60, 0.5, 0, 0);
            MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(netherPig, nether);
            MinecraftForge.EVENT_BUS.post(event);
            assertFalse(event.isSpawnCancelled());
        }
        try (TestServer server = new TestServer(world)) {
            // After a restart and the removal of #2, the next region still gets #3: ids keep
            // rising and are not reused.
            server.run("join ModSpawnRule op", "as ModSpawnRule /spawnprotect remove 2");
            assertTrue(TestServer.to("ModSpawnRule", server.run("as ModSpawnRule /spawnprotect 0 0 0 1 1 1 both"))
                    .contains(OK + "Spawn protection region #3 added in minecraft:overworld for both mobs."));
            assertTrue(TestServer.to("ModSpawnRule", server.run("as ModSpawnRule /spawnprotect list")).contains(OK + "#1 passive in minecraft:overworld [0 60 0 → 0 60 0]"));
        }
    }

    /**
     * Keeps only the boss bar lines one player received, with the name prefix removed.
     */
    private static List<String> bars(String name, List<String> output) {
        return TestServer.to(name, output).stream().filter(line -> line.startsWith("bossbar ")).toList();
    }

    @Test
    void timerShowsAFallingPurpleBarToPlayersInRadiusAndDimensionAndStopsInAnyCase() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModTimer op", "join ModTimerNear", "join ModTimerFar", "join ModTimerNether");
            // ModTimerFar is moved to x 100, outside the 20-block radius, and ModTimerNether to
            // the nether, so neither should see the new bar.
            player(server, "ModTimerFar").m_8999_(server.server().m_129783_(), 100, 64, 0, 0, 0);
            player(server, "ModTimerNether").m_8999_(server.server().m_129880_(Level.f_46429_), 0.5, 64, 0.5, 0, 0);
            List<String> out = server.run("as ModTimer /timer create Raid 60 20");
            assertTrue(bars("ModTimerNear", out).get(0).startsWith("bossbar add purple progress: Raid · 01:00 "));
            assertEquals(1, bars("ModTimer", out).size());
            assertTrue(bars("ModTimerFar", out).isEmpty() && bars("ModTimerNether", out).isEmpty());
            // The remaining time follows the clock: after a real 1.1 s pause and only ten ticks
            // the bar reads 00:59.
            Thread.sleep(1100);
            // ModTimerFar moves inside the radius (x 5) and ModTimerNear moves out of it (z 21),
            // so the next sweep must add one and remove the other.
            player(server, "ModTimerFar").m_8999_(server.server().m_129783_(), 5, 64, 0, 0, 0);
            player(server, "ModTimerNear").m_8999_(server.server().m_129783_(), 0, 64, 21, 0, 0);
            out = server.run("tick 10");
            assertTrue(bars("ModTimer", out).get(0).startsWith("bossbar update_name: Raid · 00:59 "));
            // The creator's second bar line is the progress update, whose value is the last
            // space-separated token; with 59 of 60 s left it falls below 0.99.
            assertTrue(Float.parseFloat(bars("ModTimer", out).get(1).replaceAll(".* ", "")) < 0.99F);
            assertTrue(bars("ModTimerFar", out).get(0).startsWith("bossbar add purple progress: Raid · 00:59 "));
            assertTrue(bars("ModTimerNear", out).get(2).startsWith("bossbar remove: "));
            assertTrue(TestServer.to("ModTimer", server.run("as ModTimer /timer list"))
                    .contains(OK + "Raid — 00:59 remaining, radius 20 blocks, minecraft:overworld"));
            // Stopping matches the name regardless of case, and the reply echoes the name as
            // typed.
            out = server.run("as ModTimer /timer stop RAID");
            assertTrue(TestServer.to("ModTimer", out).contains(OK + "Timer 'RAID' stopped."));
            // ModTimerFar, who was shown the bar after moving in, gets it removed on stop.
            assertTrue(bars("ModTimerFar", out).get(0).startsWith("bossbar remove: "));
            assertTrue(TestServer.to("ModTimer", server.run("as ModTimer /timer stop Raid")).contains(OK + "No running timer named 'Raid'."));
        }
    }

    @Test
    void timerRunsOutOnTheTenTickSweepAndANewTimerOfTheSameNameReplacesTheOld() throws Exception {
        try (TestServer server = new TestServer()) {
            // "start" acts like "create": a 1 s timer named "arena" with a 5-block radius.
            server.run("join ModTimerEnd op", "as ModTimerEnd /timer start arena 1 5");
            List<String> out = server.run("as ModTimerEnd /timer create Arena 1 5");
            // Creating "Arena" removes the bar of "arena", so names match regardless of case and a
            // new timer replaces the old one.
            assertTrue(bars("ModTimerEnd", out).get(0).startsWith("bossbar remove: arena · 00:01 "));
            assertEquals(1, TimerData.get(server.server()).all().size());
            Thread.sleep(1100);
            // Nine ticks after the timer has run out bring no bar change, and the list still shows
            // it at 00:00, because expiry is only handled on the tenth tick.
            assertTrue(bars("ModTimerEnd", server.run("tick 9")).isEmpty());
            assertTrue(TestServer.to("ModTimerEnd", server.run("as ModTimerEnd /timer list")).contains(OK + "Arena — 00:00 remaining, radius 5 blocks, minecraft:overworld"));
            // The tenth tick removes the bar, still named with its last shown time, 00:01.
            assertTrue(bars("ModTimerEnd", server.run("tick 1")).get(0).startsWith("bossbar remove: Arena · 00:01 "));
            assertTrue(TimerData.get(server.server()).all().isEmpty());
        }
    }

    @Test
    void pinataSpawnsAheadGivesARewardPerPunchAndDiesWithOneFireworkAndNoDrops() throws Exception {
        try (TestServer server = new TestServer()) {
            List<String> out = server.run("join ModPinata op", "as ModPinata /pinata minecraft:pig 2 minecraft:diamond");
            assertTrue(TestServer.to("ModPinata", out).contains(OK + "Pinata created: minecraft:pig | 2 punches | Diamond per punch."));
            Mob pig = entities(server.server().m_129783_(), Mob.class).get(0);
            // The pig stands at 0.5 64 2.5 and its name shows the punches left.
            assertEquals(List.of(0.5, 64.0, 2.5, "2 hits"), List.of(pig.m_20185_(), pig.m_20186_(), pig.m_20189_(), pig.m_7755_().getString()));
            server.run("attack ModPinata " + pig.m_20148_());
            // One punch leaves "1 hit", in the singular.
            assertEquals("1 hit", pig.m_7755_().getString());
            // A second punch within the hurt cooldown deals no damage and so gives nothing and counts nothing.
            server.run("attack ModPinata " + pig.m_20148_());
            assertEquals(List.of("1 hit", 1), List.of(pig.m_7755_().getString(), count(player(server, "ModPinata"), Items.f_42415_)));
            // After 11 ticks the cooldown has passed, so this punch counts and is the last of two.
            server.run("tick 11", "attack ModPinata " + pig.m_20148_());
            assertTrue(pig.m_213877_());
            assertEquals(2, count(player(server, "ModPinata"), Items.f_42415_));
            // The finished pinata leaves no item entities, only the rewards in the inventory and
            // one firework rocket.
            assertEquals(List.of(), entities(server.server().m_129783_(), ItemEntity.class));
            assertEquals(1, entities(server.server().m_129783_(), FireworkRocketEntity.class).size());
        }
    }

    @Test
    void pinataRefusesAFullInventoryFleesWithAiAndRejectsUnknownAndNonMobEntities() throws Exception {
        try (TestServer server = new TestServer()) {
            // "zombie" without a namespace is accepted; the trailing true gives the pinata AI, so
            // it moves off instead of standing still.
            server.run("join ModPinataRule op", "as ModPinataRule /pinata zombie 3 minecraft:diamond true");
            Mob zombie = entities(server.server().m_129783_(), Mob.class).get(0);
            ServerPlayer player = player(server, "ModPinataRule");
            server.run("tick 20");
            // After 20 ticks m_20280_ between zombie and player must exceed 9.
            assertTrue(zombie.m_20280_(player) > 9, "fled to " + zombie.m_20182_());
            // Filling all 36 slots with full stacks of f_42516_ leaves no room for a reward, so
            // the punch is refused and the name stays at "3 hits".
            for (int slot = 0; slot < 36; slot++) {
                player.m_150109_().m_6836_(slot, new ItemStack(Items.f_42516_, 64));
            }
            assertTrue(TestServer.to("ModPinataRule", server.run("attack ModPinataRule " + zombie.m_20148_()))
                    .contains(OK + "Your inventory is full; the pinata did not take a hit."));
            assertEquals("3 hits", zombie.m_7755_().getString());
            assertTrue(TestServer.to("ModPinataRule", server.run("as ModPinataRule /pinata unicorn 2 minecraft:diamond"))
                    .contains(OK + "Unknown mob. Use an entity ID such as minecraft:zombie."));
            assertTrue(TestServer.to("ModPinataRule", server.run("as ModPinataRule /pinata item 2 minecraft:diamond"))
                    .contains(OK + "That entity is not a mob and cannot be used as a pinata."));
            // Neither rejected command spawned anything: the level still holds only the two
            // entities from before.
            assertEquals(2, StreamSupport.stream(server.server().m_129783_().m_8583_().spliterator(), false).count());
        }
    }

    @Test
    void commandSoundReachesOnlyThePlayerWhoPassesTheNodeOfAListedCommand() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModSound op", "join ModSoundUser");
            String pling = "sound minecraft:block.note_block.pling";
            // /leaderboard and the namespaced, mixed-case /RalveLix:AFK each give the sender
            // exactly one pling.
            List<String> out = server.run("as ModSound /leaderboard", "as ModSound /RalveLix:AFK");
            assertEquals(List.of(pling, pling), TestServer.to("ModSound", out).stream().filter(line -> line.startsWith("sound")).toList());
            // None of these three makes a sound: /timer list, a denied /kick, and /leaderboard run
            // from the console rather than by a player.
            out = server.run("as ModSound /timer list", "as ModSoundUser /kick ModSound x", "leaderboard");
            assertFalse(out.stream().anyMatch(line -> line.contains("sound")));
            assertTrue(out.containsAll(List.of("[ModSound] " + OK + "Running timers: 0", "[ModSoundUser] " + DENIED,
                    "[Server] [RalveLix] Global playtime leaderboard — page 1/1")), out.toString());
            // A non-op who passes the node for /leaderboard also gets the pling, so the sound
            // follows the permission node, not op status.
            assertTrue(TestServer.to("ModSoundUser", server.run("as ModSoundUser /leaderboard")).contains(pling));
        }
    }

    @Test
    void permissionNodesOpenOnlyThePlayerCommandsToNonOps() throws Exception {
        try (TestServer server = new TestServer()) {
            server.run("join ModPermOp op", "join ModPerm");
            // A non-op may run /npcchoice; an id with no pending choice gets the "no longer
            // available" reply rather than the denial.
            assertTrue(TestServer.to("ModPerm", server.run("as ModPerm /npcchoice 00000000-0000-0000-0000-000000000000 main 1"))
                    .contains("chat: That NPC choice is no longer available."));
            assertTrue(TestServer.to("ModPerm", server.run("as ModPerm /leaderboard")).contains(OK + "Global playtime leaderboard — page 1/1"));
            assertFalse(TestServer.to("ModPerm", server.run("as ModPerm /afk")).contains(DENIED));
            // Each staff command is denied to the non-op and must get past the permission check
            // for the op.
            for (String staff : new String[]{"/timer list", "/spawnprotect list", "/droplifespan get", "/unmaintenance"}) {
                assertTrue(TestServer.to("ModPerm", server.run("as ModPerm " + staff)).contains(DENIED), staff);
                assertFalse(TestServer.to("ModPermOp", server.run("as ModPermOp " + staff)).contains(DENIED), staff);
            }
        }
    }
}
