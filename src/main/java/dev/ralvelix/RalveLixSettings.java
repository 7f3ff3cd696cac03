/*
 * Holds the kick and ban brand, the LunchSMP profile flag and the maintenance state that other
 * handlers such as MaintenanceManager read. Each setter changes fields and then calls m_77762_.
 * m_7176_ writes all four fields, and load reads them back, falling back to the defaults for a
 * blank brand or a missing reason.
 */
package dev.ralvelix;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-save mod settings stored under "ralvelix_settings". The field defaults apply until
 * something has been saved.
 */
public final class RalveLixSettings extends SavedData {
    private String kickBanBrand = "RalveLix";
    private boolean lunchSmpProfileLoaded;
    private boolean maintenanceEnabled;
    private String maintenanceReason = "Maintenance in progress";

    public static RalveLixSettings get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(RalveLixSettings::load, RalveLixSettings::new, "ralvelix_settings");
    }

    public String kickBanBrand() {
        return kickBanBrand;
    }

    public boolean lunchSmpProfileLoaded() {
        return lunchSmpProfileLoaded;
    }

    public boolean maintenanceEnabled() {
        return maintenanceEnabled;
    }

    public String maintenanceReason() {
        return maintenanceReason;
    }

    public void setMaintenance(boolean enabled, String reason) {
        // Enabling and disabling both go through here, so disabling with a null or blank reason
        // keeps the old reason for the next time.
        maintenanceEnabled = enabled;
        // A blank reason keeps the previous one
        if (reason != null && !reason.isBlank()) {
            maintenanceReason = reason;
        }
        m_77762_();
    }

    /**
     * Also sets the flag MaintenanceManager reads to pick the "[LunchSMP]" prefix.
     */
    public void loadLunchSmpProfile() {
        kickBanBrand = "Lunchtime SMP";
        lunchSmpProfileLoaded = true;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_("KickBanBrand", kickBanBrand);
        tag.m_128379_("LunchSmpProfileLoaded", lunchSmpProfileLoaded);
        tag.m_128379_("MaintenanceEnabled", maintenanceEnabled);
        tag.m_128359_("MaintenanceReason", maintenanceReason);
        return tag;
    }

    private static RalveLixSettings load(CompoundTag tag) {
        RalveLixSettings settings = new RalveLixSettings();
        settings.kickBanBrand = tag.m_128461_("KickBanBrand");
        // A blank saved brand is replaced by the default rather than kept.
        if (settings.kickBanBrand.isBlank()) {
            settings.kickBanBrand = "RalveLix";
        }
        settings.lunchSmpProfileLoaded = tag.m_128471_("LunchSmpProfileLoaded");
        settings.maintenanceEnabled = tag.m_128471_("MaintenanceEnabled");
        // Unlike the brand, the reason is restored whenever the key exists, so a saved blank
        // reason stays blank.
        if (tag.m_128441_("MaintenanceReason")) {
            settings.maintenanceReason = tag.m_128461_("MaintenanceReason");
        }
        return settings;
    }
}
