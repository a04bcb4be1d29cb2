// Stands in for the battle mod's event bus; the host emits, mods subscribe.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class CobblemonEvents {
    public static final Observable<BattleVictoryEvent> BATTLE_VICTORY = new Observable<>();

    public static class Observable<T> {
        private final List<Consumer<T>> subscribers = new ArrayList<>();

        public void subscribe(Consumer<T> subscriber) {
            subscribers.add(subscriber);
        }

        /**
         * Subscribers run in subscription order; this stub has no priorities, unlike Cobblemon's.
         */
        public void emit(T event) {
            subscribers.forEach(s -> s.accept(event));
        }
    }
}
