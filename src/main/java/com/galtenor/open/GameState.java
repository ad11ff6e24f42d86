package com.galtenor.open;

/**
 * Outcome of the start-up check: the status handed to the game through GameSdk.notifyState and
 * the server's "update" entry behind it.
 */
final class GameState {
    static final int NO_UPDATE = 0;
    static final int UPDATE = 1;
    static final int FORCED_UPDATE = 2;

    final int status;
    final ConfigEntry update;

    GameState(int status, ConfigEntry update) {
        this.status = status;
        this.update = update;
    }
}
