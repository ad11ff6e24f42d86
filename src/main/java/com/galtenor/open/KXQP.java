package com.galtenor.open;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

public class KXQP extends Activity {
    private final String tag = "KXQP1";
    LBMain lbMain = null;
    boolean paused = false;
    private boolean firstResume = true;
    private boolean backgrounded = false;
    Handler uiHandler = new KxqpHandler(this);

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // The back-key handler is consulted only when LEBIAN is enabled and lbMain exists.
        // Otherwise false is returned and the event is not consumed.
        if (GlobalSettings.USE_LEBIAN && lbMain != null) {
            consumed = LBMain.handleBackKey(event);
        }
        return consumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // super.onPause runs first, as the platform requires. The pause hook is skipped while the
        // paused flag is set.
        if (!paused && GlobalSettings.USE_LEBIAN && lbMain != null) {
            lbMain.handlePause();
        }
    }

    @Override
    protected native void onResume();

    @Override
    protected native void onSaveInstanceState(Bundle outState);

    @Override
    protected void onStop() {
        super.onStop();
        // Same guard as onPause, applied after super.onStop.
        if (!paused && GlobalSettings.USE_LEBIAN && lbMain != null) {
            LBMain.logOnStop();
        }
    }
}
