// Stands in for Fabric API's event with ordered phases.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2960;

public class Event<T> {
    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");

    private final List<class_2960> phases = new ArrayList<>(List.of(DEFAULT_PHASE));
    private final Map<class_2960, List<T>> listeners = new HashMap<>();
    // Builds one listener that calls all the given ones.
    private final Function<List<T>, T> combine;

    public Event(Function<List<T>, T> combine) {
        this.combine = combine;
    }

    public T invoker() {
        List<T> all = new ArrayList<>();
        for (class_2960 phase : phases) all.addAll(listeners.getOrDefault(phase, List.of()));
        return combine.apply(all);
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public void register(class_2960 phase, T listener) {
        if (!phases.contains(phase)) phases.add(phase);
        listeners.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
    }

    public void addPhaseOrdering(class_2960 first, class_2960 second) {
        for (class_2960 phase : List.of(first, second)) if (!phases.contains(phase)) phases.add(phase);
        // Move the first phase just ahead of the second when it stands behind it.
        if (phases.indexOf(first) > phases.indexOf(second)) {
            phases.remove(first);
            phases.add(phases.indexOf(second), first);
        }
    }
}
