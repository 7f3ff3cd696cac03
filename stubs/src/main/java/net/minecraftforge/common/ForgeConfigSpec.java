// Stand-in for Forge's ForgeConfigSpec (Forge is not available here): int values kept in memory, loaded from and saved to a "path = value" file.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForgeConfigSpec {
    private final List<IntValue> values;
    private Path file;

    private ForgeConfigSpec(List<IntValue> values) {
        this.values = List.copyOf(values);
    }

    public synchronized void load(Path file) {
        Map<String, String> read = new HashMap<>();
        boolean complete = Files.exists(file);
        try {
            for (String line : complete ? Files.readAllLines(file) : List.<String>of()) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.strip().startsWith("#")) {
                    read.put(line.substring(0, eq).strip(), line.substring(eq + 1).strip());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (IntValue v : values) {
            boolean valid;
            try {
                int parsed = Integer.parseInt(read.get(v.path));
                valid = parsed >= v.min && parsed <= v.max;
                v.value = valid ? parsed : v.defaultValue;
            } catch (NumberFormatException e) {
                valid = false;
                v.value = v.defaultValue;
            }
            complete &= valid;
        }
        this.file = file;
        if (!complete) {
            save();
        }
    }

    public synchronized void save() {
        if (file == null) {
            return;
        }
        StringBuilder out = new StringBuilder();
        for (IntValue v : values) {
            if (v.comment != null) {
                v.comment.lines().forEach(c -> out.append('#').append(c).append('\n'));
            }
            out.append("#Range: ").append(v.min).append(" ~ ").append(v.max).append('\n');
            out.append(v.path).append(" = ").append(v.value).append("\n\n");
        }
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            Files.writeString(file, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<IntValue> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Bad range for " + path + ": " + defaultValue + " in " + min + " ~ " + max);
            }
            if (values.stream().anyMatch(v -> v.path.equals(path))) {
                throw new IllegalArgumentException("Duplicate config path " + path);
            }
            IntValue value = new IntValue(path, comment, defaultValue, min, max);
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class IntValue {
        private final String path;
        private final String comment;
        private final int defaultValue;
        private final int min;
        private final int max;
        private volatile int value;

        private IntValue(String path, String comment, int defaultValue, int min, int max) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        /**
         * Before load this returns the default, whereas Forge's value throws an
         * IllegalStateException until its config is loaded.
         */
        public Integer get() {
            return value;
        }

        public void set(Integer value) {
            this.value = value;
        }
    }
}
