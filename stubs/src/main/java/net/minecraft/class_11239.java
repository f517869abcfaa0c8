package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a special GUI element renderer (GPU only: never asked to draw here).
public abstract class class_11239<T extends class_11256> {
    protected class_11239(class_4597.class_4598 vertexConsumers) {}

    public abstract Class<T> method_70903();

    protected abstract String method_70906();

    protected float method_70907(int height, int windowScaleFactor) { return height / 2.0f; }

    protected abstract void method_70905(T state, class_4587 pose);
}
