// Stands in for Minecraft's server.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    // Set only on an integrated server.
    public GameProfile hostProfile;

    public class_3324 method_3760() {
        return playerManager;
    }

    public GameProfile method_43824() {
        return hostProfile;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        while (!tasks.isEmpty()) tasks.poll().run();
    }

    /**
     * Ticks no worlds, unlike Minecraft: only queued tasks, invulnerability countdown and the
     * end-tick event run.
     */
    public void tick() {
        runTasks();
        for (class_3222 player : playerManager.players.values()) {
            if (player.joinInvulnerabilityTicks > 0) player.joinInvulnerabilityTicks--;
        }
        ServerTickEvents.END_SERVER_TICK.invoker().accept(this);
    }
}
