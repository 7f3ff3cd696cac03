/*
 * Defines a Forge config spec with three item-drop despawn times in seconds (1 to 86400) and an
 * AFK delay in minutes (1 to 1440). An enum maps each drop category's command word to its despawn
 * value. SPEC must stay after the define calls, because static fields are initialised from top to
 * bottom.
 */
package dev.ralvelix;

import net.minecraftforge.common.ForgeConfigSpec;

public final class PlayerDropConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.IntValue NATURAL_DESPAWN_SECONDS = BUILDER
            .comment("Despawn time for natural/world-generated item drops, in seconds.")
            .defineInRange("naturalDropDespawnSeconds", 300, 1, 86_400);

    public static final ForgeConfigSpec.IntValue MOB_DESPAWN_SECONDS = BUILDER
            .comment("Despawn time for item drops from mobs, in seconds.")
            .defineInRange("mobDropDespawnSeconds", 300, 1, 86_400);

    public static final ForgeConfigSpec.IntValue PLAYER_DESPAWN_SECONDS = BUILDER
            .comment("Despawn time for items dropped by players, in seconds.")
            .defineInRange("playerDropDespawnSeconds", 120, 1, 86_400);

    public static final ForgeConfigSpec.IntValue AFK_DURATION_MINUTES = BUILDER
            .comment("Minutes without player activity before the AFK tab suffix is shown.")
            .defineInRange("afkDurationMinutes", 5, 1, 1_440);

    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * Each constant reads and writes the shared config value, so setSeconds changes what seconds
     * returns for every caller.
     */
    public enum DropType {
        NATURAL("natural", NATURAL_DESPAWN_SECONDS),
        MOBS("mobs", MOB_DESPAWN_SECONDS),
        PLAYERS("players", PLAYER_DESPAWN_SECONDS);

        private final String commandName;
        private final ForgeConfigSpec.IntValue configValue;

        DropType(String commandName, ForgeConfigSpec.IntValue configValue) {
            this.commandName = commandName;
            this.configValue = configValue;
        }

        public String commandName() {
            return commandName;
        }

        public int seconds() {
            return configValue.get();
        }

        public void setSeconds(int seconds) {
            configValue.set(seconds);
        }

        /**
         * Unknown or null names fall back to NATURAL instead of failing, since equals with a
         * non-matching value or null returns false.
         */
        public static DropType fromCommandName(String value) {
            for (DropType type : values()) {
                if (type.commandName.equals(value)) {
                    return type;
                }
            }
            return NATURAL;
        }
    }

    private PlayerDropConfig() {
    }
}
