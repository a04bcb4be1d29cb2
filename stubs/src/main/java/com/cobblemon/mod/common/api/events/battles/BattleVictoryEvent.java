// Stands in for the battle mod's event emitted when a battle is won.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.List;

public record BattleVictoryEvent(PokemonBattle getBattle, List<BattleActor> getLosers) {
}
