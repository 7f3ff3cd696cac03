package dev.ralvelix;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/** Starts the stand-in server with the mod through the same path as the start, and collects what it prints. */
final class TestServer implements AutoCloseable {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final Main host;
    final Path world;

    TestServer() throws Exception {
        this(Files.createTempDirectory("ralvelix-world"));
    }

    TestServer(Path world) throws Exception {
        this.world = world;
        host = new Main(world, RalveLix.class.getName(), new PrintStream(buffer, true, StandardCharsets.UTF_8));
        buffer.reset();
    }

    MinecraftServer server() {
        return host.server();
    }

    /** Runs the input lines and returns what was printed meanwhile, one entry a line. */
    List<String> run(String... lines) {
        buffer.reset();
        for (String line : lines) {
            host.run(line);
        }
        return List.of(buffer.toString(StandardCharsets.UTF_8).split("\n"));
    }

    /** The printed lines received by one player, without the "[name] " prefix. */
    static List<String> to(String name, List<String> output) {
        return output.stream().filter(line -> line.startsWith("[" + name + "] ")).map(line -> line.substring(name.length() + 3)).toList();
    }

    @Override
    public void close() {
        host.run("stop");
    }
}
