// Stand-in for Minecraft's NBT list tag (the game is not available here): an ArrayList of tags that all share one element type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte type;

    @Override
    public byte m_7060_() {
        return 9;
    }

    public byte m_7264_() {
        return type;
    }

    private void accept(Tag tag, boolean anyType) {
        byte id = Objects.requireNonNull(tag, "null NBT list element").m_7060_();
        if (type != 0 && id != type && !anyType)
            throw new UnsupportedOperationException("Cannot add tag of type " + id + " to a list of type " + type);
        type = id;
    }

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        Objects.checkIndex(index, items.size());
        // A one-element list here accepts a tag of another type and switches its element type,
        // while Minecraft rejects any type change.
        accept(tag, items.size() == 1);
        return items.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        Objects.checkIndex(index, items.size() + 1);
        accept(tag, items.isEmpty());
        items.add(index, tag);
        modCount++;
    }

    @Override
    public Tag remove(int index) {
        Tag removed = items.remove(index);
        if (items.isEmpty()) type = 0;
        modCount++;
        return removed;
    }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /**
     * A non-string element gives "" here, while Minecraft returns that element's text form.
     */
    public String m_128778_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof StringTag s ? s.value : "";
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : items) copy.add(tag.m_6426_());
        return copy;
    }

    @Override
    public String toString() {
        return items.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
    }
}
