// Stand-in for Minecraft's item stack (the game is not available here): an item, a count and an optional tag.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public static ItemStack m_41712_(CompoundTag saved) {
        ResourceLocation id = ResourceLocation.m_135820_(saved.m_128461_("id"));
        Item item = id == null ? null : BuiltInRegistries.f_257033_.m_7745_(id);
        ItemStack stack = new ItemStack(item, saved.m_128451_("Count"));
        if (saved.m_128425_("tag", 10)) {
            stack.tag = saved.m_128469_("tag").m_6426_();
        }
        return stack.m_41619_() ? f_41583_ : stack;
    }

    public CompoundTag m_41739_(CompoundTag saved) {
        saved.m_128359_("id", m_41619_() ? "minecraft:air" : BuiltInRegistries.f_257033_.m_7981_(item).toString());
        saved.m_128344_("Count", (byte) count);
        if (tag != null) {
            saved.m_128365_("tag", tag.m_6426_());
        }
        return saved;
    }

    public Item m_41720_() {
        return item;
    }

    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public int m_41741_() {
        return item == null ? 64 : item.m_41459_();
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    public ItemStack m_41620_(int amount) {
        ItemStack split = m_41777_();
        split.count = Math.min(amount, count);
        count -= split.count;
        return split;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** Removes the key from the tag, and drops the tag once it is empty. */
    public void m_41749_(String key) {
        if (tag != null && tag.m_128441_(key)) {
            tag.m_128473_(key);
            if (tag.m_128456_()) {
                tag = null;
            }
        }
    }

    public CompoundTag m_41698_(String key) {
        if (!m_41784_().m_128425_(key, 10)) {
            tag.m_128365_(key, new CompoundTag());
        }
        return tag.m_128469_(key);
    }

    /**
     * A null name is not handled apart here; Minecraft removes the Name entry when given null.
     */
    public ItemStack m_41714_(Component name) {
        m_41698_("display").m_128359_("Name", Component.Serializer.m_130703_(name));
        return this;
    }

    public Component m_41786_() {
        CompoundTag display = tag == null ? null : tag.m_128469_("display");
        if (display != null && display.m_128425_("Name", 8)) {
            return Component.Serializer.m_130701_(display.m_128461_("Name"));
        }
        return Component.m_237113_(m_41619_() ? "Air" : item.name());
    }

    public boolean canEquip(EquipmentSlot slot, Entity entity) {
        return !m_41619_() && item.slot() == slot;
    }

    public static boolean m_150942_(ItemStack first, ItemStack second) {
        return first.item == second.item && Objects.equals(first.tag, second.tag);
    }

    @Override
    public String toString() {
        // Shows the hover name, custom names included; Minecraft prints the count and the item's
        // registry path, such as 3 stone.
        return m_41613_() + " " + m_41786_().getString();
    }
}
