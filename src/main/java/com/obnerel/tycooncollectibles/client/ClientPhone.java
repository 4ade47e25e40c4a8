/*
 * Routes an offers payload to the phone screen, opening one only when the payload asks for it.
 */
package com.obnerel.tycooncollectibles.client;

import com.obnerel.tycooncollectibles.client.phone.PhoneScreen;
import com.obnerel.tycooncollectibles.network.PhonePayloads;

import net.minecraft.client.Minecraft;

/** Client-side receiver for phone offer broadcasts. */
public final class ClientPhone {
    private ClientPhone() {
    }

    public static void offers(PhonePayloads.OffersPayload p) {
        Minecraft mc = Minecraft.getInstance();
        // An open phone screen is refreshed even when open() is false.
        if (mc.screen instanceof PhoneScreen screen) {
            screen.update(p);
        } else if (p.open()) {
            mc.setScreen(new PhoneScreen(p));
        }
    }
}
