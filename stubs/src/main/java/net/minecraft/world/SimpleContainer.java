// Stand-in for Minecraft's simple container (the game is not available here): a list of item slots.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;
    private int changes;

    public SimpleContainer(int size) {
        items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack removed = ContainerHelper.m_18969_(items, slot, amount);
        if (!removed.m_41619_()) {
            m_6596_();
        }
        return removed;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return items.set(slot, ItemStack.f_41583_);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        m_6596_();
    }

    @Override
    public void m_6596_() {
        changes++;
    }

    @Override
    public boolean m_6542_(Player player) {
        // Only a living player counts here, while the game's simple container always answers true.
        return player.m_6084_();
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        // Out-of-range slots refuse here, while the game's container accepts any slot.
        return slot >= 0 && slot < items.size();
    }

    @Override
    public void m_6211_() {
        items.replaceAll(ignored -> ItemStack.f_41583_);
        m_6596_();
    }
}
