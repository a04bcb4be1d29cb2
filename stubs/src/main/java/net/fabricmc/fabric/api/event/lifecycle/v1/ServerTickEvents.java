// Stands in for Fabric API's server tick event.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public class ServerTickEvents {
    public static final Event<Consumer<MinecraftServer>> END_SERVER_TICK = create();

    /**
     * Fabric uses dedicated listener interfaces here, not Consumer.
     */
    static Event<Consumer<MinecraftServer>> create() {
        return new Event<>(listeners -> server -> listeners.forEach(l -> l.accept(server)));
    }
}
