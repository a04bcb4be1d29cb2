// Stands in for the battle mod's battle.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.List;

public class PokemonBattle {
    public final List<BattleActor> actors;
    private final boolean pvp;
    public boolean ended;

    public PokemonBattle(boolean pvp, BattleActor... actors) {
        this.pvp = pvp;
        this.actors = List.of(actors);
    }

    /**
     * A fixed constructor flag here; Cobblemon works it out from the actors.
     */
    public boolean isPvP() {
        return pvp;
    }

    public boolean getEnded() {
        return ended;
    }
}
