package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

// Stand-in of Minecraft for running the mod here (not the game's code): a 3D matrix stack.
public class class_4587 {
    private final Matrix4f matrix = new Matrix4f();

    public void method_22905(float x, float y, float z) { matrix.scale(x, y, z); }

    public void method_22907(Quaternionf rotation) { matrix.rotate(rotation); }
}
