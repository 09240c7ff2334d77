// Stand-in for the RuneLite client: the type of a plugin's settings interface.
package net.runelite.client.config;

public interface Config {
}
