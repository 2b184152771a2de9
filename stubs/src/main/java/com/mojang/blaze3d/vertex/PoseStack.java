// Stand-in for the game (Minecraft).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public class PoseStack {
    private final Matrix4fStack pose = new Matrix4fStack(16);

    public void pushPose() {
        pose.pushMatrix();
    }

    public void popPose() {
        pose.popMatrix();
    }

    public void translate(double x, double y, double z) {
        pose.translate((float) x, (float) y, (float) z);
    }

    /**
     * Returns the matrix, not the game's Pose entry.
     */
    public Matrix4f last() {
        return pose;
    }
}
