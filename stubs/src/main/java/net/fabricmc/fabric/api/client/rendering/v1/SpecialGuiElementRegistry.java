package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_11239;
import net.minecraft.class_310;
import net.minecraft.class_4597;

// Stand-in of Fabric for running the mod here (not its code): the special GUI element renderers (kept; nothing draws them here).
public final class SpecialGuiElementRegistry {
    private static final List<Factory> FACTORIES = new ArrayList<>();

    private SpecialGuiElementRegistry() {}

    public static void register(Factory factory) { FACTORIES.add(factory); }

    /** Creates a renderer. */
    @FunctionalInterface
    public interface Factory {
        class_11239<?> createSpecialRenderer(Context context);
    }

    /** What a renderer is made with. */
    public interface Context {
        class_310 client();

        class_4597.class_4598 vertexConsumers();
    }
}
