/*
 * Exposes a setter for class_3222's joinInvulnerabilityTicks field; callers cast an instance to
 * this interface.
 */
package com.cobblemon.whiteout.mixin;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3222.class)
public interface ServerPlayerEntityAccessor {
    /**
     * This name must match the target's field, or Mixin fails to apply.
     */
    @Accessor("joinInvulnerabilityTicks")
    void whiteout$setJoinInvulnerabilityTicks(int ticks);
}
