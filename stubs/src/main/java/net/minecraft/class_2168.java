// Stands in for Minecraft's command source; the console has no player.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public record class_2168(int level, MinecraftServer server, class_3222 player) {
    public boolean method_9259(int required) {
        return level >= required;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3222 method_44023() {
        return player;
    }

    public void method_9213(class_2561 message) {
        System.out.println("Error: " + message.text());
    }

    /**
     * Ignores the broadcast flag; Minecraft then also relays the text to operators.
     */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        System.out.println(message.get().text());
    }
}
