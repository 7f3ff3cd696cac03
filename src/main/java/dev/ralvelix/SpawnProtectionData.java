/*
 * Stores numbered box regions, each tied to a dimension name and a mob category, and answers
 * whether an entity would be blocked from spawning at its position. Regions are saved with the
 * world. Add, remove and load are the only ways the list changes. A mob is blocked as soon as any
 * region contains it and that region's category matches, so overlapping regions simply combine.
 */
package dev.ralvelix;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class SpawnProtectionData extends SavedData {
    private final List<Region> regions = new ArrayList<>();
    /**
     * The next ID to hand out. It only grows, so the IDs of removed regions are not reused.
     */
    private int nextId = 1;

    public static SpawnProtectionData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                SpawnProtectionData::load, SpawnProtectionData::new, "ralvelix_spawn_protection");
    }

    public static SpawnProtectionData load(CompoundTag tag) {
        SpawnProtectionData data = new SpawnProtectionData();
        // Clamped to at least 1, so a zero or negative stored value cannot produce ID 0 or below.
        data.nextId = Math.max(1, tag.m_128451_("next_id"));
        // 10 is the compound tag type id
        ListTag list = tag.m_128437_("regions", 10);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag region = list.m_128728_(index);
            Category category = Category.parse(region.m_128461_("category"));
            // Entries whose category text no longer parses are dropped, rather than failing the
            // whole load.
            if (category != null) {
                data.regions.add(new Region(
                        region.m_128451_("id"), region.m_128461_("dimension"),
                        region.m_128451_("min_x"), region.m_128451_("min_y"), region.m_128451_("min_z"),
                        region.m_128451_("max_x"), region.m_128451_("max_y"), region.m_128451_("max_z"), category));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("next_id", nextId);
        ListTag list = new ListTag();
        for (Region region : regions) {
            CompoundTag value = new CompoundTag();
            value.m_128405_("id", region.id());
            value.m_128359_("dimension", region.dimension());
            value.m_128405_("min_x", region.minX());
            value.m_128405_("min_y", region.minY());
            value.m_128405_("min_z", region.minZ());
            value.m_128405_("max_x", region.maxX());
            value.m_128405_("max_y", region.maxY());
            value.m_128405_("max_z", region.maxZ());
            value.m_128359_("category", region.category().id());
            list.add(value);
        }
        tag.m_128365_("regions", list);
        return tag;
    }

    public Region add(String dimension, int x1, int y1, int z1, int x2, int y2, int z2, Category category) {
        // Corners may be given in any order; they are sorted per axis. For example, (10, 64, -5)
        // and (2, 70, 3) become min (2, 64, -5) and max (10, 70, 3).
        Region region = new Region(nextId++, dimension, Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2), category);
        regions.add(region);
        this.m_77762_();
        return region;
    }

    public boolean remove(int id) {
        boolean removed = regions.removeIf(region -> region.id() == id);
        // Flags the data for saving only when a region with that ID was actually found.
        if (removed) this.m_77762_();
        return removed;
    }

    public List<Region> regions() {
        // Callers get an unmodifiable copy and cannot change the stored list.
        return List.copyOf(regions);
    }

    public boolean blocks(Level level, Entity entity) {
        for (Region region : regions) {
            if (region.contains(level, entity) && region.category().blocks(entity)) {
                return true;
            }
        }
        return false;
    }

    public enum Category {
        HOSTILE("hostile"), PASSIVE("passive"), BOTH("both");
        private final String id;

        Category(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * Entities that are not Mob are never blocked, and Enemy marks a mob as hostile. Because
         * && binds tighter than ||, each category tests only its own side.
         */
        public boolean blocks(Entity entity) {
            if (!(entity instanceof Mob mob)) return false;
            boolean hostile = mob instanceof Enemy;
            return this == BOTH || this == HOSTILE && hostile || this == PASSIVE && !hostile;
        }

        /**
         * Accepts a few aliases in any letter case and returns null for anything else, which
         * callers treat as an invalid category.
         */
        public static Category parse(String value) {
            return switch (value.toLowerCase(Locale.ROOT)) {
                case "hostile" -> HOSTILE;
                case "passive", "nonhostile", "non-hostile" -> PASSIVE;
                case "both", "all" -> BOTH;
                default -> null;
            };
        }
    }

    public record Region(int id, String dimension, int minX, int minY, int minZ,
                         int maxX, int maxY, int maxZ, Category category) {
        /**
         * Bounds are whole blocks and inclusive: adding 1 to each max lets any position inside the
         * max block count. With minX 2 and maxX 10, x 10.9 is inside and 11.0 is not. The
         * dimension must match the stored text exactly.
         */
        public boolean contains(Level level, Entity entity) {
            return level.m_46472_().m_135782_().toString().equals(dimension)
                    && entity.m_20185_() >= minX && entity.m_20185_() < maxX + 1.0D
                    && entity.m_20186_() >= minY && entity.m_20186_() < maxY + 1.0D
                    && entity.m_20189_() >= minZ && entity.m_20189_() < maxZ + 1.0D;
        }
    }
}
