/*
 * Hosts LBMain in an activity and forwards the activity's lifecycle to it only when
 * GlobalSettings.USE_LEBIAN is set. onCreate restores LBMain from the saved Bundle or makes a new
 * one, gives it this activity and uiHandler, then calls handleCreate, and onSaveInstanceState lets
 * it write itself back. onDestroy releases it; while the paused field is true, onPause and onStop
 * skip their forwarding.
 */
package com.galtenor.open;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

public class KXQP extends Activity {
    private final String tag = "KXQP1";
    LBMain lbMain = null;
    /**
     * When true, onPause and onStop do not forward to LBMain.
     */
    boolean paused = false;
    private boolean firstResume = true;
    private boolean backgrounded = false;
    Handler uiHandler = new KxqpHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LBMain comes back from the saved state when there is one, with started and mStateSaved.
        if (GlobalSettings.USE_LEBIAN) {
            if (savedInstanceState != null) {
                // The LBMain class loader must be set on the Bundle before getParcelable can
                // unmarshal it.
                savedInstanceState.setClassLoader(LBMain.class.getClassLoader());
                lbMain = savedInstanceState.getParcelable("LBMain");
            }
            if (lbMain == null) {
                // A new LBMain is made when there is no saved state or the saved entry is missing.
                lbMain = new LBMain(null);
            }
            lbMain.setActivity(this);
            lbMain.setHandler(uiHandler);
            lbMain.handleCreate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Messages that still arrive for this activity are dropped once lbMain is null.
        if (GlobalSettings.USE_LEBIAN && lbMain != null) {
            lbMain.handleDestroy();
            lbMain = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (GlobalSettings.USE_LEBIAN && lbMain != null) {
            // Every key goes to LBMain.handleBackKey, not only Back. super.onKeyDown is never
            // called, so the activity's default key handling does not run here.
            consumed = LBMain.handleBackKey(event);
        }
        return consumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!paused && GlobalSettings.USE_LEBIAN && lbMain != null) {
            lbMain.handlePause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate; later ones tell LBMain the user came back.
        if (GlobalSettings.USE_LEBIAN && lbMain != null && !firstResume) {
            lbMain.handleEvent("onResume");
        }
        firstResume = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (GlobalSettings.USE_LEBIAN && lbMain != null) {
            lbMain.handleSaveState(outState);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!paused && GlobalSettings.USE_LEBIAN && lbMain != null) {
            // The stop is reported through a static LBMain call, not through the lbMain instance.
            LBMain.logOnStop();
        }
    }
}
