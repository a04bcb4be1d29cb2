package com.cobblemon.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Drives the mod through the stand-in server's start and console lines; each test uses fresh players.
class CobblemonWhiteoutTest {
    /**
     * Relative to the working directory, which is the same folder the FabricLoader stub returns as
     * the config directory.
     */
    static final Path CONFIG = Path.of("config/cobblemonwhiteout.json");
    /**
     * The file exactly as the mod wrote it on first start, before any test touched it.
     */
    static String firstFile;
    /**
     * Return value of the last console line run; 1 for lines that are not commands.
     */
    static int result;

    @BeforeAll
    static void start() throws Exception {
        // Deleting the file first makes the mod write its defaults on start, and the first test
        // compares against those defaults.
        Files.deleteIfExists(CONFIG);
        Main.start();
        firstFile = Files.readString(CONFIG);
    }

    // Writes the file by hand and reloads it, so each test sets the state it needs.
    static String load(String json) {
        try {
            Files.writeString(CONFIG, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return run("whiteout reload");
    }

    static String file() {
        try {
            return Files.readString(CONFIG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String run(String... lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Restoring in finally keeps a failing line from leaving System.out redirected for later
        // tests.
        System.setOut(new PrintStream(out, true));
        try {
            for (String line : lines) result = Main.run(line);
        } finally {
            System.setOut(console);
        }
        return out.toString();
    }

    static JsonObject pending() {
        return JsonParser.parseString(file()).getAsJsonObject().getAsJsonObject("pendingDeaths");
    }

    static boolean alive(String name) {
        return Main.player(name).method_5805();
    }

    @Test
    void loadWritesDefaultsRepairsNullsAndLeavesAnUnreadableFile() {
        // The lenient parser accepts unquoted keys and single quotes, and comparing parsed trees
        // ignores key order and spacing.
        assertEquals(JsonParser.parseString("{enabled: true, lightning: true, bypassTotem: true,"
                + " punishDisconnect: true, message: '', pendingDeaths: {}}"), JsonParser.parseString(firstFile));
        load("{\"lightning\": false, \"message\": null, \"pendingDeaths\": null}");
        // The null message and null pendingDeaths come back as defaults, and the file is rewritten
        // in the same layout, so the only textual difference from the first file is the lightning
        // flag.
        assertEquals(firstFile.replace("\"lightning\": true", "\"lightning\": false"), file());
        load("{\"enabled\": false}");
        // The previous file had enabled set to false, yet after a file that fails to parse the
        // reload reports it on, and the next line shows the bad text is left untouched.
        assertTrue(load("not json {").contains("Whiteout ACTIVADO"));
        assertEquals("not json {", file());
    }

    @Test
    void pvpLoserGetsMessageBoltAndDeathWinnerNothing() {
        load("{\"message\": \"Has perdido\"}");
        // Blue lost, so only Blue gets the message and a bolt at Blue's own position.
        String out = run("join Red", "join Blue", "battle Red Blue", "win Red");
        class_3222 blue = Main.player("Blue");
        assertTrue(out.contains("[Blue] Has perdido"));
        assertTrue(out.contains(String.format("spawned at %.1f %.1f %.1f",
                blue.method_23317(), blue.method_23318(), blue.method_23321())));
        assertFalse(alive("Blue"));
        assertFalse(out.contains("[Red]"));
        assertTrue(alive("Red"));
    }

    @Test
    void nonPvpLossesAndLossesWhileOffChangeNothing() {
        load("{}");
        run("join Green", "tick 60");
        BattleActor green = new BattleActor(List.of(Main.player("Green").method_5667()));
        // A console win in a wild battle leaves only the playerless side as loser, so a player's
        // non-PvP loss is emitted straight on the bus.
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(new PokemonBattle(false, green), List.of(green)));
        assertTrue(alive("Green"));
        load("{\"enabled\": false}");
        // With the mod off, nothing at all is printed.
        assertEquals("", run("join Gold", "join Silver", "battle Gold Silver", "win Gold"));
        assertTrue(alive("Silver"));
    }

    @Test
    void totemIsBypassedOnlyWithBypassTotemAndBoltOnlyWithLightning() {
        load("{}");
        run("join Ethan", "join Lyra", "tick 60", "totem Lyra", "battle Ethan Lyra", "win Ethan");
        assertFalse(alive("Lyra"));
        load("{\"bypassTotem\": false, \"lightning\": false}");
        String out = run("join Kris", "join Marina", "tick 60", "totem Marina", "battle Kris Marina", "win Kris");
        // This exact output shows that the totem fired, lightning false spawned no bolt, and the
        // empty default message sent nothing.
        assertEquals("Marina used a totem of undying\n", out);
        assertTrue(alive("Marina"));
    }

    @Test
    void leavingAnOpenPvpBattleIsSaved() {
        load("{}");
        run("join Dawn", "join Lucas", "battle Dawn Lucas");
        UUID lucas = Main.player("Lucas").method_5667();
        run("leave Lucas");
        // Entries map the UUID string to the player's name.
        assertEquals("Lucas", pending().get(lucas.toString()).getAsString());
    }

    @Test
    void noRecordAfterTheBattleWithPunishDisconnectOffOrOutsidePvp() {
        load("{}");
        run("join May", "join Brendan", "battle May Brendan", "win May", "leave Brendan");
        load("{\"punishDisconnect\": false}");
        run("join Wally", "join Zinnia", "battle Wally Zinnia", "leave Zinnia");
        load("{}");
        run("join Cheren", "wild Cheren", "leave Cheren");
        assertEquals(0, pending().size());
    }

    @Test
    void rejoinStrikesOnTheFortiethTickThroughJoinInvulnerability() {
        load("{\"bypassTotem\": false}");
        run("join Hilda", "join Hilbert", "battle Hilda Hilbert", "leave Hilbert", "join Hilbert", "tick 39");
        // With bypassTotem off, the strike uses a source that join invulnerability and totems stop
        // (see the totem test), yet Hilbert is alive after 39 ticks.
        assertTrue(alive("Hilbert"));
        run("tick");
        // The 40th tick kills him, and the served entry is removed.
        assertFalse(alive("Hilbert"));
        assertEquals(0, pending().size());
    }

    @Test
    void leavingDuringTheCountdownKeepsTheEntry() {
        load("{}");
        // Ticks spent offline do not serve the entry, so it survives until Nate is back online for
        // 40 ticks.
        run("join Rosa", "join Nate", "battle Rosa Nate", "leave Nate", "join Nate", "tick 10", "leave Nate", "tick 40");
        assertEquals(1, pending().size());
        run("join Nate", "tick 40");
        assertFalse(alive("Nate"));
    }

    @Test
    void statusListsPendingNamesInInsertionOrder() {
        load("{\"pendingDeaths\": {\"" + UUID.randomUUID() + "\": \"Zed\", \"" + UUID.randomUUID() + "\": \"Ann\"}}");
        // Zed was stored before Ann, and the status keeps that order instead of sorting.
        assertEquals("Whiteout ACTIVADO | muertes pendientes: Zed, Ann\n", run("whiteout"));
        load("{}");
        assertEquals("Whiteout ACTIVADO | muertes pendientes: ninguna\n", run("whiteout status"));
    }

    @Test
    void onOffAndToggleSaveTheFile() {
        load("{}");
        assertEquals("Whiteout DESACTIVADO\n", run("whiteout off"));
        assertTrue(file().contains("\"enabled\": false"));
        // The leading slash is stripped by Main.command before dispatch.
        assertEquals("Whiteout ACTIVADO\nWhiteout DESACTIVADO\nWhiteout ACTIVADO\n",
                run("whiteout toggle", "whiteout toggle", "/whiteout on"));
    }

    @Test
    void reloadTakesHandEditsIncludingPendingDeaths() {
        assertEquals("Config recargada (cobblemonwhiteout.json)\nWhiteout DESACTIVADO | muertes pendientes: Cynthia\n",
                load("{\"enabled\": false, \"pendingDeaths\": {\"" + UUID.randomUUID() + "\": \"Cynthia\"}}"));
    }

    @Test
    void pardonByNameOrUuidCancelsTheCountdown() {
        load("{}");
        run("join Serena", "join Calem", "battle Serena Calem", "leave Calem", "join Calem");
        // Name matching ignores case, and the pardon stops the countdown that Calem's rejoin
        // started.
        assertEquals("Perdonado: Calem\n", run("whiteout pardon cALEM", "tick 40"));
        assertTrue(alive("Calem"));
        UUID id = UUID.randomUUID();
        load("{\"pendingDeaths\": {\"" + id + "\": \"Shauna\"}}");
        assertEquals("Perdonado: Shauna\n", run("whiteout pardon " + id.toString().toUpperCase()));
        assertEquals(0, pending().size());
    }

    @Test
    void pardonOfAnUnknownNameFailsAndCompletionOffersStoredNames() {
        load("{\"pendingDeaths\": {\"" + UUID.randomUUID() + "\": \"Iris\"}}");
        // suggest completes the empty last word, so every stored name is offered.
        assertEquals("[Iris]\n", run("suggest whiteout pardon "));
        assertEquals("Error: Nadie no tiene ninguna muerte pendiente\n", run("whiteout pardon Nadie"));
        assertEquals(0, result);
    }

    @Test
    void onlyOperatorsAndTheHostMayUseTheCommand() {
        load("{}");
        // At level 0 the dispatcher stub hides the node, so the failure reads as an unknown
        // command.
        assertTrue(run("join Piers", "as Piers whiteout").startsWith("Error: Unknown"));
        // Being the host is enough without operator level.
        assertTrue(run("host Piers", "as Piers whiteout").startsWith("Whiteout ACTIVADO"));
    }
}
