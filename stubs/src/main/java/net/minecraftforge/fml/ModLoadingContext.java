// Stand-in for Forge's ModLoadingContext (Forge is not available here): records configs registered by the mod being constructed.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/**
 * A single shared instance, unlike Forge's thread-local context; registered configs are only
 * listed here, not loaded.
 */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    private volatile String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void setActiveModId(String modId) {
        activeModId = modId;
    }

    public synchronized void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        String modId = activeModId;
        if (modId == null) {
            Mod mod = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getAnnotation(Mod.class);
            if (mod == null) {
                throw new IllegalStateException("registerConfig called with no active mod id");
            }
            modId = mod.value();
        }
        configs.add(new ModConfig(type, spec, modId));
    }

    public synchronized List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }
}
