// Stand-in for Minecraft's Mirror: a structure mirrored left to right (along Z) or front to back (along X).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The turn that mirrors a block facing that way. */
    public Rotation getRotation(Direction facing) {
        Direction.Axis flipped = this == LEFT_RIGHT ? Direction.Axis.Z : this == FRONT_BACK ? Direction.Axis.X : null;
        return facing.getAxis() == flipped ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
