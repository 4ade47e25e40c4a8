// Stand-in for Mojang's authlib GameProfile: a player's id and name.
package com.mojang.authlib;

public class GameProfile {
    private final String name;

    public GameProfile(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
