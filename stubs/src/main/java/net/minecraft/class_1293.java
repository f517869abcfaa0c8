package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a status effect given to an entity.
public record class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
    @Override public String toString() { return effect.comp_349() + " x" + (amplifier + 1) + " for " + duration + " ticks"; }
}
