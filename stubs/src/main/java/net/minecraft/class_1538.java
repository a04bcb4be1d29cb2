// Stands in for Minecraft's lightning bolt entity.
package net.minecraft;

public class class_1538 extends class_1297 {
    private final class_1299 type;
    private boolean cosmetic;

    /**
     * Ignores the world; Minecraft's entity constructor stores it.
     */
    public class_1538(class_1299 type, class_3218 world) {
        this.type = type;
    }

    public void method_29498(boolean cosmetic) {
        this.cosmetic = cosmetic;
    }

    @Override
    public String toString() {
        return type.name() + (cosmetic ? " (cosmetic)" : "");
    }
}
