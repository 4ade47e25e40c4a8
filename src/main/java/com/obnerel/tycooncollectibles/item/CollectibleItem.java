package com.obnerel.tycooncollectibles.item;

import com.obnerel.tycooncollectibles.block.BallCubeBlock;
import com.obnerel.tycooncollectibles.client.DossierScreen;
import com.obnerel.tycooncollectibles.data.Pieces;
import com.obnerel.tycooncollectibles.registry.ModComponents;
import com.obnerel.tycooncollectibles.registry.ModItems;
import com.obnerel.tycooncollectibles.value.Valuation;
import com.obnerel.tycooncollectibles.world.Authenticity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

/**
 * A collectible piece as an item. Using it opens the dossier; sneak-using a ball
 * takes it in or out of its case; a cased ball places as a block. Its data
 * component names the piece.
 */
public class CollectibleItem extends Item {

    /** The piece type this item holds. */
    private final String type;

    public CollectibleItem(String type, Properties properties) {
        super(properties);
        this.type = type;
    }

    /** The piece type this item holds. */
    public String type() {
        return type;
    }

    // Sneak-clicking a block with a bat still uses the block.
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level,
                                      BlockPos pos, Player player) {
        // Only bats let a sneak-click through to the block. Every other type keeps normal sneak
        // behaviour.
        return "bat".equals(type);
    }

    /** A ready stack of {@code piece}, carrying its content reference. */
    public static ItemStack of(Pieces.Piece piece) {
        ItemStack stack = new ItemStack(ModItems.forType(piece.type()));
        // The stack stores just the piece id. Name and value are looked up from Pieces on every
        // call, so they follow the current data.
        stack.set(ModComponents.PIECE.get(), new PieceRef(piece.id()));
        // Balls start out in their case.
        if ("ball".equals(piece.type())) stack.set(ModComponents.CASED.get(), Boolean.TRUE);
        return stack;
    }

    /** Whether {@code stack} is a ball still in its case. */
    public static boolean isCasedBall(ItemStack stack) {
        // Only a stack whose CASED component is exactly TRUE counts. A missing or false component
        // reads as out of the case.
        return stack.getItem() instanceof CollectibleItem item
                && "ball".equals(item.type)
                && Boolean.TRUE.equals(stack.get(ModComponents.CASED.get()));
    }

    /** Whether {@code stack} is a basketball. */
    public static boolean isBasketball(ItemStack stack) {
        return stack.getItem() instanceof CollectibleItem item && "basketball".equals(item.type);
    }

    /** Whether {@code stack} counts as cased — anything but a ball out of its case. */
    public static boolean isCased(ItemStack stack) {
        // Non-collectibles and non-ball pieces always count as cased. Only a ball that is not
        // cased counts as uncased, and that alone affects valuation.
        return !(stack.getItem() instanceof CollectibleItem item)
                || !"ball".equals(item.type) || isCasedBall(stack);
    }

    /** The piece this stack names, or null when it names nothing real. */
    public static Pieces.Piece piece(ItemStack stack) {
        PieceRef ref = stack.get(ModComponents.PIECE.get());
        // Null when the stack has no PIECE component. Otherwise it is whatever Pieces returns for
        // the stored id.
        return ref == null ? null : Pieces.get().piece(ref.id());
    }

    @Override
    public Component getName(ItemStack stack) {
        Pieces.Piece p = piece(stack);
        // A stack without a resolvable piece keeps the item's default name.
        if (p == null) return super.getName(stack);
        return Authenticity.isReplica(stack)
                ? Component.translatable("tycooncollectibles.replica.name", Component.translatable(p.key()))
                : Component.translatable(p.key());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // A cased ball places as a block.
        if ("ball".equals(type) && isCasedBall(context.getItemInHand())
                && context.getPlayer() != null) {
            // The client reports success without placing. The server does the placement and
            // returns PASS when it fails, so other handling can still run.
            if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;
            return BallCubeBlock.place(context)
                    ? InteractionResult.CONSUME : InteractionResult.PASS;
        }
        return super.useOn(context);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Pieces.Piece p = piece(stack);
        if (p == null) return super.use(level, player, hand);

        // Sneak-use takes a ball in or out of its case.
        if ("ball".equals(type) && player.isSecondaryUseActive()) {
            // This is a toggle based on the current state. A stack with no CASED component counts
            // as uncased, so the first sneak-use puts it in its case.
            boolean now = !isCasedBall(stack);
            stack.set(ModComponents.CASED.get(), now);
            // Message and sound come from the server only. A null player in playSound sends the
            // sound to everyone nearby, including the user.
            if (!level.isClientSide()) {
                player.displayClientMessage(Component.translatable(now
                        ? "tycooncollectibles.ball.in" : "tycooncollectibles.ball.out"), true);
                level.playSound(null, player.blockPosition(), SoundEvents.GLASS_PLACE,
                        SoundSource.PLAYERS, 0.8F, 1.2F);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }

        // The dossier opens on the client only. Both sides still report success, so the hand
        // swings once.
        if (level.isClientSide()) DossierScreen.open(p, stack);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Checks run on the server, only for players, and only on game ticks divisible by 100
        // (every 5 seconds at 20 ticks per second).
        if (entity instanceof Player player && level instanceof ServerLevel server
                && level.getGameTime() % 100L == 0L) {
            // slot numbers start again in the armour and offhand: name the place in the whole inventory
            int place = 0;
            while (place < player.getInventory().getContainerSize() && player.getInventory().getItem(place) != stack) place++;
            Authenticity.check(stack, server.getServer(), player,
                    player.getUUID() + ":" + place, level.getGameTime());
        }
    }

    /** What the piece is worth in cents on the given day. A replica is worth 100. */
    public static long cents(ItemStack stack, Pieces.Piece p, int day) {
        // A replica is a flat 100 cents whatever the day or case state.
        return Authenticity.isReplica(stack) ? 100L : Valuation.cents(p, day, isCased(stack));
    }
}
