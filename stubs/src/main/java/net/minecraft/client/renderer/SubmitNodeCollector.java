// Stand-in for the game (Minecraft).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/** Keeps what a frame submits to be drawn in the level. */
public class SubmitNodeCollector {
    public final List<Outline> outlines = new ArrayList<>();

    public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType type, int argb, float lineWidth, boolean seeThrough) {
        outlines.add(new Outline(pose.last().transformPosition(new Vector3f()), shape, argb));
    }

    /** offset is where the shape's origin sits relative to the camera. */
    public record Outline(Vector3f offset, VoxelShape shape, int color) {
    }
}
