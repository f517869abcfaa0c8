package net.minecraft;

import java.util.EnumSet;
import java.util.List;

// Stand-in of Minecraft for running the mod here (not the game's code): the player-list packet.
public record class_2703(EnumSet<class_5893> actions, List<class_3222> players) implements class_2596 {
    /** The player-list actions. */
    public enum class_5893 { field_29136, field_29137, field_29138, field_40700 }

    @Override public String toString() {
        return "PlayerList" + actions + " " + players.stream().map(p -> p.getGameProfile().getName()).toList();
    }
}
