package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a mouse click at GUI coordinates with its button (0 left, 1 right).
public record class_11909(double comp_4798, double comp_4799, int button) {
    public int method_74245() { return button; }
}
