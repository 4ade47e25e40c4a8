// Stand-in for Minecraft's SoundEvents: the vanilla sounds used here.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent GLASS_PLACE = make("block.glass.place");

    private SoundEvents() {
    }

    private static SoundEvent make(String id) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(id));
    }
}
