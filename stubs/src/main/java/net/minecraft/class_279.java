package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a post effect chain (GPU only).
public class class_279 {
    public void method_1258(class_276 framebuffer, class_9920 pool) {}
}
