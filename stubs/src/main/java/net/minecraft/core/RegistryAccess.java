// Stand-in for Minecraft's RegistryAccess: access to the built-in registries.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The one frozen access over the built-in registries. */
    Frozen BUILTIN = new Frozen() {
    };

    interface Frozen extends RegistryAccess {
    }
}
