package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a block state.
public final class class_2680 {
    private final class_2248 block;
    private final float hardness;
    private final boolean air;
    private final boolean fluid;

    class_2680(class_2248 block, float hardness, boolean air, boolean fluid) {
        this.block = block; this.hardness = hardness; this.air = air; this.fluid = fluid;
    }

    public class_2248 getBlock() { return block; }

    public float method_26214(class_1922 world, class_2338 pos) { return hardness; }

    public boolean method_26215() { return air; }

    public boolean method_26164(class_6862<class_2248> tag) { return class_7923.field_41175.isIn(block, tag); }

    public class_3610 method_26227() { return new class_3610(!fluid); }
}
