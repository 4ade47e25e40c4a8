/*
 * Registers the display blocks in the tycooncollectibles namespace. The wood helper supplies
 * shared settings for most of them, while the ball cube sets glass-like properties of its own.
 * register must be called with the mod event bus before any holder's get() is used.
 */
package com.obnerel.tycooncollectibles.registry;

import com.obnerel.tycooncollectibles.block.BallCubeBlock;
import com.obnerel.tycooncollectibles.block.BallCubeBoxBlock;
import com.obnerel.tycooncollectibles.block.BasketballCaseBlock;
import com.obnerel.tycooncollectibles.block.BasketballCrateBlock;
import com.obnerel.tycooncollectibles.block.BatTubeRackBlock;
import com.obnerel.tycooncollectibles.block.BatWallRackBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("tycooncollectibles");

    /**
     * Builds a fresh Properties on every call, so chaining noOcclusion for one block does not leak
     * into the others. Hardness is 1.5 and blast resistance 3.0, and lava can set these blocks
     * alight.
     */
    private static BlockBehaviour.Properties wood() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD)
                .strength(1.5f, 3.0f)
                .sound(SoundType.WOOD)
                .ignitedByLava();
    }

    /**
     * The single and triple racks share one block class and differ only in the int passed to the
     * constructor.
     */
    public static final DeferredBlock<BatWallRackBlock> BAT_WALL_RACK =
            BLOCKS.register("bat_wall_rack", () -> new BatWallRackBlock(1, wood()));

    public static final DeferredBlock<BatWallRackBlock> BAT_WALL_RACK_TRIPLE =
            BLOCKS.register("bat_wall_rack_triple", () -> new BatWallRackBlock(3, wood()));

    /**
     * noOcclusion keeps this block from hiding the faces of its neighbours, so they stay visible
     * through it.
     */
    public static final DeferredBlock<BatTubeRackBlock> BAT_TUBE_RACK =
            BLOCKS.register("bat_tube_rack", () -> new BatTubeRackBlock(wood().noOcclusion()));

    /**
     * Unlike the wooden blocks, it breaks almost at once at strength 0.3 and is destroyed rather
     * than moved when a piston pushes it.
     */
    public static final DeferredBlock<BallCubeBlock> BALL_CUBE =
            BLOCKS.register("ball_cube", () -> new BallCubeBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE).strength(0.3f).sound(SoundType.GLASS)
                    .pushReaction(PushReaction.DESTROY).noOcclusion()));

    public static final DeferredBlock<BallCubeBoxBlock> BALL_CUBE_BOX =
            BLOCKS.register("ball_cube_box", () -> new BallCubeBoxBlock(wood()));

    public static final DeferredBlock<BasketballCaseBlock> BASKETBALL_CASE =
            BLOCKS.register("basketball_case", () -> new BasketballCaseBlock(wood().noOcclusion()));

    public static final DeferredBlock<BasketballCrateBlock> BASKETBALL_CRATE =
            BLOCKS.register("basketball_crate", () -> new BasketballCrateBlock(wood()));

    private ModBlocks() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
