// Stand-in for Minecraft's player (the game is not available here): profile, inventory, abilities and the open
// menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        m_20084_(profile.getId());
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - 2);
        };
    }

    /** Throws the stack as an item entity: ItemTossEvent first, then the item joins the level unless cancelled. */
    public ItemEntity m_36176_(ItemStack stack, boolean randomly) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + 1.3, m_20189_(), stack);
        item.m_32010_(40);
        // A cancelled toss puts the stack back in the inventory here; in Forge the cancellation
        // just returns null and the stack is lost.
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) {
            inventory.m_36054_(stack);
            return null;
        }
        level.m_7967_(item);
        return item;
    }

    public abstract boolean m_20310_(int level);
}
