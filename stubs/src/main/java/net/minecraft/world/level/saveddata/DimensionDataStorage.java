// Stand-in for Minecraft's saved-data storage (the game is not available here): one instance per name, loaded
// from and saved to <folder>/<name>.dat.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class DimensionDataStorage {
    private final File folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            File file = new File(folder, name + ".dat");
            try {
                // A read failure throws here, whereas Minecraft logs the error and falls back to
                // creating fresh data.
                data = file.exists() ? load.apply(NbtIo.m_128937_(file).m_128469_("data")) : create.get();
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    public void m_78151_() {
        cache.forEach((name, data) -> data.m_77757_(new File(folder, name + ".dat")));
    }
}
