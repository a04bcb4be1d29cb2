// Stands in for the battle mod's battle side; a wild Pokémon's has no player.
package com.cobblemon.mod.common.api.battles.model.actor;

import java.util.List;
import java.util.UUID;

public record BattleActor(List<UUID> getPlayerUUIDs) {
}
