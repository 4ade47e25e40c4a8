// Stand-in for the Money mod's account id: a player's account, written as "player:<uuid>".
package com.obnerel.money.api;

import java.util.UUID;

public record AccountId(UUID player) {
    private static final String PREFIX = "player:";

    public static AccountId ofPlayer(UUID player) {
        return new AccountId(player);
    }

    /** Reads the form toString writes; anything else is rejected. */
    public static AccountId parse(String text) {
        if (!text.startsWith(PREFIX)) throw new IllegalArgumentException("not an account id: " + text);
        return new AccountId(UUID.fromString(text.substring(PREFIX.length())));
    }

    @Override
    public String toString() {
        return PREFIX + player;
    }
}
