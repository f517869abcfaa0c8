package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a registry with a default value for unknown raw ids.
public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;

    public class_7922(class_2960 id, class_2960 defaultId) { super(id); this.defaultId = defaultId; }

    @Override public T method_10200(int rawId) { T t = super.method_10200(rawId); return t != null ? t : get(defaultId); }
}
