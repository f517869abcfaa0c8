package net.minecraft;

import java.util.function.Supplier;

// Stand-in of Minecraft for running the mod here (not the game's code): a texture backed by an image in memory; uploading feeds the GPU and is a no-op here.
public class class_1043 extends class_1044 {
    private final class_1011 image;

    public class_1043(Supplier<String> name, class_1011 image) { this.image = image; }

    public class_1011 method_4525() { return image; }

    public void method_4524() {}
}
