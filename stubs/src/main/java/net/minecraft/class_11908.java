package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a key press (GLFW key code, scancode, modifier bits).
public record class_11908(int comp_4795, int scancode, int modifiers) {
    public boolean method_74240() { return (modifiers & 2) != 0; }
}
