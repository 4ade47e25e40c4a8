/*
 * Registers the block entity types for the display blocks in the tycooncollectibles namespace
 * through one deferred register. Each supplier calls get() on ModBlocks holders, so it can only
 * run once blocks exist; the deferred register holds the supplier until the registry event fires
 * instead of running it at class load. register must be called with the mod event bus, or none of
 * these types is created.
 */
package com.obnerel.tycooncollectibles.registry;

import com.obnerel.tycooncollectibles.block.BallCubeBlockEntity;
import com.obnerel.tycooncollectibles.block.BallCubeBoxBlockEntity;
import com.obnerel.tycooncollectibles.block.BasketballCaseBlockEntity;
import com.obnerel.tycooncollectibles.block.BasketballCrateBlockEntity;
import com.obnerel.tycooncollectibles.block.BatTubeRackBlockEntity;
import com.obnerel.tycooncollectibles.block.BatWallRackBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Block entity types of the display blocks. */
public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "tycooncollectibles");

    /**
     * One type serves both the single and the triple wall rack, so either block creates a
     * BatWallRackBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BatWallRackBlockEntity>> BAT_WALL_RACK =
            BLOCK_ENTITIES.register("bat_wall_rack", () -> BlockEntityType.Builder
                    .of(BatWallRackBlockEntity::new, ModBlocks.BAT_WALL_RACK.get(), ModBlocks.BAT_WALL_RACK_TRIPLE.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BatTubeRackBlockEntity>> BAT_TUBE_RACK =
            BLOCK_ENTITIES.register("bat_tube_rack", () -> BlockEntityType.Builder
                    .of(BatTubeRackBlockEntity::new, ModBlocks.BAT_TUBE_RACK.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BallCubeBlockEntity>> BALL_CUBE =
            BLOCK_ENTITIES.register("ball_cube", () -> BlockEntityType.Builder
                    .of(BallCubeBlockEntity::new, ModBlocks.BALL_CUBE.get())
                    .build(null));

    /**
     * Saved block entities reference the registry key "ball_cube_box", not this field name, so
     * renaming the key would orphan existing worlds.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BallCubeBoxBlockEntity>> BALL_BOX =
            BLOCK_ENTITIES.register("ball_cube_box", () -> BlockEntityType.Builder
                    .of(BallCubeBoxBlockEntity::new, ModBlocks.BALL_CUBE_BOX.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BasketballCaseBlockEntity>> BASKETBALL_CASE =
            BLOCK_ENTITIES.register("basketball_case", () -> BlockEntityType.Builder
                    .of(BasketballCaseBlockEntity::new, ModBlocks.BASKETBALL_CASE.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BasketballCrateBlockEntity>> BASKETBALL_CRATE =
            BLOCK_ENTITIES.register("basketball_crate", () -> BlockEntityType.Builder
                    .of(BasketballCrateBlockEntity::new, ModBlocks.BASKETBALL_CRATE.get())
                    .build(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus modEventBus) {
        // Attaches the register to the bus; the holders above resolve only after this and the
        // registry event that follows.
        BLOCK_ENTITIES.register(modEventBus);
    }
}
