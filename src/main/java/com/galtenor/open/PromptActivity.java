package com.galtenor.open;

import android.app.Activity;

/**
 * Shows a prompt entry of the config with its choices.
 */
public class PromptActivity extends Activity {
    final void onPromptFinished() {
    }
}
