// Stands in for the dedicated server: loads mods as Fabric does, then runs console lines.
package net.minecraft.server;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

public class Main {
    private static MinecraftServer server;
    private static final CommandDispatcher<class_2168> DISPATCHER = new CommandDispatcher<>();
    private static final class_3218 WORLD = new class_3218();

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Here "stop" is matched as a raw line and ends the loop, whereas Minecraft registers stop
        // as a command.
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            try {
                run(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().accept(server);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().accept(server);
    }

    public static void start() throws Exception {
        // Fabric's part: create each `main` entrypoint of fabric.mod.json and initialize it.
        try (var json = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            for (JsonElement entry : JsonParser.parseReader(json).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor()
                        .newInstance()).onInitialize();
            }
        }
        // The battle mod's part: a player who leaves ends their battle, in the default phase.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, s) -> {
            PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(handler.method_32311());
            if (battle != null) battle.ended = true;
        });
        server = new MinecraftServer();
        // The callback fires once here; Minecraft builds a new dispatcher and fires it again on
        // each data pack reload.
        CommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, null, null);
        ServerLifecycleEvents.SERVER_STARTED.invoker().accept(server);
    }

    // Runs one console line and answers the command's result (1 for other lines).
    public static int run(String line) {
        String[] words = line.split(" ");
        var players = server.method_3760().players;
        int result = 1;
        switch (words[0]) {
            case "join" -> {
                class_3222 player = new class_3222(new GameProfile(uuid(words[1]), words[1]), WORLD);
                // Each player stands in a spot of their own.
                player.method_24203(players.size() * 10, 64, 0);
                players.put(player.method_5667(), player);
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, server);
            }
            case "leave" -> {
                class_3222 player = player(words[1]);
                ServerPlayConnectionEvents.DISCONNECT.invoker().accept(new class_3244(player), server);
                players.remove(player.method_5667());
            }
            case "battle" -> BattleRegistry.start(new PokemonBattle(true, actor(words[1]), actor(words[2])));
            case "wild" -> BattleRegistry.start(new PokemonBattle(false, actor(words[1]), new BattleActor(List.of())));
            case "win" -> {
                PokemonBattle battle = BattleRegistry.BATTLES.get(uuid(words[1]));
                battle.ended = true;
                CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(battle, battle.actors.stream()
                        .filter(a -> !a.getPlayerUUIDs().contains(uuid(words[1]))).toList()));
            }
            case "totem" -> player(words[1]).totem = true;
            case "host" -> server.hostProfile = player(words[1]).method_7334();
            case "tick" -> {
                // Ticks run only when asked for, one by default; Minecraft ticks on its own,
                // twenty per second.
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) server.tick();
            }
            // A player's source has level 0 here; Minecraft gives a player their operator level.
            case "as" -> result = command(new class_2168(0, server, player(words[1])), line.split(" ", 3)[2]);
            case "suggest" -> System.out.println(DISPATCHER.getCompletionSuggestions(
                    line.substring(8), new class_2168(4, server, null)));
            default -> result = command(new class_2168(4, server, null), line);
        }
        server.runTasks();
        return result;
    }

    private static int command(class_2168 source, String line) {
        try {
            return DISPATCHER.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (IllegalArgumentException e) {
            source.method_9213(net.minecraft.class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }

    // Offline-mode UUID, so a player keeps it across joins.
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static class_3222 player(String name) {
        return server.method_3760().method_14602(uuid(name));
    }

    private static BattleActor actor(String name) {
        return new BattleActor(List.of(uuid(name)));
    }
}
