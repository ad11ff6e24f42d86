/*
 * Game activity using the SDK: an init callback with code 0 triggers a pay for order example-1,
 * each callback's code and data go on screen, and the exit callback finishes the activity.
 */
package cn.uc.gamesdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

/**
 * Example of a game activity using the game SDK: sets the init callback, inits, pays once init
 * answers 0, forwards its lifecycle, and exits on the back key. Its screen shows what the SDK answered.
 */
public class GameSdkExampleActivity extends Activity {
    private final UCGameSdk sdk = UCGameSdk.defaultSdk();
    private TextView screen;

    private UCCallbackListener<String> show(final String what) {
        return new UCCallbackListener<String>() {
            @Override
            public void callback(int code, String data) {
                screen.append(what + " " + code + " " + data + "\n");
                if (what.equals("init") && code == 0) {
                    Bundle order = new Bundle();
                    order.putString("order_id", "example-1");
                    sdk.exec("pay", order, show("pay"));
                } else if (what.equals("exit")) {
                    finish();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new TextView(this);
        setContentView(screen);
        sdk.setCallback(0, show("init"));
        sdk.init(this, null);
        sdk.lifeCycle(this, ActivityLifeCycle.LIFE_ON_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.lifeCycle(this, ActivityLifeCycle.LIFE_ON_RESUME);
    }

    @Override
    protected void onPause() {
        sdk.lifeCycle(this, ActivityLifeCycle.LIFE_ON_PAUSE);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        sdk.exit(show("exit"));
    }
}
