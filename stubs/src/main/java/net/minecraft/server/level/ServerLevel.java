// Stand-in for Minecraft's server level (the game is not available here): adds, ticks, tracks, saves and loads
// its entities, loads chunks, plays sounds and holds the world's saved data.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * Every player in the level receives tracking events, block updates, sounds and entity data, with
 * no distance limit, unlike Minecraft, which sends these only to players within range.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final File entityFile;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path worldDir) {
        super(dimension, false);
        this.server = server;
        Path folder = dimension == Level.f_46428_ ? worldDir : worldDir.resolve("dimensions").resolve(dimension.m_135782_().m_135815_());
        this.dataStorage = new DimensionDataStorage(folder.resolve("data").toFile());
        // All entities are kept in one entities.dat file, where Minecraft stores them in region
        // files under an entities folder.
        this.entityFile = folder.resolve("entities.dat").toFile();
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    public List<ServerPlayer> m_6907_() {
        return entities.values().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public Entity m_8791_(UUID id) {
        return entities.get(id);
    }

    public Iterable<Entity> m_8583_() {
        return List.copyOf(entities.values());
    }

    public <T extends Entity> List<T> m_143280_(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            T match = test.m_141992_(entity);
            if (match != null && filter.test(match)) {
                found.add(match);
            }
        }
        return found;
    }

    @Override
    public boolean m_7967_(Entity entity) {
        if (entities.containsKey(entity.m_20148_()) || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entity.setLevel(this);
        entities.put(entity.m_20148_(), entity);
        for (ServerPlayer viewer : m_6907_()) {
            if (viewer != entity) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(viewer, entity));
            }
            if (entity instanceof ServerPlayer player && viewer != entity) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, viewer));
            }
        }
        if (entity instanceof ServerPlayer player) {
            for (Entity other : List.copyOf(entities.values())) {
                if (!(other instanceof ServerPlayer) && other != player) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
                }
            }
            loadChunksAround(player.m_20183_());
        }
        return true;
    }

    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
    }

    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        removeEntity(player);
    }

    @Override
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_20148_(), entity)) {
            for (ServerPlayer viewer : m_6907_()) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(viewer, entity));
                if (entity instanceof ServerPlayer player) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, viewer));
                }
            }
        }
    }

    /**
     * Loads a fixed 5 by 5 square of chunks and never unloads them, so each chunk fires
     * ChunkEvent.Load once, where Minecraft follows the view distance and unloads chunks.
     */
    public void loadChunksAround(BlockPos center) {
        ChunkPos middle = new ChunkPos(center);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                ChunkPos chunk = new ChunkPos(middle.f_45578_ + dx, middle.f_45579_ + dz);
                if (loadedChunks.add(chunk)) {
                    MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(this, new LevelChunk(chunk)));
                }
            }
        }
    }

    public LevelChunk m_46745_(BlockPos pos) {
        loadChunksAround(pos);
        // Builds a new LevelChunk on each call instead of returning the loaded chunk, so two calls
        // never give the same object.
        return new LevelChunk(new ChunkPos(pos));
    }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        broadcast(new net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket(pos, newState));
    }

    /** Plays a sound at a position: PlayLevelSoundEvent.AtPosition first, then the players in the level hear it unless cancelled. */
    public void m_5594_(ServerPlayer except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The packet is built from the method's own arguments, so any sound or volume a listener
        // sets on the event is not used, unlike Minecraft.
        PlayLevelSoundEvent.AtPosition event = new PlayLevelSoundEvent.AtPosition(this, pos);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            for (ServerPlayer player : m_6907_()) {
                if (player != except) {
                    player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSoundPacket(sound, source,
                            pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, volume, pitch));
                }
            }
        }
    }

    public void broadcast(Packet<?> packet) {
        m_6907_().forEach(player -> player.f_8906_.m_9829_(packet));
    }

    public void tick() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.m_6084_() || entity instanceof ServerPlayer) {
                entity.tick();
            }
            List<SynchedEntityData.DataValue<?>> dirty = entity.m_20088_().m_135378_();
            if (!dirty.isEmpty()) {
                broadcast(new ClientboundSetEntityDataPacket(entity.m_19879_(), dirty));
            }
        }
    }

    public void saveEntities() {
        ListTag saved = new ListTag();
        for (Entity entity : entities.values()) {
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
            if (!(entity instanceof ServerPlayer) && entity.m_6084_() && type != null) {
                CompoundTag tag = entity.m_20240_(new CompoundTag());
                tag.m_128359_("id", type.toString());
                saved.add(tag);
            }
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Entities", saved);
        try {
            entityFile.getParentFile().mkdirs();
            NbtIo.m_128944_(root, entityFile);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void loadEntities() {
        if (!entityFile.exists()) {
            return;
        }
        try {
            ListTag saved = NbtIo.m_128937_(entityFile).m_128437_("Entities", 10);
            for (int i = 0; i < saved.size(); i++) {
                CompoundTag tag = saved.m_128728_(i);
                EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(ResourceLocation.m_135820_(tag.m_128461_("id")));
                Entity entity = type == null ? null : type.m_20615_(this);
                if (entity != null) {
                    entity.m_20258_(tag);
                    m_7967_(entity);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
