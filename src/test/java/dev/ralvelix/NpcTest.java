/*
 * Exercises the NPC system end to end through TestServer scripts. It covers building NPCs from
 * menu clicks, editing their settings and conversations, and talking to them and running choice
 * actions. It also covers player-skinned NPCs, export and import, upkeep, and the limits applied
 * when a record is loaded. The as helper turns one player's steps into click, command or chat
 * lines. Results are checked both in the lines each player received and in the records NpcData
 * holds. Menu steps are slot numbers, so every click sequence depends on the menu the previous
 * click opened.
 */
package dev.ralvelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayer;
import org.junit.jupiter.api.Test;

class NpcTest {
    /**
     * Bottom border of the chat frame drawn around a conversation; every frame check ends with
     * this line.
     */
    private static final String FRAME_END = "chat: ╰──────────────────────────────────╯";

    /** One player's steps: a number clicks that slot, "/..." is a command typed by the player, anything else is chat. */
    private static String[] as(String who, String... steps) {
        // For example, as("Op", "/npc", "11", "&aPiggy") gives "as Op /npc", "click Op 11" and
        // "chat Op &aPiggy". Each step is judged by its first character, so an empty step fails on
        // charAt(0), and chat text starting with a digit would become a click.
        return Stream.of(steps).map(step -> (Character.isDigit(step.charAt(0)) ? "click " : step.startsWith("/") ? "as " : "chat ")
                + who + " " + step).toArray(String[]::new);
    }
    /**
     * run sends one player's steps and keeps only the lines that player received; to does the same
     * for raw script lines.
     */
    private static List<String> run(TestServer s, String who, String... steps) { return to(s, who, as(who, steps)); }
    private static List<String> to(TestServer s, String who, String... lines) { return TestServer.to(who, s.run(lines)); }
    /**
     * Most checks read the last line, which is usually the menu the final click opened.
     */
    private static String last(List<String> lines) { return lines.get(lines.size() - 1); }
    private static NpcData.Npc npc(TestServer s, UUID id) { return NpcData.get(s.server()).get(id); }
    /**
     * The index follows the order of NpcData.all(); the tests treat index 0 as the first NPC
     * created.
     */
    private static NpcData.Npc npc(TestServer s, int index) { return NpcData.get(s.server()).all().get(index); }
    private static Entity entity(TestServer s, UUID id) { return s.server().m_129783_().m_8791_(id); }
    private static ServerPlayer player(TestServer s, String name) { return s.server().m_6846_().m_11255_(name); }

    /** Creates an NPC from a catalogue (10 animals, 13 monsters) slot; returns its id. */
    private static UUID create(TestServer s, String op, String category, String slot) {
        // Opens /npc, clicks 11, then the category and the entry. The new NPC is taken to be the
        // last one in all().
        s.run(as(op, "/npc", "11", category, slot));
        return npc(s, NpcData.get(s.server()).all().size() - 1).id;
    }

    private static List<String> choices(TestServer s, String op, String... choices) {
        // Clicks 19 and 10, then for each text clicks 46 and types it as chat. Every line sent to
        // the player along the way is collected.
        List<String> out = new ArrayList<>(run(s, op, "19", "10"));
        for (String choice : choices) out.addAll(run(s, op, "46", choice));
        return out;
    }
    /** Creates a player NPC with the skin of the named player; returns what was printed until its editor opened. */
    private static List<String> createPlayerNpc(TestServer s, String op, String skin) throws InterruptedException {
        List<String> out = new ArrayList<>(s.run(as(op, "/npc", "22", skin)));
        // The skin is fetched off the server thread.
        for (int i = 0; i < 250 && out.stream().noneMatch(l -> l.contains("] menu \"Edit NPC\"")); i++) {
            Thread.sleep(20);
            out.addAll(s.run(""));
        }
        return out;
    }
    /**
     * Lists the entity lines for armor stands, which a seated player NPC rides.
     */
    private static List<String> seats(TestServer s) { return s.run("entities").stream().filter(l -> l.contains(" minecraft:armor_stand ")).toList(); }
    /**
     * Sums the stack counts of one item across the player's inventory list; the tests call it
     * after giving minecraft:diamond.
     */
    private static int diamonds(ServerPlayer player) { return player.m_150109_().f_35974_.stream().filter(st -> st.m_41720_() == Items.f_42415_).mapToInt(ItemStack::m_41613_).sum(); }

    @Test
    void createsMobNpcFromCatalogueAndSearch() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcMaker op");
            // Category 13, entry 0 makes a zombie and opens its editor, with the name in slot 4.
            assertTrue(last(run(s, "NpcMaker", "/npc", "11", "13", "0")).startsWith("menu \"Edit NPC\" [4=Zombie,"));
            Mob mob = (Mob) entity(s, npc(s, 0).id);
            assertTrue(mob.m_21525_() && mob.m_21532_() && mob.m_20147_());
            assertEquals("minecraft:zombie Zombie", npc(s, 0).type + " " + mob.m_7770_().getString());
            // Slot 4 starts a search prompt. Typing "GOL" lists both golems on one page, and
            // picking slot 1 makes a snow golem.
            assertTrue(run(s, "NpcMaker", "/npc", "11", "4", "GOL", "1").contains("menu \"Search: GOL\" [0=Iron Golem, 1=Snow Golem, 49=Page 1 / 1]"));
            assertEquals("minecraft:snow_golem", npc(s, 1).type);
            // A prompt left open when the player leaves is dropped: after rejoining, chat is public again.
            s.run(as("NpcMaker", "/npc", "11", "4"));
            assertTrue(to(s, "NpcMaker", "leave NpcMaker", "join NpcMaker op", "chat NpcMaker GOL").contains("chat: <NpcMaker> GOL"));
        }
    }

    @Test
    void editorSavesAndAppliesChanges() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcEdFriend", "join NpcEd op");
            UUID id = create(s, "NpcEd", "10", "0");
            // Renames the pig with a colour code, toggles several setting buttons and adds
            // NpcEdFriend through the allowed-player prompt. The asserts that follow check the
            // result in NpcData and on the live entity.
            s.run(as("NpcEd", "10", "&aPiggy", "11", "12", "13", "14", "15", "16", "21", "20", "20", "24", "25", "22", "add NpcEdFriend"));
            NpcData.Npc npc = npc(s, id);
            AgeableMob pig = (AgeableMob) entity(s, id);
            // The colour code is stripped from the shown name, leaving "Piggy".
            assertEquals("Piggy", pig.m_7770_().getString());
            assertTrue(!npc.visible && !npc.immobile && !npc.invulnerable && npc.silent && npc.noGravity && npc.ignoreMobs && npc.worldLocked && npc.baby);
            // The entity's saved tag is read to confirm the settings reached the live mob, not
            // only the stored record.
            CompoundTag tag = pig.m_20240_(new CompoundTag());
            assertTrue(!tag.m_128471_("CustomNameVisible") && tag.m_128471_("Silent") && tag.m_128471_("NoGravity") && !tag.m_128471_("Invulnerable"));
            assertTrue(pig.m_6162_() && !pig.m_21525_());
            assertEquals(10, npc.cooldownSeconds);
            assertEquals(90.0F, pig.m_146908_());
            assertEquals(List.of(player(s, "NpcEdFriend").m_20148_()), List.copyOf(npc.allowedPlayers));
            // "clear" empties the allowed list. After the player moves to 5, 64, 0, click 26 turns
            // the pig toward the player once.
            s.run(as("NpcEd", "22", "clear", "/tp 5 64 0", "26"));
            assertTrue(npc(s, id).allowedPlayers.isEmpty());
            // With the pig at x 0.5, z 0.5 and the player at 5, 0, atan2(-0.5, 4.5) is about
            // -6.34°. Subtracting 90 for the yaw convention gives -96.34.
            assertEquals(-96.34F, pig.m_146908_(), 0.01F);
            // Click 27 sets look mode to nearest and click 28 moves the NPC to the player, so both
            // the entity and the stored z read 5.
            s.run(as("NpcEd", "27", "/tp 5 64 5", "28"));
            assertEquals("nearest", npc(s, id).lookMode);
            assertEquals(List.of(5.0, 5.0), List.of(pig.m_20189_(), npc(s, id).z));
            // Clicks 30 and 29 print an export code and create a copy. The copy stands at x 6, one
            // block past the player's 5.
            assertTrue(run(s, "NpcEd", "30", "29").stream().anyMatch(l -> l.startsWith("chat: [RalveLix] NPC export code: ")));
            UUID copy = npc(s, 1).id;
            assertEquals(6.0, entity(s, copy).m_20185_());
            // Click 31 deletes the copy and reopens the manage list, which then shows only Piggy.
            // Both the copy's entity and its record are gone.
            assertEquals("menu \"Manage NPCs\" [0=Piggy, 49=Page 1 / 1]", last(run(s, "NpcEd", "31")));
            assertTrue(entity(s, copy) == null && npc(s, copy) == null);
        }
    }

    @Test
    void conversationsEditBranchesLinesAndChoices() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcWriter op");
            UUID id = create(s, "NpcWriter", "10", "0");
            // Builds a branch titled "Shop Talk", stored under the id shoptalk, with one line,
            // then returns to the main conversation. There it adds a line and two choices. It then
            // rewrites the first line to "Hi there" and the Bye action to "message ciao".
            s.run(as("NpcWriter", "19", "45", "Shop Talk", "45", "Welcome", "49", "10", "45", "Hello", "46", "Shop | dialogue shoptalk",
                    "46", "Bye | message bye", "0", "11", "Hi there", "28", "15", "message ciao"));
            NpcData.Npc npc = npc(s, id);
            assertEquals(List.of("Hi there"), npc.dialogue);
            assertEquals(List.of("Shop | dialogue shoptalk", "Bye | message ciao"), npc.choices);
            assertEquals("Shop Talk", npc.extraDialogues.get("shoptalk").title);
            assertEquals(List.of("Welcome"), npc.extraDialogues.get("shoptalk").lines);
            // The next clicks delete the line, the choices and the branch, ending on the
            // conversations overview for the pig.
            assertTrue(last(run(s, "NpcWriter", "28", "22", "0", "15", "49", "12", "48")).startsWith("menu \"Conversations · Pig\" [4=NPC conversations, 10="));
            npc = npc(s, id);
            assertTrue(npc.extraDialogues.isEmpty() && npc.choices.isEmpty() && npc.dialogue.isEmpty());
        }
    }

    @Test
    void talkingShowsFrameAndChoicesRunActions() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcHost op", "join NpcGuest", "as NpcHost /tp 3 64 0");
            UUID id = create(s, "NpcHost", "10", "0");
            // Creates a branch "side" with one line, then a yellow main line. The host stood at x
            // 3 before creating the NPC, and the guest ends at that x after the confirmed tp.
            s.run(as("NpcHost", "19", "45", "side", "45", "Side line", "49", "10", "45", "&eHello"));
            for (String c : new String[]{"Hi | message Hey; wait 1; give minecraft:diamond 2", "T | title Welcome; player afk", "Go | confirm tp",
                    "Side | dialogue side", "Kick | server \"kick NpcGuest bye\""}) s.run(as("NpcHost", "46", c));
            // Five buttons do not fit on one frame row, so they wrap three and two, with each row
            // centered. The title joins the NPC name and "Main dialogue".
            assertEquals(List.of("chat: ╭────── Pig · Main dialogue ───────╮", "chat:   Hello", "chat:      [ Hi ]   [ T ]   [ Go ]",
                    "chat:        [ Side ]   [ Kick ]", FRAME_END), to(s, "NpcGuest", "use NpcGuest " + id));
            String choice = "/npcchoice " + id + " ";
            ServerPlayer guest = player(s, "NpcGuest");
            // Choices are numbered from 1. The first one prints "Hey" at once, while its give
            // waits behind "wait 1".
            assertEquals(List.of("chat: Hey"), run(s, "NpcGuest", choice + "main 1"));
            // One second is 20 ticks: after 19 ticks no diamonds have arrived, and the 20th tick
            // gives 2.
            s.run("tick 19");
            assertEquals(0, diamonds(guest));
            s.run("tick");
            assertEquals(2, diamonds(guest));
            List<String> out = run(s, "NpcGuest", choice + "main 2");
            assertTrue(out.contains("title: Welcome") && out.contains("chat: [RalveLix] You are now AFK."));
            // A confirm action first opens a two-button menu; the teleport happens only after slot
            // 11 is clicked.
            assertEquals("menu \"Confirm NPC action\" [11=Confirm, 15=Cancel]", last(run(s, "NpcGuest", choice + "main 3", "11")));
            assertEquals(3.0, guest.m_20185_());
            // The dialogue action opens the branch's frame. With no choices in the branch, the
            // frame says the conversation ends.
            assertEquals(List.of("chat: ╭─────────── Pig · side ───────────╮", "chat:   Side line", "chat:   — Conversation ends —", FRAME_END),
                    run(s, "NpcGuest", choice + "main 4"));
            // The server action runs a console command that kicks the guest.
            run(s, "NpcGuest", choice + "main 5");
            assertNull(player(s, "NpcGuest"));
        }
    }

    @Test
    void playerNpcWearsSkinPosesAndSurvivesRestart() throws Exception {
        Path world;
        UUID id;
        try (TestServer s = new TestServer()) {
            world = s.world;
            s.run("join NpcSkin", "join NpcOwner op");
            // Puts a texture property on the source player's profile, which the NPC must copy.
            player(s, "NpcSkin").m_36316_().getProperties().put("textures", new Property("textures", "skin-value", "skin-sig"));
            List<String> out = createPlayerNpc(s, "NpcOwner", "NpcSkin");
            // createPlayerNpc returns once the editor opens, and its pose button starts at
            // Standing.
            assertTrue(last(TestServer.to("NpcOwner", out)).contains("32=Player pose: Standing"));
            // The skin source receives only a player-info add for the NPC.
            assertEquals(List.of("playerinfo [ADD_PLAYER] [NpcSkin]"), TestServer.to("NpcSkin", out));
            id = npc(s, 0).id;
            FakePlayer fake = (FakePlayer) entity(s, id);
            assertEquals("NpcSkin", fake.m_36316_().getName());
            assertEquals(List.of(new Property("textures", "skin-value", "skin-sig")), fake.m_36316_().getProperties().get("textures"));
            // Slot 32 cycles the pose. The first click seats the NPC on an armor stand; the second
            // lays it down and removes the seat.
            s.run("click NpcOwner 32");
            assertEquals(Pose.SITTING, fake.m_20089_());
            ArmorStand seat = (ArmorStand) fake.m_20202_();
            s.run("click NpcOwner 32");
            assertNull(fake.m_20202_());
            assertFalse(seat.m_6084_());
            assertEquals(Pose.SLEEPING, fake.m_20089_());
            // A joining player is sent the NPC's player-info, and on leaving receives its removal
            // before the disconnect line.
            assertEquals(List.of("playerinfo [ADD_PLAYER] [NpcSkin]"), to(s, "NpcLate", "join NpcLate"));
            assertEquals(List.of("ClientboundPlayerInfoRemovePacket[profileIds=[" + id + "]]", "disconnected: Disconnected"), to(s, "NpcLate", "leave NpcLate"));
        }
        // Reopens the same world. The NPC entity is missing until the first tick, which respawns
        // it with the same id, skin and sleeping pose.
        try (TestServer s = new TestServer(world)) {
            assertNull(entity(s, id));
            s.run("tick");
            ServerPlayer fake = (ServerPlayer) entity(s, id);
            assertEquals("skin-value", fake.m_36316_().getProperties().get("textures").get(0).getValue());
            assertEquals(Pose.SLEEPING, fake.m_20089_());
        }
    }

    @Test
    void aSittingPlayerNpcTakesItsSeatAlongWhenMovedAndLeavesNoneWhenDeleted() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcSeat", "join NpcMover op");
            createPlayerNpc(s, "NpcMover", "NpcSeat");
            Entity fake = entity(s, npc(s, 0).id);
            // Seats the NPC, moves the op to 25, 64, 25 and clicks 28 to move the NPC there. After
            // five ticks the NPC and its single seat are both at the new place.
            s.run(as("NpcMover", "32", "/tp NpcMover 25 64 25", "28"));
            s.run("tick 5");
            assertEquals(List.of(25.0, 64.0, 25.0), List.of(fake.m_20185_(), fake.m_20186_(), fake.m_20189_()));
            List<String> seats = seats(s);
            assertEquals(1, seats.size(), seats.toString());
            // The seat stands 0.1 below the NPC's feet, at y 63.9.
            assertTrue(seats.get(0).contains(" 25.0 63.9 25.0 "), seats.toString());
            // Deleting the NPC removes its seat as well.
            s.run("click NpcMover 31");
            assertEquals(List.of(), seats(s));
        }
    }

    @Test
    void exportImportAllowDeny() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcPal", "join NpcPorter op");
            UUID id = create(s, "NpcPorter", "10", "0");
            // Exporting by id and by the name "pig" give the same code.
            String code = last(run(s, "NpcPorter", "/npc export " + id));
            assertTrue(code.startsWith("chat: [RalveLix] NPC export code: "));
            assertEquals(code, last(run(s, "NpcPorter", "/npc export pig")));
            // Cutting 34 characters, "chat: " (6) plus "[RalveLix] " (11) plus "NPC export code: "
            // (17), leaves only the code.
            assertTrue(last(run(s, "NpcPorter", "/npc import " + code.substring(34))).startsWith("menu \"Edit NPC\" [4=Pig,"));
            // The import makes a second NPC named Pig, placed at x 1.5.
            assertEquals("Pig 1.5", npc(s, 1).name + " " + entity(s, npc(s, 1).id).m_20185_());
            // The allow and deny commands edit the same list the editor uses; deny removes its
            // only entry.
            s.run("as NpcPorter /npc allow " + id + " NpcPal");
            assertEquals(List.of(player(s, "NpcPal").m_20148_()), List.copyOf(npc(s, id).allowedPlayers));
            s.run("as NpcPorter /npc deny " + id + " NpcPal");
            assertTrue(npc(s, id).allowedPlayers.isEmpty());
        }
    }

    @Test
    void upkeepHoldsTurnsGuardsAndRespawns() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcKeeper op");
            UUID id = create(s, "NpcKeeper", "13", "0");
            LivingEntity zombie = (LivingEntity) entity(s, id);
            // The test clears a flag on the live zombie before attacking it, and the attack still
            // leaves its health at 20.
            zombie.m_20331_(false);
            s.run("attack NpcKeeper " + id);
            assertEquals(20.0F, zombie.m_21223_());
            // The zombie is shoved to 9, 64, 9 and the op at 5, 64, 0 sets look mode with click
            // 27. Within five ticks, upkeep returns the NPC to x 0.5 and turns it to face the op
            // at -96.34.
            zombie.m_6034_(9, 64, 9);
            s.run(as("NpcKeeper", "27", "/tp 5 64 0"));
            s.run("tick 5");
            assertEquals(0.5, zombie.m_20185_());
            assertEquals(-96.34F, zombie.m_146908_(), 0.01F);
            Mob other = (Mob) entity(s, UUID.fromString(s.run("spawn minecraft:zombie 3 64 3").get(0).substring(8)));
            // Clicks 16 then 13 in the editor before the spawned zombie is pointed at the NPC. The
            // check that follows expects that zombie to hold no target.
            s.run(as("NpcKeeper", "16", "13"));
            other.m_6710_(zombie);
            assertNull(other.m_5448_());
            // Twenty attacks spaced 11 ticks apart kill the NPC, and its entity disappears. One
            // more tick respawns a new mob under the same id with the same flag set.
            for (int i = 0; i < 20; i++) s.run("tick 11", "attack NpcKeeper " + id);
            assertNull(entity(s, id));
            s.run("tick");
            assertTrue(entity(s, id) instanceof Mob respawned && respawned != zombie && respawned.m_21525_());
        }
    }

    @Test
    void choiceAndBranchRules() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcRules op");
            UUID id = create(s, "NpcRules", "10", "0");
            // Three of the five inputs are refused: the one with no bar, the empty label and the
            // unknown branch. The gradient label and the colour-coded label are kept.
            List<String> out = choices(s, "NpcRules", "No bar here", "| message x", "Go | dialogue nope", "#FF0000 #00FF00|Hi | message x", "&aShop | message y");
            for (String message : new String[]{"Use Label | action (maximum 9 choices).", "Both the button label and action are required.",
                    "That dialogue branch doesn't exist yet."}) assertTrue(out.contains("chat: [RalveLix] " + message), message);
            assertEquals(List.of("#FF0000 #00FF00|Hi | message x", "&aShop | message y"), npc(s, id).choices);
            // Setting the colour of the second choice rewrites its label prefix. A & code is kept
            // as typed, and a single hex colour gains "&". Two hex colours become a gradient
            // before a bar. "blue" is refused, so the gradient stays.
            String[] colours = {"&6", "#00FF00", "#FF0000 #0000FF", "blue"};
            String[] labels = {"&6Shop", "&#00FF00Shop", "#FF0000 #0000FF|Shop", "#FF0000 #0000FF|Shop"};
            for (int i = 0; i < colours.length; i++) {
                s.run(as("NpcRules", "28", "13", colours[i]));
                assertEquals(labels[i] + " | message y", npc(s, id).choices.get(1));
            }
            // Slot 27 opens the first choice, whose label is shown without its gradient prefix.
            assertTrue(last(run(s, "NpcRules", "27")).startsWith("menu \"Edit choice\" [4=Hi, "));
            // Seven more choices bring the total to the maximum of 9, so the next add is refused.
            for (int i = 0; i < 7; i++) s.run(as("NpcRules", "26", "46", "X" + i + " | message x"));
            assertEquals(9, npc(s, id).choices.size());
            assertTrue(run(s, "NpcRules", "46").contains("chat: [RalveLix] Each conversation can have up to 9 choices."));
            // Ten lines are offered, but the main conversation keeps 9.
            for (int i = 0; i < 10; i++) s.run(as("NpcRules", "45", "line " + i));
            assertEquals(9, npc(s, id).dialogue.size());
            // "Branch 0" is stored as id branch0, so typing "branch0" later counts as a duplicate.
            s.run(as("NpcRules", "49", "45", "Branch 0", "49"));
            String refused = "chat: [RalveLix] Choose a unique branch ID (up to 24 letters, numbers, _ or -; maximum 20 branches).";
            // The refused ids are: the reserved Main, "!!!" with no usable characters, a 25-letter
            // id (one over 24), and the duplicate branch0.
            for (String bad : new String[]{"Main", "!!!", "abcdefghijklmnopqrstuvwxy", "branch0"}) assertTrue(run(s, "NpcRules", "45", bad).contains(refused), bad);
            // Branches 1 to 19 bring the count to 20, so "extra" is refused.
            for (int i = 1; i < 20; i++) s.run(as("NpcRules", "45", "Branch " + i, "49"));
            assertTrue(run(s, "NpcRules", "45", "extra").contains(refused));
            assertEquals(20, npc(s, id).extraDialogues.size());
        }
    }

    @Test
    void nameFormats() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcPainter op");
            UUID id = create(s, "NpcPainter", "10", "0");
            // &c sets red and &l adds bold on top of it, then &r resets. &#123456 sets a hex
            // colour, and &z is not a code, so the & stays as text.
            s.run(as("NpcPainter", "10", "&cR&lB&rN&#123456X&z"));
            String json = Component.Serializer.m_130703_(entity(s, id).m_7770_()).replace('"', '\'');
            assertTrue(json.contains("{'text':'R','color':'red'},{'text':'B','color':'red','bold':true},{'text':'N'},{'text':'X','color':'#123456'},{'text':'&'"), json);
            // A gradient runs from the first hex colour to the second. For three letters the
            // middle one sits half way, 255 × 0.5 = 127.5, kept as 127 (7F), giving #7F007F.
            s.run(as("NpcPainter", "10", "#FF0000 #0000FF|abc"));
            json = Component.Serializer.m_130703_(entity(s, id).m_7770_()).replace('"', '\'');
            assertTrue(json.contains("{'text':'a','color':'#FF0000'},{'text':'b','color':'#7F007F'},{'text':'c','color':'#0000FF'}"), json);
        }
    }

    @Test
    void frameTruncatesAndWraps() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcFrame op");
            UUID id = create(s, "NpcFrame", "10", "0");
            // The 40-character name is cut to 13 characters plus an ellipsis in the frame title.
            s.run(as("NpcFrame", "10", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmn"));
            // Rows wrap when the next button would overflow. Alpha12345 sits alone on the first
            // row, Bravo12345 and C share the second, and each row is centered.
            choices(s, "NpcFrame", "Alpha12345 | message a", "Bravo12345 | message b", "C | message c");
            assertEquals(List.of("chat: ╭─ ABCDEFGHIJKLM… · Main dialogue ─╮", "chat:           [ Alpha12345 ]", "chat:       [ Bravo12345 ]   [ C ]", FRAME_END),
                    to(s, "NpcFrame", "use NpcFrame " + id));
        }
    }

    @Test
    void loadingLimits() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcLoader op");
            // Builds one SNBT record over every load limit: 12 dialogue lines, 12 choices, a
            // negative cooldown, 24 branch pages and 130 allowed ids. It is then imported as
            // Base64.
            StringBuilder snbt = new StringBuilder("{id:[I;1,2,3,4],type:\"minecraft:pig\",dimension:\"o\",name:\"L\",cooldown:-5,dialogue:[\"l\"");
            snbt.append(",\"l\"".repeat(11)).append("],choices:[\"c|x\"").append(",\"c|x\"".repeat(11));
            // "Main" and "!" are not valid page ids. "Dup" is kept as dup, and the second "dup"
            // repeats it.
            snbt.append("],dialogue_pages:[{id:\"Main\"},{id:\"!\"},{id:\"Dup\",title:\"\"},{id:\"dup\",title:\"second\"}");
            for (int i = 0; i < 20; i++) snbt.append(",{id:\"p").append(i).append("\",lines:[\"a\"]}");
            snbt.append("],allowed:[{id:[I;0,0,0,0]}");
            // Ids use i % 127, so i from 127 up wraps to 0, 1 and 2, which are already present:
            // 130 entries hold 127 distinct ids.
            for (int i = 1; i < 130; i++) snbt.append(",{id:[I;0,0,0,").append(i % 127).append("]}");
            s.run("as NpcLoader /npc import " + Base64.getEncoder().encodeToString(snbt.append("]}").toString().getBytes(StandardCharsets.UTF_8)));
            NpcData.Npc npc = npc(s, 0);
            // The loaded record has 9 lines, 9 choices and a cooldown raised to 0. It keeps 17
            // branches, dup plus p0 to p15, which are the valid ones among the first 20 pages, and
            // 127 allowed players.
            assertEquals(List.of(9, 9, 0, 17, 127), List.of(npc.dialogue.size(), npc.choices.size(), npc.cooldownSeconds, npc.extraDialogues.size(), npc.allowedPlayers.size()));
            // The kept dup page's empty title falls back to its id, and the later "dup" titled
            // "second" is dropped.
            assertEquals("dup", npc.extraDialogues.get("dup").title);
            assertTrue(npc.extraDialogues.containsKey("p15") && !npc.extraDialogues.containsKey("p16"));
        }
    }

    @Test
    void talkingRefusals() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcVisitor", "join NpcGate op");
            UUID id = create(s, "NpcGate", "10", "0");
            choices(s, "NpcGate", "Ok | message ok");
            // Allowing only NpcGate shuts NpcVisitor out. Since no conversation opened, the
            // visitor's choice then gets the stale reply.
            s.run("as NpcGate /npc allow " + id + " NpcGate");
            String stale = "chat: That NPC choice is no longer available.", choice = "/npcchoice " + id + " ";
            assertEquals(List.of("chat: You cannot use this NPC.", stale), to(s, "NpcVisitor", "use NpcVisitor " + id, "as NpcVisitor " + choice + "main 1"));
            // Denying NpcGate empties the list again. The /npc clicks that follow make a second
            // use right after the first be refused with "Please wait".
            s.run(as("NpcGate", "/npc deny " + id + " NpcGate", "/npc", "15", "0", "20"));
            assertEquals("chat: Please wait before using this NPC again.", last(to(s, "NpcVisitor", "use NpcVisitor " + id, "use NpcVisitor " + id)));
            // Choice 2 does not exist in main and "nope" is no branch, so both get stale replies;
            // choice 1 still works.
            assertEquals(List.of(stale, stale, "chat: ok"), run(s, "NpcVisitor", choice + "main 2", choice + "nope 1", choice + "main 1"));
            // NpcGate, after moving to 9, 64, 0, gets the stale reply for the same choice.
            assertEquals(stale, last(run(s, "NpcGate", "/tp 9 64 0", choice + "main 1")));
            // Clicks 21 in the open editor, then moves the stored record to the nether, so it no
            // longer matches the player's world.
            s.run("click NpcGate 21");
            NpcData.Npc npc = npc(s, id);
            npc.dimension = "minecraft:the_nether";
            NpcData.get(s.server()).put(npc);
            assertEquals(List.of("chat: This NPC is only available in its assigned world."), to(s, "NpcGate", "use NpcGate " + id));
        }
    }

    @Test
    void lookupAndCodeFailures() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcSeeker op");
            // Each step fails a lookup: a search with no match, an invalid username, a name with
            // no profile, a code that is not Base64 and the export of an unknown NPC.
            List<String> out = run(s, "NpcSeeker", "/npc", "11", "4", "qqq", "/npc", "22", "no!", "22", "NpcNeverJoined", "/npc import %%%", "/npc export nobody");
            for (String message : new String[]{"No matching entity", "Enter a valid Minecraft username", "Could not find that Minecraft profile",
                    "Invalid NPC export code", "NPC not found"}) assertTrue(out.stream().anyMatch(l -> l.startsWith("chat: [RalveLix] " + message)), message);
            // None of the failures leaves an NPC behind.
            assertTrue(NpcData.get(s.server()).all().isEmpty());
        }
    }

    @Test
    void actionSequenceRules() throws Exception {
        try (TestServer s = new TestServer()) {
            s.run("join NpcActor op");
            UUID id = create(s, "NpcActor", "10", "0");
            // Choice A delays with "wait 0". Choice B asks for more than a stack and names an
            // unknown item and an unknown action. Choice C gives a delay that is not a number.
            choices(s, "NpcActor", "A | message a; wait 0; message b", "B | give minecraft:diamond 99; give minecraft:nothing; dance",
                    "C | message c; wait soon; message never");
            String choice = "/npcchoice " + id + " main ";
            assertEquals(List.of("chat: a"), run(s, "NpcActor", choice + 1));
            // "wait 0" still holds "b" back a full second: nothing arrives in 19 ticks, and "b"
            // comes on the 20th.
            assertEquals(List.of(), to(s, "NpcActor", "tick 19"));
            assertEquals(List.of("chat: b"), to(s, "NpcActor", "tick"));
            List<String> out = run(s, "NpcActor", choice + 2);
            // give 99 hands out 64, the bad give reports its usage and "dance" is unknown, for
            // exactly two error lines.
            assertTrue(out.get(0).startsWith("chat: Use give <item_id> [count]") && out.get(1).startsWith("chat: Unknown NPC action.") && out.size() == 2);
            assertEquals(64, diamonds(player(s, "NpcActor")));
            out = new ArrayList<>(run(s, "NpcActor", choice + 3));
            out.addAll(to(s, "NpcActor", "tick 40"));
            // After "wait soon" fails, the rest of C, "message never", does not run even after 40
            // ticks.
            assertEquals(List.of("chat: c", "chat: [RalveLix] Delay must be a number of seconds."), out);
        }
    }
}
