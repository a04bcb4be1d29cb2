// Stands in for Minecraft's server world; spawning an entity shows what appeared where.
package net.minecraft;

public class class_3218 {
    public void method_8649(class_1297 entity) {
        System.out.printf("%s spawned at %.1f %.1f %.1f%n", entity,
                entity.method_23317(), entity.method_23318(), entity.method_23321());
    }
}
