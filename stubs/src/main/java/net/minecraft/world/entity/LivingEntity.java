// Stand-in for Minecraft's LivingEntity: the entity kind that places blocks (see Block.setPlacedBy).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    public boolean hasInfiniteMaterials() { return false; }
}
