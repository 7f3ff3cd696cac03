// Stand-in for Minecraft's fixed-size non-null list (the game is not available here).
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;

    private NonNullList(List<E> items) {
        this.items = items;
    }

    /**
     * A null filler is accepted here, while Minecraft rejects it when the list is created.
     */
    public static <E> NonNullList<E> m_122780_(int size, E filler) {
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, filler)));
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public E set(int index, E value) {
        return items.set(index, java.util.Objects.requireNonNull(value));
    }

    @Override
    public int size() {
        return items.size();
    }
}
