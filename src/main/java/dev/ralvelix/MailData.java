/*
 * Keeps per-player mail lists as saved data named "ralvelix_mail". get fetches the instance from
 * the server's data storage, building it with load when saved data exists and with the constructor
 * otherwise. add and clear change the in-memory map and call m_77762_. m_7176_ and load convert
 * the whole map to and from a "Mailboxes" list with one compound per player.
 */
package dev.ralvelix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class MailData extends SavedData {
    /**
     * sentAt is stored as the long "SentAt"; callers choose its unit.
     */
    public record Mail(String sender, String message, long sentAt) {
    }

    private final Map<UUID, List<Mail>> mailboxes = new HashMap<>();

    public static MailData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(MailData::load, MailData::new, "ralvelix_mail");
    }

    /**
     * Returns a copy, so callers can't change the stored list; a player with no mailbox gets an
     * empty list.
     */
    public List<Mail> messages(UUID player) {
        return new ArrayList<>(this.mailboxes.getOrDefault(player, List.of()));
    }

    public void add(UUID player, Mail mail) {
        // Messages keep their insertion order within each player's list.
        this.mailboxes.computeIfAbsent(player, ignored -> new ArrayList<>()).add(mail);
        this.m_77762_();
    }

    public void clear(UUID player) {
        // Calls m_77762_ only when a mailbox existed, so clearing an absent one changes nothing.
        if (this.mailboxes.remove(player) != null) {
            this.m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag boxes = new ListTag();
        this.mailboxes.forEach((player, mail) -> {
            CompoundTag box = new CompoundTag();
            box.m_128362_("Player", player);
            ListTag entries = new ListTag();
            for (Mail message : mail) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("Sender", message.sender());
                entry.m_128359_("Message", message.message());
                entry.m_128356_("SentAt", message.sentAt());
                entries.add(entry);
            }
            box.m_128365_("Messages", entries);
            boxes.add(box);
        });
        tag.m_128365_("Mailboxes", boxes);
        return tag;
    }

    private static MailData load(CompoundTag tag) {
        MailData data = new MailData();
        // 10 is the NBT compound type id, so only compound entries are read.
        ListTag boxes = tag.m_128437_("Mailboxes", 10);
        for (int i = 0; i < boxes.size(); i++) {
            CompoundTag box = boxes.m_128728_(i);
            List<Mail> entries = new ArrayList<>();
            ListTag messages = box.m_128437_("Messages", 10);
            for (int j = 0; j < messages.size(); j++) {
                CompoundTag entry = messages.m_128728_(j);
                entries.add(new Mail(
                        entry.m_128461_("Sender"),
                        entry.m_128461_("Message"),
                        entry.m_128454_("SentAt")));
            }
            // Empty mailboxes are not restored, which matches clear removing the entry instead of
            // keeping an empty list.
            if (!entries.isEmpty()) {
                data.mailboxes.put(box.m_128342_("Player"), entries);
            }
        }
        return data;
    }
}
