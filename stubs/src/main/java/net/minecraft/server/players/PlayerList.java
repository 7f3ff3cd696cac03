// Stand-in for Minecraft's player list (the game is not available here): joins (ban check, saved player data,
// join message, Forge login events), leaves, lookups, op levels, stats and broadcasts.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final Path dataDir;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private final Map<UUID, ServerStatsCounter> stats = new HashMap<>();
    private final UserBanList bans = new UserBanList();

    public PlayerList(MinecraftServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public void op(UUID id, int level) {
        ops.put(id, level);
    }

    public int opLevel(UUID id) {
        return ops.getOrDefault(id, 0);
    }

    /** A client joins: refused while banned, else its saved data is loaded and it enters the overworld. */
    public ServerPlayer placeNewPlayer(GameProfile profile, EmbeddedChannel channel) {
        UserBanListEntry ban = bans.get(profile.getId());
        // A second login with an id that is already online is refused here, whereas the game
        // disconnects the player already online and lets the new one in.
        if (ban != null || m_11259_(profile.getId()) != null) {
            channel.writeOutbound(new ClientboundSystemChatPacket(Component.m_237113_(ban != null
                    ? "You are banned from this server. Reason: " + ban.reason() : "You are already logged in."), false));
            channel.close();
            return null;
        }
        channel.pipeline().addLast("packet_handler", new ChannelDuplexHandler());
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
        new ServerGamePacketListenerImpl(new Connection(channel), player);
        // Every player starts at this fixed point unless saved data sets a position, where the
        // game uses the level's spawn.
        player.m_7678_(0.5, 64, 0.5, 0, 0);
        CompoundTag saved = load(profile.getId());
        if (saved != null) {
            player.m_20258_(saved);
            player.m_143403_(GameType.m_46402_(saved.m_128461_("GameMode"), GameType.SURVIVAL));
            // Play time is kept in the player's saved data here, where the game keeps statistics
            // in a separate stats file.
            m_11239_(player).increment(Stats.f_12988_, Stats.f_144255_, saved.m_128451_("PlayTime"));
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(player));
        server.m_129927_().m_10991_(profile);
        m_240416_(Component.m_237110_("multiplayer.player.joined", player.m_5446_()).m_130940_(ChatFormatting.YELLOW), false);
        players.add(player);
        player.m_284548_().m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void remove(ServerPlayer player, Component reason) {
        if (!players.contains(player)) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        CompoundTag saved = player.m_20240_(new CompoundTag());
        saved.m_128359_("GameMode", player.f_8941_.m_9290_().m_46405_());
        saved.m_128405_("PlayTime", m_11239_(player).m_13017_(Stats.f_12988_, Stats.f_144255_));
        try {
            dataDir.toFile().mkdirs();
            NbtIo.m_128944_(saved, new File(dataDir.toFile(), player.m_20148_() + ".dat"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        player.m_284548_().removeEntity(player);
        players.remove(player);
        stats.remove(player.m_20148_());
        m_240416_(Component.m_237110_("multiplayer.player.left", player.m_5446_()).m_130940_(ChatFormatting.YELLOW), false);
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) {
            // A literal message here, where the game sends a translated shutdown message.
            player.f_8906_.m_9942_(Component.m_237113_("Server closed"));
        }
    }

    private CompoundTag load(UUID id) {
        File file = new File(dataDir.toFile(), id + ".dat");
        try {
            return file.exists() ? NbtIo.m_128937_(file) : null;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public List<ServerPlayer> m_11314_() {
        return List.copyOf(players);
    }

    public ServerPlayer m_11259_(UUID id) {
        return players.stream().filter(player -> player.m_20148_().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer m_11255_(String name) {
        return players.stream().filter(player -> player.m_36316_().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public UserBanList m_11295_() {
        return bans;
    }

    public ServerStatsCounter m_11239_(ServerPlayer player) {
        return stats.computeIfAbsent(player.m_20148_(), ignored -> new ServerStatsCounter());
    }

    public int m_11312_() {
        // Fixed at 10 here, while the game returns the view distance set for the server.
        return 10;
    }

    public void m_240416_(Component message, boolean overlay) {
        server.m_213846_(message);
        m_11268_(new ClientboundSystemChatPacket(message, overlay));
    }

    public void m_11268_(Packet<?> packet) {
        for (ServerPlayer player : players) {
            player.f_8906_.m_9829_(packet);
        }
    }
}
