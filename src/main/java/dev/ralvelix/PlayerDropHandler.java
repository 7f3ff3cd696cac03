/*
 * Sets item entity lifespans from the drop-despawn config and records each item's drop category in
 * its persistent data. Tossed items and player death drops count as players, other living-entity
 * drops as mobs, and an item joining a level uses its stored category or falls back to natural.
 * updateLoadedDrops reapplies the lifespan to loaded items of one category, so a changed setting
 * reaches items already on the ground.
 */
package dev.ralvelix;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class PlayerDropHandler {
    private static final String DROP_TYPE_KEY = "playerdroplifespan_drop_type";

    private PlayerDropHandler() {
    }

    @SubscribeEvent
    public static void onPlayerToss(ItemTossEvent event) {
        ItemEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) {
            return;
        }

        apply(entity, PlayerDropConfig.DropType.PLAYERS);
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Drops from a dying player are tagged PLAYERS, and drops from any other living entity are
        // tagged MOBS.
        PlayerDropConfig.DropType type = event.getEntity() instanceof Player
                ? PlayerDropConfig.DropType.PLAYERS
                : PlayerDropConfig.DropType.MOBS;

        for (ItemEntity entity : event.getDrops()) {
            if (!entity.m_9236_().f_46443_) {
                apply(entity, type);
            }
        }
    }

    @SubscribeEvent
    public static void onItemEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ItemEntity entity)) {
            return;
        }

        // An item that already carries a category keeps it when it joins the level; an untagged
        // item counts as natural.
        CompoundTag data = entity.getPersistentData();
        PlayerDropConfig.DropType type;
        // 8 is the NBT string tag type.
        if (data.m_128425_(DROP_TYPE_KEY, 8)) {
            type = PlayerDropConfig.DropType.fromCommandName(data.m_128461_(DROP_TYPE_KEY));
        } else {
            type = PlayerDropConfig.DropType.NATURAL;
        }

        apply(entity, type);
    }

    /**
     * Writes the category tag on every call, so later joins and updates see the same category. For
     * example, 120 seconds becomes a lifespan of 2400.
     */
    public static void apply(ItemEntity entity, PlayerDropConfig.DropType type) {
        entity.getPersistentData().m_128359_(DROP_TYPE_KEY, type.commandName());
        // Lifespan is measured in ticks.
        entity.lifespan = type.seconds() * 20;
    }

    /**
     * Walks every item entity in each loaded level, and only those whose stored category equals
     * the changed one get the new lifespan.
     */
    public static void updateLoadedDrops(MinecraftServer server, PlayerDropConfig.DropType changedType) {
        for (ServerLevel level : server.m_129785_()) {
            for (ItemEntity entity : level.m_143280_(EntityTypeTest.m_156916_(ItemEntity.class),
                    entity -> true)) {
                PlayerDropConfig.DropType type = getType(entity);
                if (type == changedType) {
                    apply(entity, type);
                }
            }
        }
    }

    /**
     * Uses the same fallback as the join handler: without a string tag under the key, an item
     * counts as natural.
     */
    private static PlayerDropConfig.DropType getType(ItemEntity entity) {
        CompoundTag data = entity.getPersistentData();
        if (data.m_128425_(DROP_TYPE_KEY, 8)) {
            return PlayerDropConfig.DropType.fromCommandName(data.m_128461_(DROP_TYPE_KEY));
        }
        return PlayerDropConfig.DropType.NATURAL;
    }
}
