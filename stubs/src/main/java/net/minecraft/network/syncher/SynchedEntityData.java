// Stand-in for Minecraft's synched entity data (the game is not available here): numbered values with their
// defaults and a dirty mark, packed for data packets.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class SynchedEntityData {
    public record DataValue<T>(int f_252469_, EntityDataSerializer<T> f_252511_, T f_252525_) {
    }

    private static final class Item<T> {
        private final EntityDataSerializer<T> serializer;
        private final T initial;
        private T value;
        private boolean dirty;

        private Item(EntityDataSerializer<T> serializer, T initial) {
            this.serializer = serializer;
            this.initial = initial;
            this.value = initial;
        }

    }

    private final Map<Integer, Item<?>> items = new TreeMap<>();

    @SuppressWarnings("unchecked")
    public <T> void set(int id, EntityDataSerializer<T> serializer, T value) {
        // The first set of an id defines it, with that value as both initial and current, so it is
        // not marked dirty. Minecraft's set throws for an accessor that define never registered.
        Item<T> item = (Item<T>) items.computeIfAbsent(id, ignored -> new Item<>(serializer, value));
        if (!Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int id) {
        return (T) items.get(id).value;
    }

    /**
     * Gives an empty list when nothing is dirty, where Minecraft's packDirty gives null.
     */
    public List<DataValue<?>> m_135378_() {
        List<DataValue<?>> dirty = new ArrayList<>();
        items.forEach((id, item) -> {
            if (item.dirty) {
                item.dirty = false;
                dirty.add(withId(id, item));
            }
        });
        return dirty;
    }

    /**
     * Gives an empty list when every value equals its initial one, where Minecraft gives null.
     */
    public List<DataValue<?>> m_252804_() {
        List<DataValue<?>> changed = new ArrayList<>();
        items.forEach((id, item) -> {
            if (!Objects.equals(item.value, item.initial)) {
                changed.add(withId(id, item));
            }
        });
        return changed;
    }

    private static <T> DataValue<T> withId(int id, Item<T> item) {
        return new DataValue<>(id, item.serializer, item.value);
    }
}
