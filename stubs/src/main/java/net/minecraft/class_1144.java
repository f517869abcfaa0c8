package net.minecraft;

import java.util.HashSet;
import java.util.Set;

// Stand-in of Minecraft for running the mod here (not the game's code): the sound manager: plays are printed (an id no sound event is registered under is
// printed as unknown); a sound counts as playing until it is stopped.
public class class_1144 {
    private final Set<class_1113> playing = new HashSet<>();

    public void method_4873(class_1113 sound) {
        playing.add(sound);
        boolean known = class_7923.field_41172.get(sound.id()) != null;
        System.out.println("[client sound] " + (known ? "" : "unknown ") + sound.id());
    }

    public void method_4870(class_1113 sound) { playing.remove(sound); }

    public boolean method_4877(class_1113 sound) { return playing.contains(sound); }
}
