package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): input constants.
public final class class_3675 {
    private class_3675() {}

    /** An input key. */
    public record class_306(int code) {
        public int method_1444() { return code; }
    }

    /** Input kinds. */
    public enum class_307 { field_1668 }
}
