// Stands in for Minecraft's damage source.
package net.minecraft;

public record class_1282(String name, boolean bypassesInvulnerability) {
}
