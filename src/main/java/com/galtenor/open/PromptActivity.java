package com.galtenor.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

/**
 * Shows the prompt entry of the config that the "name" extra names: its title and text, its two
 * choices ("yes" and "no") and a check box not to be prompted again. An entry with permanent=1
 * is not shown again once its first choice was taken; one with a url has that url requested
 * behind the first choice.
 */
public class PromptActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigEntry entry = VersionManager.getInstance().getEntry(getIntent().getStringExtra("name"));
        if (entry == null) {
            finish();
            return;
        }
        new AlertDialog.Builder(this).setCancelable(false).setTitle(entry.get("title"))
                .setMessage(entry.get("text")).setView(LBMain.noPromptBox(this, new GameUpdateCheckListener(this)))
                .setPositiveButton(entry.get("yes"), new PromptChoiceListener(this, "1".equals(entry.get("permanent")), entry))
                .setNegativeButton(entry.get("no"), new PromptCloseListener(this, false))
                .setOnKeyListener(new PromptKeyListener(this)).show();
    }

    /**
     * The work behind a choice is done: the prompt closes.
     */
    final void onPromptFinished() {
        if (!isFinishing()) {
            finish();
        }
    }
}
