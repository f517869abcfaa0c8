package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a screen: its size and the input it is given.
public abstract class class_437 {
    protected final class_2561 title;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;

    protected class_437(class_2561 title) { this.title = title; }

    /** Sets the size and calls init, as the client does when it shows the screen. */
    public final void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    protected void method_25426() {}

    /** The background, then the screen itself. */
    public void renderWithTooltip(class_332 g, int mouseX, int mouseY, float delta) {
        method_25420(g, mouseX, mouseY, delta);
        method_25394(g, mouseX, mouseY, delta);
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {}

    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) { method_57734(g); }

    protected void method_57734(class_332 g) {}

    public boolean method_25421() { return true; }

    public boolean method_25422() { return true; }

    public void method_25419() { field_22787.method_1507(null); }

    public void method_25432() {}

    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_25400(class_11905 input) { return false; }

    public boolean method_25402(class_11909 click, boolean doubled) { return false; }

    public boolean method_25403(class_11909 click, double dx, double dy) { return false; }

    public boolean method_25406(class_11909 click) { return false; }

    public boolean method_25401(double x, double y, double scrollX, double scrollY) { return false; }

    public class_2561 getTitle() { return title; }
}
