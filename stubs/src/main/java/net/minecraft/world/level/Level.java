// Stand-in for Minecraft's level (the game is not available here): a flat world (stone below y 64, air above)
// with placed blocks, block entities, loaded chunks and its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));
    private static final int GROUND_Y = 64;

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Set<ChunkPos> loadedChunks = new HashSet<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public abstract MinecraftServer m_7654_();

    /**
     * Fixed here for every dimension, unlike Minecraft, where the build limits come from the
     * dimension type.
     */
    public int m_141937_() {
        return -64;
    }

    public int m_151558_() {
        return 320;
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState placed = blocks.get(pos);
        if (placed != null) {
            return placed;
        }
        boolean solid = pos.m_123342_() >= m_141937_() && pos.m_123342_() < GROUND_Y;
        return (solid ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
    }

    /**
     * Flags are ignored here, so no neighbor updates, client sync or lighting follow, unlike
     * Minecraft.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) {
            return false;
        }
        blocks.put(pos.m_7949_(), state);
        blockEntities.remove(pos);
        return true;
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean m_46805_(BlockPos pos) {
        return loadedChunks.contains(new ChunkPos(pos));
    }

    public abstract boolean m_7967_(Entity entity);

    public abstract void removeEntity(Entity entity);

    public List<? extends Player> m_6907_() {
        return entities.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            // Only the entity's position is tested, not its bounding box as in Minecraft, so an
            // entity that only overlaps the box is missed.
            if (type.isInstance(entity) && box.contains(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
}
