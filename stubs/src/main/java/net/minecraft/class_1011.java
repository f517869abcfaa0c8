package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): an image in memory.
public class class_1011 {
    private final int[] pixels;
    private final int width;

    public class_1011(int width, int height, boolean zero) { this.width = width; this.pixels = new int[width * height]; }

    public void method_61941(int x, int y, int argb) { pixels[y * width + x] = argb; }
}
