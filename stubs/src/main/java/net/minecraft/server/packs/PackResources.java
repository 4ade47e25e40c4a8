// Stand-in for Minecraft's PackResources: the pack a resource came from (no packs here, only the classpath).
package net.minecraft.server.packs;

public interface PackResources {
}
