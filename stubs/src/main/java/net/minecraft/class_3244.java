package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a player's play connection on the server.
public class class_3244 {
    private final class_3222 player;
    private final java.util.function.Consumer<class_2561> onDisconnect;

    public class_3244(class_3222 player, java.util.function.Consumer<class_2561> onDisconnect) { this.player = player; this.onDisconnect = onDisconnect; }

    public class_3222 method_32311() { return player; }

    public void method_14364(class_2596 packet) { player.server().print("[to " + player.getGameProfile().getName() + "] " + packet); }

    public void method_52396(class_2561 reason) { onDisconnect.accept(reason); }
}
