/*
 * On login while maintenance is enabled, builds a gradient-prefixed message with the stored reason
 * and passes it to m_9942_ on player.f_8906_; players passing m_20310_(2) are skipped. The prefix
 * depends on whether the LunchSMP profile was loaded.
 */
package dev.ralvelix;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MaintenanceManager {

    private MaintenanceManager() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Settings are fetched on every login, so a maintenance change applies from the next login
        // onward.
        RalveLixSettings settings = RalveLixSettings.get(player.m_20194_());
        if (!settings.maintenanceEnabled() || player.m_20310_(2)) {
            return;
        }
        String prefix = settings.lunchSmpProfileLoaded() ? "[LunchSMP]" : "[RalveLix]";
        Component message = RalveLixMessages.gradient(prefix)
                .m_7220_(Component.m_237113_("\n\nWe apologize, the server is currently under maintenance.\n\nReason : "
                + settings.maintenanceReason()));
        player.f_8906_.m_9942_(message);
    }
}
