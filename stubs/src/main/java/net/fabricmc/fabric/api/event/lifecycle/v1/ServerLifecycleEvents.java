// Stands in for Fabric API's server start and stop events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric gives each event its own interface, not Consumer.
 */
public class ServerLifecycleEvents {
    public static final Event<Consumer<MinecraftServer>> SERVER_STARTED = ServerTickEvents.create();
    public static final Event<Consumer<MinecraftServer>> SERVER_STOPPING = ServerTickEvents.create();
    public static final Event<Consumer<MinecraftServer>> SERVER_STOPPED = ServerTickEvents.create();
}
