package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_1935;

// Stand-in of Fabric for running the mod here (not its code): the entries of a creative item group.
public final class FabricItemGroupEntries {
    private final List<class_1799> stacks = new ArrayList<>();

    public void method_45421(class_1935 item) { stacks.add(new class_1799(item)); }

    public List<class_1799> getDisplayStacks() { return stacks; }
}
