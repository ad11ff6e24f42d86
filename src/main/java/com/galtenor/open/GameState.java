package com.galtenor.open;

/**
 * State of the start-up check, handed to the game through GameSdk.notifyState.
 */
final class GameState {
}
