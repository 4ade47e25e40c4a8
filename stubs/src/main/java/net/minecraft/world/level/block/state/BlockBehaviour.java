// Stand-in for Minecraft's BlockBehaviour: a block's properties and the overridable behaviour hooks.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    protected abstract MapCodec<? extends Block> codec();

    /** Properties are not saved: decoding makes default ones. */
    protected static <B extends Block> RecordCodecBuilder<B, Properties> propertiesCodec() {
        return MapCodec.unit(Properties::of).forGetter(BlockBehaviour::properties);
    }

    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return RecordCodecBuilder.mapCodec(i -> i.group(BlockBehaviour.<B>propertiesCodec()).apply(i, factory));
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** By default only drops the block entity when the block changes. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** A neighbour changed; the state to become (air breaks the block). */
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    /** A structure placed turned or mirrored; a block without a facing stays as it is. */
    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }

    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }

    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }

    public static class Properties {
        boolean canOcclude = true;

        public static Properties of() { return new Properties(); }

        /** Not kept: nothing here reads the map colour. */
        public Properties mapColor(MapColor color) {
            return this;
        }

        /** Not kept: nothing here reads the destroy time or explosion resistance. */
        public Properties strength(float destroyTime, float explosionResistance) {
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }

        /** Not kept: nothing here plays sounds. */
        public Properties sound(SoundType sound) {
            return this;
        }

        /** Not kept: nothing here burns. */
        public Properties ignitedByLava() {
            return this;
        }

        /** Not kept: nothing here pushes blocks. */
        public Properties pushReaction(PushReaction reaction) {
            return this;
        }

        /** The block hides none of its neighbours' faces. */
        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }
    }
}
