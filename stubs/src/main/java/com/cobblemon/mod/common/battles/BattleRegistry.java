// Stands in for the battle mod's registry of running battles.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

public class BattleRegistry {
    // Each player's latest battle, over or not.
    public static final Map<UUID, PokemonBattle> BATTLES = new HashMap<>();

    public static void start(PokemonBattle battle) {
        for (BattleActor actor : battle.actors) {
            actor.getPlayerUUIDs().forEach(uuid -> BATTLES.put(uuid, battle));
        }
    }

    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        PokemonBattle battle = BATTLES.get(player.method_5667());
        return battle == null || battle.getEnded() ? null : battle;
    }
}
