// Stand-in for Minecraft's BlockEntityRendererProvider: makes a block entity renderer from the client context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What renderers get at creation (the mod's need nothing from it). */
    class Context {
    }
}
