// Stand-in for Minecraft's server-side player (the game is not available here): messages, sounds, menus, game
// mode, abilities, teleports and the tab-list name, all sent through the player's connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Opening a menu puts the container's filled slots into the open-screen packet, where Minecraft
 * sends the contents in a separate packet.
 */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
    private final MinecraftServer server;
    private int containerCounter;
    private Component tabListDisplayName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer m_20194_() {
        return server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    @Override
    public boolean m_20310_(int level) {
        return server.m_129944_(m_36316_()) >= level;
    }

    public void m_213846_(Component message) {
        f_8906_.m_9829_(new ClientboundSystemChatPacket(message, false));
    }

    public void m_5661_(Component message, boolean actionBar) {
        f_8906_.m_9829_(new ClientboundSystemChatPacket(message, actionBar));
    }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        f_8906_.m_9829_(new ClientboundSoundPacket(sound, source, m_20185_(), m_20186_(), m_20189_(), volume, pitch));
    }

    /**
     * Only stores the mode and reports whether it changed, where Minecraft also posts Forge's game
     * mode event and updates the client.
     */
    public boolean m_143403_(GameType gameType) {
        return f_8941_.m_143473_(gameType);
    }

    public void m_6885_() {
        f_8906_.m_9829_(new ClientboundPlayerAbilitiesPacket(m_150110_().f_35936_, m_150110_().f_35935_));
    }

    public OptionalInt m_5893_(MenuProvider provider) {
        if (f_36096_ != null) {
            m_6915_();
        }
        containerCounter = containerCounter % 100 + 1;
        // A null menu from the provider is not handled here, where Minecraft returns an empty
        // result.
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        f_36096_ = menu;
        Container container = menu.container();
        List<String> filled = new ArrayList<>();
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (!container.m_8020_(slot).m_41619_()) {
                filled.add(slot + "=" + container.m_8020_(slot).m_41786_().getString());
            }
        }
        f_8906_.m_9829_(new ClientboundOpenScreenPacket(containerCounter, provider.m_5446_(), filled));
        return OptionalInt.of(containerCounter);
    }

    public void m_6915_() {
        if (f_36096_ != null) {
            f_36096_.m_6877_(this);
            f_36096_ = null;
        }
    }

    public void m_8999_(ServerLevel destination, double x, double y, double z, float yRot, float xRot) {
        if (destination != level) {
            ServerLevel from = m_284548_();
            from.removeEntity(this);
            setLevel(destination);
            destination.m_8834_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        }
        f_8906_.m_9774_(x, y, z, yRot, xRot);
        destination.loadChunksAround(m_20183_());
    }

    public boolean m_264318_(ServerLevel destination, double x, double y, double z, Set<?> relative, float yRot, float xRot) {
        // The relative set is ignored and the result is always true.
        m_8999_(destination, x, y, z, yRot, xRot);
        return true;
    }

    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    public void refreshTabListName() {
        PlayerEvent.TabListNameFormat event = new PlayerEvent.TabListNameFormat(this);
        MinecraftForge.EVENT_BUS.post(event);
        tabListDisplayName = event.getDisplayName();
        server.m_6846_().m_11268_(new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME, this));
    }
}
