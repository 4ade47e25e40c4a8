package com.obnerel.tycooncollectibles;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client configuration (no server sync) — here Dark Mode for the phone. */
public final class ClientConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue PHONE_DARK = BUILDER
            .comment("The tablet's design: false = light, true = dark. Switched from the tablet itself (sun/moon).")
            .define("phone.darkTheme", false);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private ClientConfig() {
    }

    /** Switches the design and stores it immediately in the client config file. */
    public static void setDark(boolean dark) {
        // Until the client config file is loaded the switch is dropped, not stored, so the theme
        // then stays as the file has it.
        if (SPEC.isLoaded()) {
            PHONE_DARK.set(dark);
            SPEC.save();
        }
    }

    public static boolean dark() {
        // Reads as light while the config is not loaded, so callers never read an unloaded value.
        return SPEC.isLoaded() && PHONE_DARK.get();
    }
}
