package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the game window: its size in pixels and the GUI scale.
public class class_1041 {
    private final int width;
    private final int height;
    private final int scale;

    public class_1041(int width, int height, int scale) { this.width = width; this.height = height; this.scale = scale; }

    public int width() { return width; }
    public int height() { return height; }
    public int method_4486() { return (int) Math.ceil((double) width / scale); }
    public int method_4502() { return (int) Math.ceil((double) height / scale); }
    public double method_4495() { return scale; }
}
