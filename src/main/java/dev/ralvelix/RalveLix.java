/*
 * Mod entry point. Its constructor registers PlayerDropConfig.SPEC as the server config and
 * subscribes each listed class on the Forge event bus. Classes rather than instances are
 * registered, so only their static @SubscribeEvent methods receive events.
 */
package dev.ralvelix;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod(RalveLix.MOD_ID)
public final class RalveLix {
    public static final String MOD_ID = "playerdroplifespan";

    public RalveLix() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, PlayerDropConfig.SPEC);
        MinecraftForge.EVENT_BUS.register(PlayerDropHandler.class);
        MinecraftForge.EVENT_BUS.register(DropLifespanCommands.class);
        MinecraftForge.EVENT_BUS.register(RalveLixCommands.class);
        MinecraftForge.EVENT_BUS.register(PlaytimeTracker.class);
        MinecraftForge.EVENT_BUS.register(LeaderboardCommands.class);
        MinecraftForge.EVENT_BUS.register(VanishManager.class);
        MinecraftForge.EVENT_BUS.register(AdminChat.class);
        MinecraftForge.EVENT_BUS.register(CommandLogs.class);
        MinecraftForge.EVENT_BUS.register(ChatMentions.class);
        MinecraftForge.EVENT_BUS.register(AfkManager.class);
        MinecraftForge.EVENT_BUS.register(JailManager.class);
        MinecraftForge.EVENT_BUS.register(FreezeManager.class);
        MinecraftForge.EVENT_BUS.register(MaintenanceManager.class);
        // LunchCommandSound relies on LunchPermissions only through its static NODES map, which
        // fills when that class loads, so this registration order does not matter for it.
        MinecraftForge.EVENT_BUS.register(LunchCommandSound.class);
        MinecraftForge.EVENT_BUS.register(HologramCommands.class);
        MinecraftForge.EVENT_BUS.register(HologramButtonHandler.class);
        MinecraftForge.EVENT_BUS.register(HologramLeaderboardTicker.class);
        MinecraftForge.EVENT_BUS.register(PinataManager.class);
        // Without this line, registerNodes would never receive PermissionGatherEvent.Nodes.
        MinecraftForge.EVENT_BUS.register(LunchPermissions.class);
        MinecraftForge.EVENT_BUS.register(StaffMenu.class);
        MinecraftForge.EVENT_BUS.register(TeleportCommands.class);
        MinecraftForge.EVENT_BUS.register(NpcManager.class);
        MinecraftForge.EVENT_BUS.register(SpawnProtectionManager.class);
        MinecraftForge.EVENT_BUS.register(TimerManager.class);
    }
}
