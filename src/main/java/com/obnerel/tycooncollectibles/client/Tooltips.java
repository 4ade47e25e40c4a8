/*
 * Adds piece details to the tooltip of a CollectibleItem stack that carries the PIECE component.
 * If the piece cannot be looked up, it adds one red line naming the stored id. Otherwise, once a
 * client level exists, it appends the lines PieceText builds from today's calendar date, whether
 * Shift is held, and the stack's cased, replica and owner state.
 */
package com.obnerel.tycooncollectibles.client;

import com.obnerel.tycooncalendar.api.CalendarAPI;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.item.CollectibleItem;
import com.obnerel.tycooncollectibles.registry.ModComponents;
import com.obnerel.tycooncollectibles.value.PieceText;
import com.obnerel.tycooncollectibles.world.Authenticity;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Adds a collectible's piece details to its tooltip. */
@EventBusSubscriber(modid = "tycooncollectibles", value = Dist.CLIENT)
public final class Tooltips {

    private Tooltips() {}

    @SubscribeEvent
    static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof CollectibleItem)
                || !stack.has(ModComponents.PIECE.get())) return;

        Pieces.Piece p = CollectibleItem.piece(stack);
        // A null piece despite the component shows the component's raw id, so the stack stays
        // identifiable.
        if (p == null) {
            event.getToolTip().add(Component.translatable("tycooncollectibles.tip.unknown",
                    stack.get(ModComponents.PIECE.get()).id())
                    .withStyle(ChatFormatting.RED));
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // CalendarAPI.today needs the client level, so with no world loaded the known piece gets
        // no detail lines.
        if (mc.level == null) return;
        event.getToolTip().addAll(PieceText.lines(p, CalendarAPI.today(mc.level), Screen.hasShiftDown(),
                CollectibleItem.isCased(stack), Authenticity.isReplica(stack), Authenticity.owners(stack)));
    }
}
