// Stand-in for Minecraft's dedicated server (the game is not available here): an overworld, a nether and an
// end, the player list, commands, the tick loop with Forge's tick events, queued tasks, and saving on stop.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.server.permission.PermissionAPI;

/**
 * Nothing here runs by itself: the caller calls start, then tick, then stop directly, with no tick
 * loop or timing of its own, unlike Minecraft's server, which runs its own loop on its own thread.
 */
public class MinecraftServer implements CommandSource {
    private final Path worldDir;
    private final PrintStream out;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final GameProfileCache profileCache;
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Thread serverThread;
    private int tickCount;

    public MinecraftServer(Path worldDir, PrintStream out) {
        this.worldDir = worldDir;
        this.out = out;
        worldDir.toFile().mkdirs();
        for (ResourceKey<Level> dimension : new ResourceKey[]{Level.f_46428_, Level.f_46429_, Level.f_46430_}) {
            levels.put(dimension, new ServerLevel(this, dimension, worldDir));
        }
        playerList = new PlayerList(this, worldDir.resolve("playerdata"));
        profileCache = new GameProfileCache(worldDir.resolve("usercache.json"));
    }

    /** Starts as Forge does: SERVER configs from the world, permission nodes, commands, entities, then ServerStartedEvent. */
    public void start() {
        serverThread = Thread.currentThread();
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getType() == ModConfig.Type.SERVER) {
                config.load(worldDir.resolve("serverconfig"));
            }
        }
        PermissionAPI.initializePermissionAPI();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_(), new CommandBuildContext()));
        for (ServerLevel level : levels.values()) {
            // Only the 5 by 5 chunks around (0, 64, 0) are loaded in each level, where Minecraft
            // prepares the area around the world spawn.
            level.loadChunksAround(new BlockPos(0, 64, 0));
            level.loadEntities();
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void tick() {
        runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        for (ServerPlayer player : playerList.m_11314_()) {
            playerList.m_11239_(player).increment(net.minecraft.stats.Stats.f_12988_, net.minecraft.stats.Stats.f_144255_, 1);
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        runTasks();
    }

    public void runTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        for (ServerLevel level : levels.values()) {
            level.saveEntities();
            level.m_8895_().m_78151_();
        }
    }

    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public Commands m_129892_() {
        return commands;
    }

    public CommandSourceStack m_129893_() {
        // The source sits at the fixed point (0, 64, 0), where Minecraft places the server's own
        // command source at the world spawn.
        return new CommandSourceStack(this, null, new Vec3(0, 64, 0), m_129783_(), 4, "Server", this);
    }

    public int m_129921_() {
        return tickCount;
    }

    public GameProfileCache m_129927_() {
        return profileCache;
    }

    public MinecraftSessionService m_129925_() {
        return sessionService;
    }

    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public int m_129944_(GameProfile profile) {
        return playerList.opLevel(profile.getId());
    }

    @Override
    public void m_213846_(Component message) {
        // Prints to the given stream with a prefix, instead of writing to the server log.
        out.println("[Server] " + message.getString());
    }
}
