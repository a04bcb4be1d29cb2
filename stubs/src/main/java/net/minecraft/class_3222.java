// Stands in for Minecraft's server player, with the accessor Mixin would apply.
package net.minecraft;

import com.cobblemon.whiteout.mixin.ServerPlayerEntityAccessor;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class class_3222 extends class_1297 implements ServerPlayerEntityAccessor {
    private final GameProfile profile;
    private final class_3218 world;
    public float health = 20;
    public boolean totem;
    public int joinInvulnerabilityTicks = 60;

    public class_3222(GameProfile profile, class_3218 world) {
        this.profile = profile;
        this.world = world;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[" + profile.getName() + "] " + message.text());
    }

    public class_3218 method_51469() {
        return world;
    }

    public boolean method_5643(class_1282 source, float amount) {
        boolean bypass = source.bypassesInvulnerability();
        // As in Minecraft, join invulnerability and totems yield to a bypassing source, but here
        // the totem is a flag rather than an item in hand and gives no effects.
        if (!method_5805() || joinInvulnerabilityTicks > 0 && !bypass) return false;
        if (amount >= health && totem && !bypass) {
            totem = false;
            health = 1;
            System.out.println(profile.getName() + " used a totem of undying");
            return true;
        }
        health = Math.max(0, health - amount);
        if (health == 0) System.out.println(profile.getName() + " died (" + source.name() + ")");
        return true;
    }

    public class_8109 method_48923() {
        return new class_8109();
    }

    public boolean method_5805() {
        return health > 0;
    }

    public UUID method_5667() {
        return profile.getId();
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public void whiteout$setJoinInvulnerabilityTicks(int ticks) {
        joinInvulnerabilityTicks = ticks;
    }
}
