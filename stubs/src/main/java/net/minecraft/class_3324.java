// Stands in for Minecraft's player manager: the online players by UUID.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_3324 {
    public final Map<UUID, class_3222> players = new LinkedHashMap<>();

    public class_3222 method_14602(UUID uuid) {
        return players.get(uuid);
    }
}
