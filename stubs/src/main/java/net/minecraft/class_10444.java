package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): an item's render state: no item models here, so it stays empty.
public class class_10444 {
    public boolean method_65606() { return true; }

    public boolean method_65608() { return false; }

    public void method_65604(class_4587 pose, class_11684 queue, int light, int overlay, int seed) {}
}
