package com.obnerel.tycooncollectibles.item;

import com.obnerel.tycooncollectibles.network.PhoneNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The phone. Using it opens the marketplace app: the server sends the offer book
 * with its open flag set, and the client opens the app when the book arrives.
 */
public class PhoneItem extends Item {

    public PhoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            PhoneNetwork.send(serverPlayer, true, null, null, "", 0L);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
