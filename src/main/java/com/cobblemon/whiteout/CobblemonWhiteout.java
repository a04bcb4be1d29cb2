/*
 * Kills players who lose a Cobblemon PvP battle, a "whiteout". When a battle ends, each online
 * player on a losing side is struck: an optional chat message, an optional lightning bolt, then
 * maximum damage. A player who leaves during an unfinished PvP battle is saved in the persisted
 * `pendingDeaths` map. On their next join, a per-player countdown in `REJOIN_TIMERS` runs on
 * server ticks and strikes them when it reaches zero. Settings and pending deaths live in one JSON
 * file that is loaded at init and on `/whiteout reload`, and rewritten after every change. The
 * `/whiteout` command lets managers view status, switch the feature on or off, reload the file and
 * pardon a pending death.
 */
package com.cobblemon.whiteout;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.whiteout.mixin.ServerPlayerEntityAccessor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1538;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CobblemonWhiteout implements ModInitializer {

    public static final String MOD_ID = "cobblemonwhiteout";
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Pretty printing keeps the rewritten config file readable and hand-editable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir().resolve(MOD_ID + ".json");

    /** Ordered before the default DISCONNECT phase, so the battle can still be
     *  looked up when the player leaves. */
    private static final class_2960 DISCONNECT_PHASE =
            class_2960.method_60655(MOD_ID, "before_cobblemon");

    /**
     * `tickRejoinTimers` lowers this count by one at the end of each server tick and fires when it
     * would reach zero. A value of 40 therefore strikes on the 40th tick after joining, about two
     * seconds at the standard 20 ticks per second.
     */
    private static final int REJOIN_STRIKE_DELAY_TICKS = 40;

    /**
     * Gson fills these fields by name, so fields missing from the file keep these initial values.
     * An explicit JSON null overrides them instead, which `loadConfig` repairs for `message` and
     * `pendingDeaths`. An empty `message` means `strike` sends no chat text.
     */
    private static final class Config {
        boolean enabled = true;
        boolean lightning = true;
        boolean bypassTotem = true;
        boolean punishDisconnect = true;
        String message = "";
        /** UUID → last seen name, for players who disconnected mid-PvP. */
        Map<UUID, String> pendingDeaths = new LinkedHashMap<>();
    }

    /**
     * `SERVER` is non-null only between `SERVER_STARTED` and `SERVER_STOPPED`, and callers must
     * copy it and null-check it.
     */
    private static volatile MinecraftServer SERVER;
    private static volatile boolean STOPPING;
    private static volatile Config CONFIG = new Config();
    /**
     * Maps a UUID to the ticks left before its rejoin strike. An entry is removed when it fires or
     * is pardoned, and the whole map is cleared on each server start.
     */
    private static final Map<UUID, Integer> REJOIN_TIMERS = new HashMap<>();
    /**
     * The tick listener is registered lazily on the first pending rejoin and never removed. This
     * flag stops a second registration, which would double the countdown speed.
     */
    private static boolean TICK_HOOKED;

    @Override
    public void onInitialize() {
        // Loading here also rewrites the file at once, so a missing file is created with defaults
        // at startup.
        CONFIG = loadConfig();

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            SERVER = server;
            STOPPING = false;
            // Countdowns from an earlier session are dropped, but `pendingDeaths` persists in the
            // config, so those players get a new timer on their next join.
            REJOIN_TIMERS.clear();
        });
        // While stopping, `onDisconnect` records nothing, so players dropped by the shutdown are
        // not punished later.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> STOPPING = true);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> SERVER = null);

        CobblemonEvents.BATTLE_VICTORY.subscribe(CobblemonWhiteout::onBattleVictory);

        ServerPlayConnectionEvents.DISCONNECT.addPhaseOrdering(DISCONNECT_PHASE,
                Event.DEFAULT_PHASE);
        ServerPlayConnectionEvents.DISCONNECT.register(DISCONNECT_PHASE,
                (handler, server) -> onDisconnect(handler.method_32311(), server));

        // Joining only schedules the countdown; the strike itself happens in `tickRejoinTimers`.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                onJoin(handler.method_32311()));

        // A bare `/whiteout` runs `status`. `toggle` reads `CONFIG.enabled` when it runs, not when
        // the command is registered. `pardon` takes one word, which is either a stored name or a
        // UUID string.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(class_2170.method_9247("whiteout")
                        .requires(CobblemonWhiteout::canManage)
                        .executes(ctx -> status(ctx.getSource()))
                        .then(class_2170.method_9247("status")
                                .executes(ctx -> status(ctx.getSource())))
                        .then(class_2170.method_9247("on")
                                .executes(ctx -> setEnabled(ctx.getSource(), true)))
                        .then(class_2170.method_9247("off")
                                .executes(ctx -> setEnabled(ctx.getSource(), false)))
                        .then(class_2170.method_9247("toggle")
                                .executes(ctx -> setEnabled(ctx.getSource(), !CONFIG.enabled)))
                        .then(class_2170.method_9247("reload")
                                .executes(ctx -> reload(ctx.getSource())))
                        .then(class_2170.method_9247("pardon")
                                .then(class_2170.method_9244("jugador", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Suggestions offer only the stored names, though
                                            // `pardon` also accepts the UUID text.
                                            CONFIG.pendingDeaths.values().forEach(builder::suggest);
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> pardon(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "jugador")))))));

        LOGGER.info("Initialized. enabled={} lightning={} bypassTotem={} punishDisconnect={} pending={}",
                CONFIG.enabled, CONFIG.lightning, CONFIG.bypassTotem,
                CONFIG.punishDisconnect, CONFIG.pendingDeaths.size());
    }

    // --------------------------------------------------------------
    // Battle loss strike
    // --------------------------------------------------------------

    private static void onBattleVictory(BattleVictoryEvent event) {
        // The local copy guards against `SERVER` being nulled by a stop between the null check and
        // the loop.
        MinecraftServer server = SERVER;
        if (!CONFIG.enabled || server == null) return;
        // Losses in non-PvP battles are ignored entirely.
        if (!event.getBattle().isPvP()) return;

        // One losing actor can carry several player UUIDs. An offline loser gets no strike and no
        // pending death here; only the disconnect path records those.
        for (BattleActor loser : event.getLosers()) {
            for (UUID uuid : loser.getPlayerUUIDs()) {
                class_3222 player = server.method_3760().method_14602(uuid);
                if (player != null) strike(player);
            }
        }
    }

    private static void strike(class_3222 player) {
        if (!CONFIG.message.isEmpty()) {
            player.method_7353(class_2561.method_43470(CONFIG.message), false);
        }
        if (CONFIG.lightning) {
            class_3218 world = player.method_51469();
            // The bolt is spawned at the player's current coordinates in their world. The kill
            // comes from the damage calls below, not from the bolt.
            class_1538 bolt = new class_1538(class_1299.field_6112, world);
            bolt.method_29498(true);
            bolt.method_24203(player.method_23317(), player.method_23318(), player.method_23321());
            world.method_8649(bolt);
        }
        // `Float.MAX_VALUE` is used so that any damage reduction still leaves a lethal amount.
        player.method_5643(player.method_48923().method_48809(), Float.MAX_VALUE);
        // Survived the first hit (e.g. a totem): hit again with a different damage source.
        if (CONFIG.bypassTotem && player.method_5805()) {
            player.method_5643(player.method_48923().method_48829(), Float.MAX_VALUE);
        }
    }

    // --------------------------------------------------------------
    // Disconnect / rejoin punishment
    // --------------------------------------------------------------

    private static void onDisconnect(class_3222 player, MinecraftServer server) {
        // The flags are read at disconnect time, so a player who leaves while the feature is off
        // is never recorded.
        if (!CONFIG.enabled || !CONFIG.punishDisconnect || STOPPING) return;
        // This lookup needs the battle still registered, which is why the handler runs in the
        // earlier disconnect phase.
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (battle == null || battle.getEnded() || !battle.isPvP()) return;

        // The UUID and name are captured now because the deferred task runs after the player has
        // left.
        UUID uuid = player.method_5667();
        String name = player.method_7334().getName();
        // Record the pending death on the server thread after the disconnect completes.
        server.execute(() -> {
            // A repeat disconnect only updates the name, and `LinkedHashMap` keeps the entry in
            // its first-insertion position, which is the order `status` lists.
            CONFIG.pendingDeaths.put(uuid, name);
            // Saving at once means the pending death survives a server restart.
            saveConfig();
            LOGGER.info("{} disconnected mid-PvP; whiteout pending on next join", name);
        });
    }

    private static void onJoin(class_3222 player) {
        // The enabled flag is not checked here; `tickRejoinTimers` checks it when the timer
        // expires.
        if (!CONFIG.pendingDeaths.containsKey(player.method_5667())) return;
        // Delay the strike so the player is fully in the world.
        REJOIN_TIMERS.put(player.method_5667(), REJOIN_STRIKE_DELAY_TICKS);
        if (!TICK_HOOKED) {
            TICK_HOOKED = true;
            ServerTickEvents.END_SERVER_TICK.register(CobblemonWhiteout::tickRejoinTimers);
        }
    }

    private static void tickRejoinTimers(MinecraftServer server) {
        // With no countdowns this returns at once, which keeps the permanent listener cheap.
        if (REJOIN_TIMERS.isEmpty()) return;
        // An explicit iterator lets expired entries be removed during the loop without a
        // `ConcurrentModificationException`.
        Iterator<Map.Entry<UUID, Integer>> it = REJOIN_TIMERS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            // For example, a value of 2 becomes 1 and is kept; on the next tick, 1 becomes 0 and
            // the entry fires.
            int left = entry.getValue() - 1;
            if (left > 0) {
                entry.setValue(left);
                continue;
            }
            // The timer is removed before the checks below. A player who logged off during the
            // countdown, or while the feature is off, keeps the pending death and gets a fresh
            // timer on their next join.
            it.remove();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null || !CONFIG.enabled) continue;
            // The pending death is cleared and saved before the strike, so it cannot be applied
            // twice.
            CONFIG.pendingDeaths.remove(entry.getKey());
            saveConfig();
            // Clear join invulnerability so the strike is not ignored.
            ((ServerPlayerEntityAccessor) player).whiteout$setJoinInvulnerabilityTicks(0);
            strike(player);
        }
    }

    // --------------------------------------------------------------
    // Commands
    // --------------------------------------------------------------

    /**
     * Op level 2, or the host player of an integrated server.
     */
    private static boolean canManage(class_2168 src) {
        // Permission level 2 grants access straight away; otherwise the source must be the player
        // whose UUID matches the server's host profile.
        if (src.method_9259(2)) return true;
        GameProfile host = src.method_9211().method_43824();
        class_3222 player = src.method_44023();
        // The check fails when there is no host profile or the source is not a player.
        return host != null && player != null && host.getId().equals(player.method_5667());
    }

    private static int reload(class_2168 src) {
        // Replacing the whole object also reloads `pendingDeaths` from disk, while running
        // `REJOIN_TIMERS` entries are left as they are.
        CONFIG = loadConfig();
        feedback(src, "Config recargada (" + CONFIG_PATH.getFileName() + ")");
        // Returning `status` reports the freshly loaded state and yields its result of 1.
        return status(src);
    }

    private static int status(class_2168 src) {
        // Names are listed in insertion order; "ninguna" is shown when there are none.
        String pending = CONFIG.pendingDeaths.isEmpty() ? "ninguna"
                : String.join(", ", CONFIG.pendingDeaths.values());
        feedback(src, "Whiteout " + (CONFIG.enabled ? "ACTIVADO" : "DESACTIVADO")
                + " | muertes pendientes: " + pending);
        return Command.SINGLE_SUCCESS;
    }

    private static int setEnabled(class_2168 src, boolean enabled) {
        // Turning the feature off does not clear pending deaths; timers that expire while it is
        // off are dropped, but their entries stay.
        CONFIG.enabled = enabled;
        saveConfig();
        feedback(src, "Whiteout " + (enabled ? "ACTIVADO" : "DESACTIVADO"));
        return Command.SINGLE_SUCCESS;
    }

    private static int pardon(class_2168 src, String name) {
        UUID match = null;
        // The search is linear and stops at the first case-insensitive match on a name or UUID
        // text. If two entries share a name, only the one inserted first is pardoned.
        for (Map.Entry<UUID, String> entry : CONFIG.pendingDeaths.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)
                    || entry.getKey().toString().equalsIgnoreCase(name)) {
                match = entry.getKey();
                break;
            }
        }
        // Returning 0 marks the command as failed.
        if (match == null) {
            src.method_9213(class_2561.method_43470(name + " no tiene ninguna muerte pendiente"));
            return 0;
        }
        // The timer is also removed, so a player who is already back online and counting down is
        // not struck.
        REJOIN_TIMERS.remove(match);
        String pardoned = CONFIG.pendingDeaths.remove(match);
        saveConfig();
        feedback(src, "Perdonado: " + pardoned);
        return Command.SINGLE_SUCCESS;
    }

    private static void feedback(class_2168 src, String msg) {
        src.method_9226(() -> class_2561.method_43470(msg), true);
    }

    // --------------------------------------------------------------
    // Config
    // --------------------------------------------------------------

    private static Config loadConfig() {
        try {
            // With no file, the defaults below are written and used.
            if (Files.exists(CONFIG_PATH)) {
                String content = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
                // Gson returns null for empty content, which falls through to defaults.
                Config cfg = GSON.fromJson(content, Config.class);
                if (cfg != null) {
                    if (cfg.message == null) cfg.message = "";
                    if (cfg.pendingDeaths == null) cfg.pendingDeaths = new LinkedHashMap<>();
                    // Writing back normalizes the file and adds any missing fields with their
                    // values.
                    writeJson(cfg);
                    return cfg;
                }
            }
            Config cfg = new Config();
            writeJson(cfg);
            return cfg;
        } catch (Exception e) {
            // Never crash the server over a bad or unreadable config: fall back to defaults.
            LOGGER.warn("Failed to read {} — using defaults: {}", CONFIG_PATH, e.toString());
            // The unreadable file is not overwritten here, but the next `saveConfig` replaces it
            // with these defaults.
            return new Config();
        }
    }

    /**
     * Write errors are only logged, so the in-memory change still takes effect even when the disk
     * copy is stale.
     */
    private static void saveConfig() {
        try {
            writeJson(CONFIG);
        } catch (IOException e) {
            LOGGER.warn("Failed to save config: {}", e.getMessage());
        }
    }

    private static void writeJson(Config cfg) throws IOException {
        // Creating the directories covers a missing config folder and does nothing when it already
        // exists.
        Files.createDirectories(CONFIG_PATH.getParent());
        // Each save replaces the whole file with the current object's JSON.
        Files.writeString(CONFIG_PATH, GSON.toJson(cfg), StandardCharsets.UTF_8);
    }
}
