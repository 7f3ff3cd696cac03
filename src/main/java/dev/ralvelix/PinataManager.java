/*
 * Turns a mob into a pinata through the pinata command and drives it with event handlers that all
 * key on flags in the mob's persistent data. The command spawns the mob two blocks in front of the
 * player and stores the punch count and a one-item reward as a tag. Each counted punch pays the
 * reward, counts HitsLeft down and sets a pending-hit flag. The hurt handler consumes that flag,
 * so only damage that follows a counted punch goes through: capped at one until the last hit, made
 * lethal on it. Death launches one firework and clears the drops, while tick and join handlers
 * keep still pinatas in place or give fleeing ones a running goal.
 */
package dev.ralvelix;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class PinataManager {
    /**
     * Every handler returns early unless this flag is set, so it is what makes a mob a pinata.
     */
    private static final String TAG = "RalveLixPinata";
    private static final String HITS_LEFT = "HitsLeft";
    private static final String REWARD = "Reward";
    /**
     * Links the attack event to the hurt event that follows it; it is set by a counted punch and
     * cleared by the next hurt event.
     */
    private static final String PENDING_HIT = "PendingPinataHit";
    /**
     * Keeps a repeated death event for the same mob from launching a second firework.
     */
    private static final String FIREWORK_LAUNCHED = "PinataFireworkLaunched";

    private PinataManager() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // Both command forms call create, and without the ai argument the pinata stands still. The
        // punch count is limited to 1..100000, and the reward stack is built with a count of one.
        event.getDispatcher().register(Commands.m_82127_("pinata")
                .requires(LunchPermissions.require("pinata"))
                .then(Commands.m_82129_("mob", ResourceLocationArgument.m_106984_())
                        .then(Commands.m_82129_("punch_number", IntegerArgumentType.integer(1, 100_000))
                                .then(Commands.m_82129_("item", ItemArgument.m_235279_(event.getBuildContext()))
                                        .executes(context -> create(
                                                context.getSource(),
                                                ResourceLocationArgument.m_107011_(context, "mob").toString(),
                                                IntegerArgumentType.getInteger(context, "punch_number"),
                                                ItemArgument.m_120963_(context, "item").m_120980_(1, false),
                                                false))
                                        .then(Commands.m_82129_("ai", BoolArgumentType.bool())
                                                .executes(context -> create(
                                                        context.getSource(),
                                                        ResourceLocationArgument.m_107011_(context, "mob").toString(),
                                                        IntegerArgumentType.getInteger(context, "punch_number"),
                                                        ItemArgument.m_120963_(context, "item").m_120980_(1, false),
                                                        BoolArgumentType.getBool(context, "ai"))))))));
    }

    /**
     * Returns 1 on success and 0 after sending a failure message. Only a player source works,
     * because the spawn position, facing and level all come from that player.
     */
    private static int create(CommandSourceStack source, String mobName, int punchCount, ItemStack reward, boolean fleeingAi) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            RalveLixMessages.sendFailure(source, Component.m_237113_("Run this command in-game as an operator."));
            return 0;
        }

        ResourceLocation id = ResourceLocation.m_135820_(mobName);
        // An id that does not parse gives null, and an id absent from the entity registry is
        // refused before anything is created.
        if (id == null || !BuiltInRegistries.f_256780_.m_7804_(id)) {
            RalveLixMessages.sendFailure(source, Component.m_237113_("Unknown mob. Use an entity ID such as minecraft:zombie."));
            return 0;
        }

        Entity entity = BuiltInRegistries.f_256780_.m_7745_(id).m_20615_(player.m_284548_());
        // A created entity that is not a Mob is removed before the command fails, so it does not
        // linger.
        if (!(entity instanceof Mob mob)) {
            if (entity != null) {
                entity.m_146870_();
            }
            RalveLixMessages.sendFailure(source, Component.m_237113_("That entity is not a mob and cannot be used as a pinata."));
            return 0;
        }

        // Places the mob two blocks along the player's yaw. Yaw 0 gives an x offset of -sin 0 * 2
        // = 0 and a z offset of cos 0 * 2 = 2, so it lands two blocks toward +Z; yaw 90 gives x -2
        // and z 0.
        double spawnX = player.m_20185_() + -Math.sin(player.m_146908_() * Math.PI / 180.0) * 2.0;
        double spawnZ = player.m_20189_() + Math.cos(player.m_146908_() * Math.PI / 180.0) * 2.0;
        // Yaw plus 180 turns the mob back toward the player.
        mob.m_7678_(spawnX, player.m_20186_(), spawnZ, player.m_146908_() + 180.0F, 0.0F);
        mob.m_21557_(!fleeingAi);
        mob.m_21530_();
        mob.m_20331_(false);
        mob.m_20225_(false);
        mob.m_20334_(0, 0, 0);

        // All pinata state is kept in the mob's persistent data, and the reward is stored as a tag
        // that is rebuilt into a stack on every punch.
        CompoundTag data = mob.getPersistentData();
        data.m_128379_(TAG, true);
        data.m_128379_("FleeingAI", fleeingAi);
        data.m_128405_(HITS_LEFT, punchCount);
        data.m_128365_(REWARD, reward.m_41739_(new CompoundTag()));
        mob.m_6593_(hitsLabel(punchCount));
        mob.m_20340_(true);

        // When the level returns false, the command reports failure and returns 0.
        if (!player.m_284548_().m_7967_(mob)) {
            RalveLixMessages.sendFailure(source, Component.m_237113_("Could not spawn the pinata here."));
            return 0;
        }

        RalveLixMessages.sendSuccess(source, Component.m_237113_(
                "Pinata created: " + id + " | " + punchCount + " punches | " + reward.m_41786_().getString() + " per punch."), false);
        return 1;
    }

    @SubscribeEvent
    public static void onPinataJoinLevel(EntityJoinLevelEvent event) {
        // Runs on the server whenever a fleeing pinata joins a level, so its goals are rebuilt
        // from the stored flag each time.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof Mob mob)) {
            return;
        }

        CompoundTag data = mob.getPersistentData();
        if (!data.m_128471_(TAG) || !data.m_128471_("FleeingAI")) {
            return;
        }

        // Both goal collections are cleared with an always-true filter, and PanicRunGoal is added
        // alone at priority 0, which leaves running away as the mob's only goal.
        mob.m_21557_(false);
        mob.f_21345_.m_262460_(goal -> true);
        mob.f_21346_.m_262460_(goal -> true);
        mob.f_21345_.m_25352_(0, new PanicRunGoal(mob));
    }

    @SubscribeEvent
    public static void onPinataPunch(AttackEntityEvent event) {
        // Only server-side attacks by a player on a mob are handled here.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getEntity().m_9236_().f_46443_ || !(event.getTarget() instanceof Mob mob)) {
            return;
        }
        CompoundTag data = mob.getPersistentData();
        if (!data.m_128471_(TAG)) {
            return;
        }

        // A reward tag that rebuilds to an empty stack means the pinata cannot pay, so the attack
        // is cancelled and the mob removed.
        ItemStack reward = ItemStack.m_41712_(data.m_128469_(REWARD));
        if (reward.m_41619_()) {
            event.setCanceled(true);
            mob.m_146870_();
            RalveLixMessages.sendFailure(player.m_20203_(), Component.m_237113_("This pinata has an invalid reward and was removed."));
            return;
        }
        // A punch in the first half of the mob's hurt cooldown deals no damage, so it is cancelled
        // before a reward is given or a hit counted.
        if (mob.f_19802_ > 10) {
            event.setCanceled(true);
            return;
        }
        // The room check comes before any state change, so with a full inventory the punch is
        // cancelled: no reward, no countdown and no damage.
        if (!hasRoom(player, reward)) {
            event.setCanceled(true);
            RalveLixMessages.sendFailure(player.m_20203_(), Component.m_237113_("Your inventory is full; the pinata did not take a hit."));
            return;
        }

        // A copy goes into the inventory so the stored reward stays untouched. HitsLeft then drops
        // by one, and PENDING_HIT lets the next hurt event through. For example, 3 hits left
        // becomes 2 and the label reads "2 hits".
        player.m_150109_().m_36054_(reward.m_41777_());
        int hitsLeft = data.m_128451_(HITS_LEFT) - 1;
        data.m_128405_(HITS_LEFT, hitsLeft);
        data.m_128379_(PENDING_HIT, true);

        // On the hit that brings HitsLeft to 0 or below, health is not refilled, and the hurt
        // handler then raises the damage to a lethal amount.
        if (hitsLeft <= 0) {
            mob.m_6593_(Component.m_237113_("Broken!").m_130938_(style -> style.m_178520_(0xFFAA00).m_131136_(true)));
        } else {
            // Health is refilled before the damage lands, and together with the one-point cap this
            // keeps the mob alive between punches; fleeing pinatas are also pushed away from the
            // attacker.
            mob.m_21153_(mob.m_21233_());
            mob.m_6593_(hitsLabel(hitsLeft));
            if (data.m_128471_("FleeingAI")) {
                dodgeFrom(mob, player);
            }
        }
    }

    @SubscribeEvent
    public static void onPinataHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || event.getEntity().m_9236_().f_46443_ || !mob.getPersistentData().m_128471_(TAG)) {
            return;
        }

        CompoundTag data = mob.getPersistentData();
        // Any damage that no counted punch announced is cancelled, so a pinata is hurt only by
        // counted punches.
        if (!data.m_128471_(PENDING_HIT)) {
            event.setCanceled(true);
            return;
        }

        // The flag is cleared first, so each punch lets through at most one hurt event.
        data.m_128379_(PENDING_HIT, false);
        if (data.m_128451_(HITS_LEFT) <= 0) {
            // On the last hit the damage becomes at least current health plus one, so it kills: a
            // mob at 20 health hit for 3 takes 21.
            event.setAmount(Math.max(event.getAmount(), mob.m_21223_() + 1.0F));
        } else {
            // Cap the damage so the pinata survives until its last hit.
            event.setAmount(Math.min(event.getAmount(), 1.0F));
        }
    }

    @SubscribeEvent
    public static void onPinataDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || event.getEntity().m_9236_().f_46443_ || !mob.getPersistentData().m_128471_(TAG)) {
            return;
        }

        CompoundTag data = mob.getPersistentData();
        if (data.m_128471_(FIREWORK_LAUNCHED)) {
            return;
        }
        data.m_128379_(FIREWORK_LAUNCHED, true);

        // The rocket carries one explosion with six colours, three fade colours, trail and
        // flicker, and a flight value of 2. It is launched from the mob's mid-height.
        ItemStack rocket = new ItemStack(Items.f_42688_);
        CompoundTag star = new CompoundTag();
        star.m_128344_("Type", (byte) 2); // star
        star.m_128385_("Colors", new int[]{0xFF1744, 0xFF9100, 0xFFEA00, 0x00E676, 0x00B0FF, 0xD500F9});
        star.m_128385_("FadeColors", new int[]{0xFFFFFF, 0x80D8FF, 0xFFD180});
        star.m_128379_("Trail", true);
        star.m_128379_("Flicker", true);
        ListTag explosions = new ListTag();
        explosions.add(star);
        CompoundTag fireworks = new CompoundTag();
        fireworks.m_128344_("Flight", (byte) 2);
        fireworks.m_128365_("Explosions", explosions);
        rocket.m_41784_().m_128365_("Fireworks", fireworks);

        FireworkRocketEntity firework = new FireworkRocketEntity(
                mob.m_9236_(), mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.5, mob.m_20189_(), rocket);
        mob.m_9236_().m_7967_(firework);
    }

    @SubscribeEvent
    public static void removePinataDrops(LivingDropsEvent event) {
        // The drop list is emptied and the event cancelled, so a pinata's rewards come only from
        // punches.
        if (event.getEntity() instanceof Mob mob && mob.getPersistentData().m_128471_(TAG)) {
            event.getDrops().clear();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void keepPinatasStill(LivingEvent.LivingTickEvent event) {
        // For still pinatas, horizontal motion is zeroed on every server tick while vertical
        // motion is kept, so they can fall but not drift or be knocked aside.
        if (!event.getEntity().m_9236_().f_46443_ && event.getEntity() instanceof Mob mob
                && mob.getPersistentData().m_128471_(TAG)
                && !mob.getPersistentData().m_128471_("FleeingAI")) {
            mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0);
        }
    }

    /**
     * Room means any empty main slot, or a stack with the same item and tags that is below both its own
     * limit and the inventory's limit.
     */
    private static boolean hasRoom(ServerPlayer player, ItemStack reward) {
        // Scans the main inventory list in order and returns at the first slot that could take one
        // more item.
        for (int slot = 0; slot < player.m_150109_().f_35974_.size(); slot++) {
            ItemStack current = player.m_150109_().m_8020_(slot);
            if (current.m_41619_()) {
                return true;
            }
            // For example, a matching stack of 63 under a limit of 64 has room, while 64 under 64
            // does not.
            if (ItemStack.m_150942_(current, reward)
                    && current.m_41613_() < Math.min(current.m_41741_(), player.m_150109_().m_6893_())) {
                return true;
            }
        }
        return false;
    }

    private static Component hitsLabel(int hits) {
        return Component.m_237113_(hits + " hit" + (hits == 1 ? "" : "s"))
                .m_130938_(style -> style.m_178520_(0xFFD700).m_131136_(true));
    }

    /**
     * Pushes the mob horizontally away from the attacker at speed 0.38, keeps its vertical motion,
     * and stops its current navigation so the push is not steered back.
     */
    private static void dodgeFrom(Mob mob, ServerPlayer attacker) {
        double awayX = mob.m_20185_() - attacker.m_20185_();
        double awayZ = mob.m_20189_() - attacker.m_20189_();
        double length = Math.sqrt(awayX * awayX + awayZ * awayZ);
        // When the two stand almost on the same spot, the away vector cannot be normalised, so a
        // random unit direction is used instead.
        if (length < 0.01) {
            double angle = mob.m_217043_().m_188500_() * Math.PI * 2.0;
            awayX = Math.cos(angle);
            awayZ = Math.sin(angle);
            length = 1.0;
        }

        // Add a small random sideways offset to the retreat.
        double sideStep = (mob.m_217043_().m_188500_() - 0.5) * 0.22;
        // The side step, within ±0.11, is added to x and subtracted from z before normalising and
        // scaling. An away direction of (1, 0) with a side step of 0.1 becomes (1.1, -0.1), which
        // comes out as about (0.378, -0.034).
        Vec3 dodge = new Vec3(awayX / length + sideStep, 0.0, awayZ / length - sideStep)
                .m_82541_()
                .m_82490_(0.38);
        mob.m_20334_(dodge.f_82479_, mob.m_20184_().f_82480_, dodge.f_82481_);
        mob.f_19864_ = true;
        mob.m_21573_().m_26573_();
    }

    /**
     * Movement goal that keeps sending the mob 10 to 23 blocks away, heading roughly away from the
     * nearest player found within 32 blocks. It picks a new target after 38 to 72 updates, or
     * sooner when the current path is done.
     */
    private static final class PanicRunGoal extends Goal {
        private final Mob mob;
        private int repathDelay;

        private PanicRunGoal(Mob mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        /**
         * Returns true unconditionally, so the goal can always start.
         */
        @Override
        public boolean m_8036_() {
            return true;
        }

        /**
         * Also unconditionally true, so the goal never ends by itself.
         */
        @Override
        public boolean m_8045_() {
            return true;
        }

        @Override
        public void m_8056_() {
            repathDelay = 0;
            chooseRunDirection();
        }

        @Override
        public void m_8037_() {
            // With the pre-decrement, a delay of 38 triggers a new path on the 38th update.
            if (--repathDelay <= 0 || mob.m_21573_().m_26571_()) {
                chooseRunDirection();
            }
        }

        @Override
        public void m_8041_() {
            mob.m_21573_().m_26573_();
        }

        private void chooseRunDirection() {
            List<Player> nearbyPlayers = mob.m_9236_().m_6443_(Player.class,
                    mob.m_20191_().m_82400_(32.0), LivingEntity::m_6084_);
            Player nearest = nearbyPlayers.stream()
                    .min(Comparator.comparingDouble(mob::m_20280_))
                    .orElse(null);

            // A random angle is the fallback when no player is found or the nearest one stands on
            // the mob's spot. Otherwise the away angle gets up to ±0.9 radians of jitter.
            double angle = mob.m_217043_().m_188500_() * Math.PI * 2.0;
            if (nearest != null) {
                double awayX = mob.m_20185_() - nearest.m_20185_();
                double awayZ = mob.m_20189_() - nearest.m_20189_();
                if (awayX * awayX + awayZ * awayZ > 0.01) {
                    angle = Math.atan2(awayZ, awayX) + (mob.m_217043_().m_188500_() - 0.5) * 1.8;
                }
            }

            double distance = 10.0 + mob.m_217043_().m_188500_() * 13.0;
            double targetX = mob.m_20185_() + Math.cos(angle) * distance;
            double targetZ = mob.m_20189_() + Math.sin(angle) * distance;
            mob.m_21573_().m_26519_(targetX, mob.m_20186_(), targetZ, 1.25);
            // The random bound of 35 gives a next delay between 38 and 72.
            repathDelay = 38 + mob.m_217043_().m_188503_(35);
        }
    }
}
