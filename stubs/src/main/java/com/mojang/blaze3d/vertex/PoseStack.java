// Stand-in for Minecraft's PoseStack: a stack of model matrices (position and normal) on JOML.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        stack.peek().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose p = stack.peek();
        p.pose.scale(x, y, z);
        // Normals take the inverse scale; they are normalised when used.
        if (x != y || y != z) p.normal.scale(1 / x, 1 / y, 1 / z);
        else if (x < 0) p.normal.scale(-1);
    }

    public void mulPose(Quaternionf rotation) {
        Pose p = stack.peek();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    public void pushPose() {
        Pose p = stack.peek();
        stack.push(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    public void popPose() {
        stack.pop();
    }

    public Pose last() {
        return stack.peek();
    }

    /** One entry: the position matrix and the matrix for normals. */
    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        /** The normal turned by this pose, unit length. */
        public Vector3f transformNormal(float x, float y, float z, Vector3f dest) {
            return normal.transform(dest.set(x, y, z)).normalize();
        }
    }
}
