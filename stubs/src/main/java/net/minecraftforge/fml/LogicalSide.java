// Stand-in for the loader (Forge): the logical side an event belongs to.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER
}
