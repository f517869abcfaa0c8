package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the state of a special GUI element.
public interface class_11256 {
    int comp_4122();
    int comp_4123();
    int comp_4124();
    int comp_4125();
    float comp_4133();
    class_8030 comp_4128();
    class_8030 comp_4274();

    static class_8030 method_71535(int x0, int y0, int x1, int y1, class_8030 scissor) { return new class_8030(x0, y0, x1 - x0, y1 - y0); }
}
