// Stands in for Fabric API's player join and disconnect events.
package net.fabricmc.fabric.api.networking.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, server) ->
            listeners.forEach(l -> l.onPlayReady(handler, sender, server)));
    public static final Event<BiConsumer<class_3244, MinecraftServer>> DISCONNECT =
            new Event<>(listeners -> (handler, server) -> listeners.forEach(l -> l.accept(handler, server)));

    // The packet sender is never used here.
    public interface Join {
        void onPlayReady(class_3244 handler, Object sender, MinecraftServer server);
    }
}
