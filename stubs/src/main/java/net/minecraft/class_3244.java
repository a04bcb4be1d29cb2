// Stands in for Minecraft's play network handler of a connected player.
package net.minecraft;

public record class_3244(class_3222 method_32311) {
}
