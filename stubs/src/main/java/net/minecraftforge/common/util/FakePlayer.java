// Stand-in for Forge's fake player (Forge is not available here): a server player with no client, whose connection has no
// channel until one is given.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.m_7654_(), level, profile);
        new ServerGamePacketListenerImpl(new Connection(null), this);
    }

    @Override
    public boolean m_20310_(int level) {
        return false;
    }
}
