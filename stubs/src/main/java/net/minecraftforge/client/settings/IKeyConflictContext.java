// Stand-in for the loader (Forge): the context in which a key mapping is active.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
}
