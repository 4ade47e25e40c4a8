// Stand-in for Minecraft's ClientLevel: the client's view of the integrated server's world.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** Shares the server level's blocks, block entities and times; isClientSide is true. */
    public ClientLevel(Level shared) {
        super(shared, true);
    }
}
