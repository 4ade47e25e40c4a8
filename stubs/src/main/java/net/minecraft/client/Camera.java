// Stand-in for Minecraft's Camera: where the view is, for distance-based detail.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 getPosition() {
        return position;
    }

    /** Stand-in hook: the host (or a test) moves the view. */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
