// Stands in for Minecraft's damage source factory.
package net.minecraft;

public class class_8109 {
    // Generic damage: a totem or join invulnerability stops it.
    public class_1282 method_48809() {
        return new class_1282("generic", false);
    }

    // Falling out of the world bypasses both.
    public class_1282 method_48829() {
        return new class_1282("outOfWorld", true);
    }
}
