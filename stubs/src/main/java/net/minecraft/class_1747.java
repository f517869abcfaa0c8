package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): an item that places a block.
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1793 settings) {
        super(settings);
        this.block = block;
        if (block.item == null) block.item = this;
    }

    public class_2248 method_7711() { return block; }
}
