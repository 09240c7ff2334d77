// Stand-in for the RuneLite client: the game states the plugin tells apart.
package net.runelite.api;

public enum GameState {
    LOGIN_SCREEN,
    LOGGED_IN
}
