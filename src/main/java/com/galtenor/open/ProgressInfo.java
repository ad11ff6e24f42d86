package com.galtenor.open;

/**
 * One line of progress shown on the start screen: a percentage and its text.
 */
final class ProgressInfo {
    final int progress;
    final String text;

    ProgressInfo(int progress, String text) {
        this.progress = progress;
        this.text = text;
    }
}
