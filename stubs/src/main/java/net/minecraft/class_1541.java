package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): primed TNT.
public class class_1541 extends class_1297 {
    private int fuse = 80;
    private final class_1309 igniter;

    public class_1541(class_1937 world, double x, double y, double z, class_1309 igniter) {
        super(class_1299.TNT, world);
        setPos(x, y, z);
        this.igniter = igniter;
    }

    public void method_6967(int fuse) { this.fuse = fuse; }

    public int fuse() { return fuse; }

    @Override public String toString() { return super.toString() + " fuse " + fuse + " velocity " + velocity(); }
}
