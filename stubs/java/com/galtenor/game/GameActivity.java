// Stand-in for the game's own activity, which lies outside this project.
package com.galtenor.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galtenor.kxqp.sdk.GameSdk;

/**
 * Stand-in for the game's own activity, which lies outside this project: the activity the shell
 * starts through the mainActivity meta-data. It shows the state the shell handed over.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Game running, shell state " + GameSdk.getState());
        setContentView(text);
    }
}
