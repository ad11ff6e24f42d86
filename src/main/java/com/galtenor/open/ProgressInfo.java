package com.galtenor.open;

/**
 * One line of progress shown on the start screen.
 */
final class ProgressInfo {
}
