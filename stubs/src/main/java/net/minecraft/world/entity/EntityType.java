// Stand-in for Minecraft's entity types (the game is not available here): the registered types the mod and its
// catalogues name, each creating its entity class.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> f_20529_ = register("armor_stand", ArmorStand::new);
    public static final EntityType<Display.TextDisplay> f_268607_ = register("text_display", Display.TextDisplay::new);
    public static final EntityType<Interaction> f_271243_ = register("interaction", Interaction::new);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new);
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", FireworkRocketEntity::new);
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player", null);

    static {
        // These mobs get generic classes here (AgeableMob, Monster or Mob) instead of the game's
        // own entity classes.
        for (String name : new String[]{"pig", "chicken", "sheep", "cow", "horse", "donkey", "cat", "wolf", "fox", "rabbit", "goat",
                "llama", "panda", "bee", "turtle", "allay", "villager", "wandering_trader", "axolotl", "polar_bear", "camel", "frog",
                "mooshroom"}) {
            register(name, AgeableMob::new);
        }
        for (String name : new String[]{"zombie", "skeleton", "creeper", "spider", "enderman", "witch", "stray", "husk", "drowned",
                "phantom", "pillager", "vindicator", "blaze", "guardian", "silverfish"}) {
            register(name, Monster::new);
        }
        register("slime", Slime::new);
        for (String name : new String[]{"iron_golem", "snow_golem", "glow_squid", "squid", "dolphin"}) {
            register(name, Mob::new);
        }
    }

    private final String name;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String name, BiFunction<EntityType<T>, Level, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String name, BiFunction<EntityType<T>, Level, T> factory) {
        return BuiltInRegistries.f_256780_.register("minecraft:" + name, new EntityType<>(name, factory));
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    /**
     * Returns readable text such as "Armor stand" here, where the game returns a translation key.
     */
    public String m_20675_() {
        String words = name.replace('_', ' ');
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
