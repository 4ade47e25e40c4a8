// Stand-in for Minecraft's Camera: where the view is (the local player's eyes), for distance-based detail.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    /** A standing player's eye height. */
    private static final double EYE_HEIGHT = 1.62;

    /** The view follows the local player, as the first-person camera does. */
    public Vec3 getPosition() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null || mc.player == null ? Vec3.ZERO : mc.player.position().add(0, EYE_HEIGHT, 0);
    }
}
