// Stand-in for the game (Minecraft).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.qualenex.mixin.GuiGraphicsExtractorAccessor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;
import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

/**
 * Paints a GUI frame into an image at GUI scale, through its pose, and keeps the text drawn and
 * where. The game applies the mod's GuiGraphicsExtractorAccessor mixin to this class; the
 * stand-in implements the accessor itself.
 */
public class GuiGraphicsExtractor implements GuiGraphicsExtractorAccessor {
    public final BufferedImage image;
    public final List<DrawnText> texts = new ArrayList<>();
    private final Graphics2D graphics;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final GuiRenderState guiRenderState = new GuiRenderState(this::paintElement);

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8));
    }

    @Override
    public GuiRenderState qualeNex$renderState() {
        return guiRenderState;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        Vector2f[] corners = {new Vector2f(x1, y1), new Vector2f(x2, y1), new Vector2f(x2, y2), new Vector2f(x1, y2)};
        for (Vector2f corner : corners) pose.transformPosition(corner);
        paint(List.of(corners), argb);
    }

    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    /**
     * The font and shadow arguments are unused, so no shadow is drawn, while the game draws
     * through the given font, with a shadow when shadow is true.
     */
    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        texts.add(new DrawnText(text, Math.round(at.x), Math.round(at.y), argb));
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text, at.x, at.y + 7);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        // Only the plain string is drawn, so the component's styles and colors are lost, unlike in
        // the game.
        text(font, text.getString(), x, y, argb, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int argb) {
        text(font, text, x - font.width(text) / 2, y, argb, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int argb) {
        centeredText(font, text.getString(), x, y, argb);
    }

    /** Paints a GUI element added to the render state, four vertices to a quad. */
    private void paintElement(GuiElementRenderState element) {
        List<Vector2f> vertices = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        element.buildVertices(new VertexConsumer() {
            @Override
            public VertexConsumer addVertexWith2DPose(Matrix3x2fc transform, float x, float y) {
                vertices.add(transform.transformPosition(x, y, new Vector2f()));
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                colors.add(argb);
                return this;
            }
        });
        // Each quad is painted flat in its fourth vertex's color, ignoring the pipeline, texture
        // and scissor area; the game blends the vertex colors and clips to the scissor area.
        for (int quad = 0; quad + 4 <= vertices.size(); quad += 4) paint(vertices.subList(quad, quad + 4), colors.get(quad + 3));
    }

    private void paint(List<Vector2f> corners, int argb) {
        Path2D.Float shape = new Path2D.Float();
        shape.moveTo(corners.get(0).x, corners.get(0).y);
        for (Vector2f corner : corners.subList(1, corners.size())) shape.lineTo(corner.x, corner.y);
        shape.closePath();
        graphics.setColor(new Color(argb, true));
        graphics.fill(shape);
    }

    public void save(Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    public record DrawnText(String text, int x, int y, int color) {
    }
}
