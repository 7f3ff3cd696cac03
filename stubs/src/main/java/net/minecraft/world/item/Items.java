// Stand-in for Minecraft's item list (the game is not available here): the items the mod names, plus one that
// stands in for mob loot.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;

public final class Items {
    public static final Item f_151059_ = register("spyglass", 1, EquipmentSlot.MAINHAND);
    public static final Item f_41859_ = register("bell", 64, EquipmentSlot.MAINHAND);
    public static final Item f_41913_ = register("cobweb", 64, EquipmentSlot.MAINHAND);
    public static final Item f_41980_ = register("ice", 64, EquipmentSlot.MAINHAND);
    public static final Item f_41996_ = register("tnt", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42007_ = register("villager_spawn_egg", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42009_ = register("chest", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42025_ = register("iron_bars", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42083_ = register("stone_button", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42109_ = register("lever", 64, EquipmentSlot.MAINHAND);
    /**
     * Minecraft stacks command blocks to 64; this stub caps them at 1.
     */
    public static final Item f_42116_ = register("command_block", 1, EquipmentSlot.MAINHAND);
    public static final Item f_42127_ = register("barrier", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42153_ = register("red_concrete", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42222_ = register("bookshelf", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42304_ = register("lime_wool", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42313_ = register("red_wool", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42341_ = register("iron_door", 64, EquipmentSlot.MAINHAND);
    /**
     * Minecraft stacks compasses to 64; this stub caps them at 1.
     */
    public static final Item f_42342_ = register("compass", 1, EquipmentSlot.MAINHAND);
    public static final Item f_42351_ = register("writable_book", 1, EquipmentSlot.MAINHAND);
    /**
     * Minecraft equips iron boots in the feet slot; here the slot is MAINHAND, so canEquip matches
     * only the main hand.
     */
    public static final Item f_42383_ = register("iron_boots", 1, EquipmentSlot.MAINHAND);
    public static final Item f_42402_ = register("feather", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42412_ = register("arrow", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42415_ = register("diamond", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42438_ = register("oak_sign", 16, EquipmentSlot.MAINHAND);
    public static final Item f_42460_ = register("red_dye", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42489_ = register("magenta_dye", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42490_ = register("gray_dye", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42493_ = register("glow_ink_sac", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42516_ = register("paper", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42517_ = register("book", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42518_ = register("egg", 16, EquipmentSlot.MAINHAND);
    public static final Item f_42522_ = register("grass_block", 64, EquipmentSlot.MAINHAND);
    /**
     * Minecraft stacks clocks to 64; this stub caps them at 1.
     */
    public static final Item f_42524_ = register("clock", 1, EquipmentSlot.MAINHAND);
    public static final Item f_42535_ = register("white_dye", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42537_ = register("cyan_dye", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42538_ = register("light_blue_dye", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42540_ = register("green_dye", 64, EquipmentSlot.MAINHAND);
    /**
     * Forge equips shields in the offhand; here the slot is MAINHAND.
     */
    public static final Item f_42545_ = register("shield", 1, EquipmentSlot.MAINHAND);
    public static final Item f_42584_ = register("ender_pearl", 16, EquipmentSlot.MAINHAND);
    public static final Item f_42589_ = register("glass", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42601_ = register("sheep_spawn_egg", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42608_ = register("zombie_spawn_egg", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42614_ = register("name_tag", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42616_ = register("armor_stand", 16, EquipmentSlot.MAINHAND);
    public static final Item f_42630_ = register("pig_spawn_egg", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42650_ = register("glowstone_dust", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42655_ = register("lead", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42656_ = register("zombie_head", 64, EquipmentSlot.HEAD);
    public static final Item f_42680_ = register("player_head", 64, EquipmentSlot.HEAD);
    public static final Item f_42688_ = register("firework_rocket", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42690_ = register("map", 64, EquipmentSlot.MAINHAND);
    public static final Item f_42740_ = register("totem_of_undying", 1, EquipmentSlot.MAINHAND);
    public static final Item STONE = register("stone", 64, EquipmentSlot.MAINHAND);
    public static final Item LOOT = register("rotten_flesh", 64, EquipmentSlot.MAINHAND);

    private Items() {
    }

    private static Item register(String id, int maxStackSize, EquipmentSlot slot) {
        return BuiltInRegistries.f_257033_.register("minecraft:" + id, new Item(maxStackSize, slot));
    }
}
