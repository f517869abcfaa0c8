package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a mob.
public class class_1308 extends class_1309 {
    public boolean persistent;

    public class_1308(class_1299<?> type, class_1937 world) { super(type, world); }

    public boolean method_5947() { return persistent; }
}
