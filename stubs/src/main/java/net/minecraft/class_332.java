/*
 * Every fill, text and texture call first resets the Java2D transform to the GUI scale times the
 * current pose and clips to the top scissor rectangle, which is kept in pixels; tooltip calls only
 * queue closures, which finish runs before disposing the graphics.
 */
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

// Stand-in of Minecraft for running the mod here (not the game's code): the GUI draw context, a plain Java2D renderer into an image. GUI coordinates pass through the
// pose stack, then the GUI scale. Items are flat squares, textures come from the PNGs on the classpath, and
// tooltips are drawn last. Every string drawn in the frame is kept, so what a screen shows can be read back.
public class class_332 {
    private static final Map<class_2960, BufferedImage> TEXTURES = new HashMap<>();
    private static final Set<class_2960> MISSING = new HashSet<>();
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
    private final Graphics2D g;
    private final int scale;
    private final class_327 font;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<Shape> scissors = new ArrayDeque<>();
    private final List<Runnable> tooltips = new ArrayList<>();
    public final List<String> texts = new ArrayList<>();
    public final SpecialElements field_59826 = new SpecialElements();

    public class_332(BufferedImage target, int scale, class_327 font) {
        this.g = target.createGraphics();
        this.scale = scale;
        this.font = font;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(FONT);
    }

    /** Special GUI elements (3D items): nothing draws them here. */
    public static final class SpecialElements {
        public void method_70922(class_11256 state) {}
    }

    public Matrix3x2fStack method_51448() { return pose; }

    private void transform() {
        Matrix3x2f m = pose;
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        t.concatenate(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
        g.setTransform(new AffineTransform());
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
        g.setTransform(t);
    }

    private static Color color(int argb) { return new Color(argb, true); }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        transform();
        g.setColor(color(color));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
        transform();
        g.setPaint(new GradientPaint(0, y1, color(top), 0, y2, color(bottom)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A one-pixel outline of a rectangle. */
    public void method_73198(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
        if ((color >>> 24) == 0) return x + renderer.method_1727(text);
        transform();
        if (shadow) glyphs(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
        glyphs(text, x, y, color);
        return x + renderer.method_1727(text) + (shadow ? 1 : 0);
    }

    private void glyphs(String text, int x, int y, int color) {
        g.setColor(color(color));
        int cx = x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            g.drawString(String.valueOf(c), cx, y + 7);
            cx += class_327.advance(c);
        }
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        int hash = String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())).hashCode();
        method_25294(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | (hash & 0x7F7F7F) + 0x404040);
    }

    /**
     * The pipeline argument is not used and the image is always blended source-over, unlike
     * Minecraft, where the render pipeline sets how the texture is drawn.
     */
    public void method_25290(Object pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        BufferedImage img = texture(texture);
        transform();
        if (img == null) {
            // A texture that cannot be loaded gives a solid magenta box here, unlike Minecraft's
            // magenta and black checkered missing texture.
            g.setColor(Color.MAGENTA);
            g.fillRect(x, y, width, height);
            return;
        }
        int sx = Math.round(u * img.getWidth() / texWidth), sy = Math.round(v * img.getHeight() / texHeight);
        int sw = Math.round((float) width * img.getWidth() / texWidth), sh = Math.round((float) height * img.getHeight() / texHeight);
        g.setComposite(AlphaComposite.SrcOver);
        g.drawImage(img, x, y, x + width, y + height, sx, sy, sx + sw, sy + sh, null);
    }

    private static synchronized BufferedImage texture(class_2960 id) {
        if (TEXTURES.containsKey(id)) return TEXTURES.get(id);
        BufferedImage img = null;
        try (InputStream in = class_332.class.getClassLoader().getResourceAsStream("assets/" + id.method_12836() + "/" + id.method_12832())) {
            if (in != null) img = ImageIO.read(in);
        } catch (IOException e) {
            img = null;
        }
        if (img == null && MISSING.add(id)) System.out.println("[texture] missing " + id);
        TEXTURES.put(id, img);
        return img;
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Matrix3x2f m = pose;
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        t.concatenate(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
        Shape clip = t.createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1)).getBounds();
        if (!scissors.isEmpty()) clip = ((Rectangle) clip).intersection((Rectangle) scissors.peek());
        scissors.push(clip);
    }

    public void method_44380() { scissors.pop(); }

    /** Starts a layer above what was drawn; drawing is immediate here. */
    public void method_71048() {}

    public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
        List<String> strings = new ArrayList<>();
        for (class_2561 t : lines) strings.add(t.getString());
        texts.addAll(strings);
        tooltips.add(() -> {
            int w = 0;
            for (String s : strings) w = Math.max(w, renderer.method_1727(s));
            pose.identity();
            scissors.clear();
            // The tooltip sits 12 px right of and 12 px above the point with no shift to stay on
            // screen, unlike Minecraft, which moves tooltips back inside the window.
            int tx = x + 12, ty = y - 12;
            method_25294(tx - 3, ty - 3, tx + w + 3, ty + strings.size() * 10 + 1, 0xF0100010);
            for (int i = 0; i < strings.size(); i++) glyphs(strings.get(i), tx, ty + i * 10, 0xFFFFFFFF);
        });
    }

    public void method_51438(class_327 renderer, class_2561 text, int x, int y) { method_51434(renderer, List.of(text), x, y); }

    public void method_51446(class_327 renderer, class_1799 stack, int x, int y) { method_51434(renderer, List.of(stack.method_7964()), x, y); }

    /** Ends the frame: tooltips last. */
    public void finish() {
        for (Runnable r : tooltips) r.run();
        g.dispose();
    }
}
