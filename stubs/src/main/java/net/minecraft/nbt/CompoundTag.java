// Stand-in for Minecraft's NBT compound tag (the game is not available here): a LinkedHashMap of named tags with typed putters/getters.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Keys keep their insertion order here, while Minecraft keeps them in a hash map, so its key
     * order does not follow insertion.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte m_7060_() {
        return 10;
    }

    public Tag m_128365_(String key, Tag value) {
        return tags.put(Objects.requireNonNull(key), Objects.requireNonNull(value, () -> "null NBT value for key " + key));
    }

    public void m_128344_(String key, byte value) {
        m_128365_(key, new ByteTag(value));
    }

    public void m_128379_(String key, boolean value) {
        m_128344_(key, (byte) (value ? 1 : 0));
    }

    public void m_128405_(String key, int value) {
        m_128365_(key, new IntTag(value));
    }

    public void m_128356_(String key, long value) {
        m_128365_(key, new LongTag(value));
    }

    public void m_128350_(String key, float value) {
        m_128365_(key, new FloatTag(value));
    }

    public void m_128347_(String key, double value) {
        m_128365_(key, new DoubleTag(value));
    }

    public void m_128359_(String key, String value) {
        m_128365_(key, StringTag.m_129297_(value));
    }

    public void m_128385_(String key, int[] value) {
        m_128365_(key, new IntArrayTag(value));
    }

    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        m_128385_(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /**
     * Type 99 gets no special handling here, unlike Minecraft, where it matches any numeric tag
     * (ids 1 to 6).
     */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.m_7060_() == type;
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value : (Number) 0;
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value : "";
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == elementType) ? l : new ListTag();
    }

    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof IntArrayTag a) || a.value.length != 4)
            throw new IllegalArgumentException("Expected a UUID (4 ints) under key " + key);
        int[] v = a.value;
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.m_6426_()));
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((key, value) -> {
            if (b.length() > 1) b.append(',');
            b.append(PLAIN_KEY.matcher(key).matches() ? key : StringTag.quote(key)).append(':').append(value);
        });
        return b.append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
