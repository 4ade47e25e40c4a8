// Stand-in for Minecraft's Resource: one resource file found by the resource manager (the mod only asks whether it is there).
package net.minecraft.server.packs.resources;

public class Resource {
}
