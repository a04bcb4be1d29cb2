// Stands in for Minecraft's entity type registry entry.
package net.minecraft;

public record class_1299(String name) {
    public static final class_1299 field_6112 = new class_1299("lightning_bolt");
}
