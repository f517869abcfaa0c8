package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a sound played at the listener.
public record class_1109(class_2960 id, float volume, float pitch) implements class_1113 {
    public static class_1109 method_4758(class_3414 sound, float pitch) { return new class_1109(sound.id(), 0.25f, pitch); }

    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) { return new class_1109(sound.id(), volume, pitch); }

    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) { return method_4758(sound.comp_349(), pitch); }
}
