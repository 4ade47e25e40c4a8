// Stand-in for Minecraft's SoundType: how loud and high a block sounds (no sound engine here).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType GLASS = new SoundType();
}
