// Stand-in for the game's dedicated-server launcher (the game is not available here): constructs the mod named
// on the command line, starts a server on a world folder, and reads lines from standard input. A plain line is
// a console command; the other lines stand in for game clients and the world. Everything a player or the
// console is sent is printed, one line each, with the receiver's name.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundDisconnectPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.ModLoadingContext;

public final class Main {
    private static Object mod;
    private final MinecraftServer server;
    private final PrintStream out;
    private final Map<String, EmbeddedChannel> clients = new LinkedHashMap<>();

    /** Constructs the mod class once per JVM, as the host does, then starts a server on the world folder. */
    public Main(Path world, String modClass, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        synchronized (Main.class) {
            if (mod == null) {
                Class<?> type = Class.forName(modClass);
                ModLoadingContext.get().setActiveModId(type.getAnnotation(net.minecraftforge.fml.common.Mod.class).value());
                mod = type.getConstructor().newInstance();
            }
        }
        server = new MinecraftServer(world, out);
        server.start();
    }

    public MinecraftServer server() {
        return server;
    }

    public static void main(String[] args) throws Exception {
        // Takes the mod class as the first argument and an optional world folder as the second,
        // defaulting to "world". Minecraft's launcher reads named options such as --world instead.
        Main host = new Main(Path.of(args.length > 1 ? args[1] : "world"), args[0], System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.strip().equals("stop"); line = input.readLine()) {
            host.run(line.strip());
        }
        host.run("stop");
    }

    /** Runs one input line, then prints what every client was sent. */
    public void run(String line) {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "leave" -> player(words[1]).f_8906_.m_9942_(Component.m_237113_("Disconnected"));
                case "as" -> server.m_129892_().m_230957_(player(words[1]).m_20203_(), rest(line, 2));
                case "chat" -> chat(player(words[1]), rest(line, 2));
                case "click" -> player(words[1]).f_36096_.m_150399_(Integer.parseInt(words[2]), 0, ClickType.PICKUP, player(words[1]));
                case "hold" -> hold(player(words[1]), words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1);
                case "drop" -> drop(player(words[1]));
                case "use" -> MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player(words[1]), InteractionHand.MAIN_HAND,
                        entity(player(words[1]).m_284548_(), words[2])));
                case "attack" -> attack(player(words[1]), entity(player(words[1]).m_284548_(), words[2]));
                case "break" -> breakBlock(player(words[1]), pos(words, 2));
                case "spawn" -> spawn(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "entities" -> server.m_129785_().forEach(level -> level.m_8583_().forEach(entity -> out.println("entity " + entity.m_20148_()
                        + " " + BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()) + " " + level.m_46472_().m_135782_() + " "
                        + Math.round(entity.m_20185_() * 100) / 100.0 + " " + Math.round(entity.m_20186_() * 100) / 100.0 + " "
                        + Math.round(entity.m_20189_() * 100) / 100.0 + " \"" + entity.m_7755_().getString() + "\" " + entity.m_19880_())));
                case "block" -> out.println("block " + BuiltInRegistries.BLOCK.m_7981_(server.m_129783_().m_8055_(pos(words, 1)).m_60734_()));
                case "tick" -> {
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                        server.tick();
                    }
                }
                case "stop" -> server.stop();
                default -> server.m_129892_().m_230957_(server.m_129893_(), line);
            }
        } catch (RuntimeException exception) {
            out.println("error: " + exception);
        }
        server.runTasks();
        printClients();
    }

    private static String rest(String line, int skipWords) {
        String[] parts = line.split(" ", skipWords + 1);
        return parts.length > skipWords ? parts[skipWords] : "";
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    private static Entity entity(ServerLevel level, String id) {
        Entity entity = level.m_8791_(UUID.fromString(id));
        if (entity == null) {
            throw new IllegalArgumentException("no entity " + id);
        }
        return entity;
    }

    private void join(String name, boolean op) {
        GameProfile profile = PlayerList.offlineProfile(name);
        if (op) {
            server.m_6846_().op(profile.getId(), 4);
        }
        // An in-memory Netty EmbeddedChannel takes the place of the client connection, with none
        // of the login handshake Minecraft runs before placing a player; printClients later drains
        // its outbound packets.
        EmbeddedChannel channel = new EmbeddedChannel();
        clients.put(name, channel);
        server.m_6846_().placeNewPlayer(profile, channel);
    }

    private void chat(ServerPlayer player, String text) {
        Component message = Component.m_237113_("<" + player.m_36316_().getName() + "> " + text);
        // Broadcasts an unsigned literal "<name> text" line when no handler cancels the event,
        // where Minecraft sends a signed player chat message decorated by its chat type.
        if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, Component.m_237113_(text)))) {
            server.m_6846_().m_240416_(message, false);
        }
    }

    private void hold(ServerPlayer player, String id, int count) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        Item item = location == null ? null : BuiltInRegistries.f_257033_.m_7745_(location);
        if (item == null) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        player.m_150109_().m_6836_(player.m_150109_().f_35977_, new ItemStack(item, count));
    }

    private void drop(ServerPlayer player) {
        ItemEntity item = player.m_36176_(player.m_150109_().m_8016_(player.m_150109_().f_35977_), false);
        if (item != null) {
            out.println("dropped " + item.m_20148_());
        }
    }

    private void attack(ServerPlayer player, Entity target) {
        if (!MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target)) && target instanceof LivingEntity living) {
            // Deals a fixed 1.0 damage whatever the player holds, where a Minecraft player attack
            // scales with the weapon, attributes, cooldown and enchantments.
            living.hurt(player, 1.0F);
        }
    }

    private void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos))
                || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, player))) {
            return;
        }
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        // Always plays the stone breaking sound, where Minecraft plays the broken block's own
        // sound.
        level.m_5594_(null, pos, SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.0F, 1.0F);
        // Drops one item sharing the block's id, at the block centre, only when that lookup gives
        // non-null; Minecraft rolls the block's loot table instead.
        Item drop = BuiltInRegistries.f_257033_.m_7745_(BuiltInRegistries.BLOCK.m_7981_(state.m_60734_()));
        if (drop != null) {
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, new ItemStack(drop)));
        }
    }

    private void spawn(String id, double x, double y, double z) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        EntityType<?> type = location == null ? null : BuiltInRegistries.f_256780_.m_7745_(location);
        ServerLevel level = server.m_129783_();
        if (type == null || !(type.m_20615_(level) instanceof Mob mob)) {
            throw new IllegalArgumentException("not a mob: " + id);
        }
        mob.m_7678_(x, y, z, 0, 0);
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level);
        MinecraftForge.EVENT_BUS.post(event);
        boolean spawned = !event.isSpawnCancelled() && level.m_7967_(mob);
        out.println(spawned ? "spawned " + mob.m_20148_() : "spawn cancelled");
    }

    private void printClients() {
        clients.forEach((name, channel) -> {
            for (Object packet = channel.readOutbound(); packet != null; packet = channel.readOutbound()) {
                out.println("[" + name + "] " + describe(packet));
            }
        });
    }

    private static String describe(Object packet) {
        if (packet instanceof ClientboundSystemChatPacket chat) {
            return (chat.f_240374_() ? "actionbar: " : "chat: ") + chat.f_237849_().getString();
        } else if (packet instanceof ClientboundSetTitleTextPacket title) {
            return "title: " + title.text().getString();
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            return "subtitle: " + subtitle.text().getString();
        } else if (packet instanceof ClientboundBossEventPacket bar) {
            return "bossbar " + bar.operation() + ": " + bar.name().getString() + " " + bar.progress();
        } else if (packet instanceof ClientboundOpenScreenPacket menu) {
            return "menu \"" + menu.title().getString() + "\" " + menu.filledSlots();
        } else if (packet instanceof ClientboundPlayerInfoUpdatePacket info) {
            return "playerinfo " + info.actions() + " " + info.entries().stream().map(entry -> entry.profile().getName()
                    + (entry.displayName() == null ? "" : " \"" + entry.displayName().getString() + "\"")).toList();
        } else if (packet instanceof ClientboundDisconnectPacket disconnect) {
            return "disconnected: " + disconnect.reason().getString().replace("\n", " ");
        } else if (packet instanceof ClientboundSoundPacket sound) {
            return "sound " + sound.sound().location();
        } else if (packet instanceof ClientboundSetEntityDataPacket data) {
            return "entitydata " + data.id() + " " + data.packedItems().stream().map(item -> item.f_252525_() instanceof Component text
                    ? "\"" + text.getString() + "\"" : String.valueOf(item.f_252525_())).toList();
        }
        return packet.toString();
    }
}
