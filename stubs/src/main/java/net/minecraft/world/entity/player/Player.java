// Stand-in for Minecraft's Player: inventory, hands, game mode, messages and the open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private Inventory inventory = new Inventory(this);
    private final List<Component> messages = new ArrayList<>();
    protected GameType gameType = GameType.SURVIVAL;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, UUID id, String name) {
        super(level, id);
        gameProfile = new GameProfile(name);
        inventoryMenu = new InventoryMenu(this);
        containerMenu = inventoryMenu;
    }

    public Inventory getInventory() { return inventory; }

    /** A client-side player uses the server player's inventory. */
    protected void shareInventory(Inventory shared) { inventory = shared; }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    public boolean isCreative() { return gameType == GameType.CREATIVE; }

    @Override
    public boolean hasInfiniteMaterials() { return isCreative(); }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    /** Shows a message (chat or action bar); kept so it can be read back. */
    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }

    public void sendSystemMessage(Component message) { messages.add(message); }

    /** Every message shown to this player, oldest first. */
    public List<Component> receivedMessages() { return messages; }

    /** Throws the stack into the level at the player's feet. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
        level().addFreshEntity(e);
        return e;
    }

    /** Only a server player opens menus. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) { return OptionalInt.empty(); }

    /** Closes the open menu, back to the inventory. */
    public void closeContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
