// Stand-in for Minecraft's player inventory (the game is not available here): 36 main slots, 4 armor slots and
// the offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int f_35977_;
    public final Player f_35978_;
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    private int changes;

    public Inventory(Player player) {
        f_35978_ = player;
    }

    /**
     * Reads any main slot here; Minecraft gives the empty stack unless the selected index is a
     * hotbar slot, 0 to 8.
     */
    public ItemStack m_36056_() {
        return f_35974_.get(f_35977_);
    }

    private NonNullList<ItemStack> listFor(int slot) {
        return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_;
    }

    private int indexFor(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : 0;
    }

    @Override
    public int m_6643_() {
        return 41;
    }

    @Override
    public boolean m_7983_() {
        return compartments.stream().allMatch(list -> list.stream().allMatch(ItemStack::m_41619_));
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < 41 ? listFor(slot).get(indexFor(slot)) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return slot >= 0 && slot < 41 ? ContainerHelper.m_18969_(listFor(slot), indexFor(slot), amount) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return slot >= 0 && slot < 41 ? listFor(slot).set(indexFor(slot), ItemStack.f_41583_) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < 41) {
            listFor(slot).set(indexFor(slot), stack);
        }
    }

    /** Adds the stack to matching stacks first, then to empty main slots; false when some is left over. */
    public boolean m_36054_(ItemStack stack) {
        // Only the 36 main slots are searched; Minecraft first tries the selected slot and the
        // offhand when their stacks match.
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int slot = 0; slot < 36 && !stack.m_41619_(); slot++) {
                ItemStack current = f_35974_.get(slot);
                if (pass == 0 && !current.m_41619_() && ItemStack.m_150942_(current, stack)) {
                    int moved = Math.min(stack.m_41613_(), Math.min(current.m_41741_(), m_6893_()) - current.m_41613_());
                    if (moved > 0) {
                        current.m_41764_(current.m_41613_() + moved);
                        stack.m_41764_(stack.m_41613_() - moved);
                    }
                } else if (pass == 1 && current.m_41619_()) {
                    f_35974_.set(slot, stack.m_41777_());
                    stack.m_41764_(0);
                }
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    @Override
    public void m_6596_() {
        changes++;
    }

    @Override
    public boolean m_6542_(Player player) {
        return player == f_35978_ && player.m_6084_();
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        return slot >= 0 && slot < 41;
    }

    @Override
    public void m_6211_() {
        compartments.forEach(list -> list.replaceAll(ignored -> ItemStack.f_41583_));
    }
}
