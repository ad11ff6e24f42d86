package com.galtenor.kxqp.sdk;

/**
 * The shell's link to the game: the game reads the state the shell hands over.
 */
public final class GameSdk {
    private static int state = -1;

    public void notifyState(int sdkStatus) {
        state = sdkStatus;
    }

    public static int getState() {
        return state;
    }
}
