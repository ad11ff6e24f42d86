/*
 * Hosts a screen whose behaviour comes from a dispatcher obtained from DexLoader, and forwards
 * every lifecycle event to one listener as an integer event code plus an optional Bundle. The
 * event codes are: 0 create, 1 start, 2 destroy, 3 new intent, 4 save state, 5 restore state, 6
 * finish, 7 low memory, 8 stop, 9 resume, 10 pause, 11 key down, 12 configuration change, 13
 * activity result and 14 back. The listener is set only through setListener, and every forward is
 * skipped while it is null. Only onKeyDown uses the listener's return value.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IActivityControl;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.utils.SDKLog;

/**
 *      Activity生命周期的各方法执行时，给外部调用者返回Bundle的信息，
 *      除了唯一一个boolean onKeyDown（int,evnet）的返回值由外部提供，
 *      其他回调的返回值一律为空（null）。
 */
public class SDKActivity extends Activity implements IActivityControl {
    private static final String tag = "SdkActivity";

    public static final String WECHAT_PAY_ERRCODE = "wechat_errcode";
    public static final String WECHAT_PAY_ERRSTR = "wechat_errstr";
    public static final String WECHAT_PAY_BROADCAST = "cn.uc.paysdk.core.wxapi.WXPayBroadcast";

    /**
     * Null until setListener is called. onDestroy resets it to null, so events that arrive after
     * destroy reach no one.
     */
    private CallbackListener<Boolean, Bundle> callbackListener = null;

    /**
     * 当前Activity是否全屏
     *
     * @param activity
     * @return
     */
    public static boolean isFullScreen(Activity activity) {
        // Tests the FLAG_FULLSCREEN bit in the window's current layout flags; other flags set at
        // the same time do not affect the result.
        return (((activity.getWindow().getAttributes()).flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public void finish() {
        SDKLog.d(tag, "==finish==");
        if (callbackListener != null) {
            // Event 6 is sent before super.finish(), while the activity is still running.
            callbackListener.callback(6, null);
        }
        super.finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLog.d(tag, "==onActivityResult==");
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("requestCode", requestCode);
            bundle.putInt("resultCode", resultCode);
            bundle.putParcelable("data", data);
            // The listener reads the three values under the keys "requestCode", "resultCode" and
            // "data".
            callbackListener.callback(13, bundle);
        }
    }

    /**
     * super.onBackPressed() is not called, so the activity does not close on its own; with no
     * listener, pressing back does nothing.
     */
    public void onBackPressed() {
        SDKLog.d(tag, "==onBackPressed==");
        if (callbackListener != null) {
            callbackListener.callback(14, null);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SDKLog.d(tag, "==onConfigurtionChanged==");
        super.onConfigurationChanged(newConfig);
        if (callbackListener != null) {
            Bundle data = new Bundle();
            // The key is spelled "configuratin", and a listener must read exactly that key.
            data.putParcelable("configuratin", newConfig);
            callbackListener.callback(12, data);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        SDKLog.d(tag, "==onCreate==");
        super.onCreate(savedInstanceState);
        // 由支付模块设置生命周期监听
        IDispatcher dispatcher = DexLoader.getInstance().getDispatcher(Commands.ACTIVITY);
        if (dispatcher != null) {
            // The dispatcher runs before event 0 is sent, so a listener it installs through
            // setListener still receives the create event.
            dispatcher.invoke(Commands.ACTIVITY, this, getIntent().getExtras());
        }
        if (callbackListener != null) {
            callbackListener.callback(0, savedInstanceState);
        }
    }

    protected void onDestroy() {
        SDKLog.d(tag, "==onDestroy==");
        if (callbackListener != null) {
            callbackListener.callback(2, null);
            // Cleared right after event 2, so the listener is not kept past the end of the
            // activity.
            callbackListener = null;
        }
        super.onDestroy();
    }

    /**
     * Returns the listener's answer for event 11. Without a listener it returns false, and
     * Activity's own onKeyDown is not run in either case.
     */
    public boolean onKeyDown(int keycode, KeyEvent event) {
        SDKLog.d(tag, "==onKeyDown==");
        boolean result = false;
        if (callbackListener != null) {
            Bundle data = new Bundle();
            data.putInt("keyCode", keycode);
            data.putParcelable("keyEvent", event);
            result = callbackListener.callback(11, data);
        }
        return result;
    }

    public void onLowMemory() {
        SDKLog.d(tag, "==onLowMemory==");
        super.onLowMemory();
        if (callbackListener != null) {
            callbackListener.callback(7, null);
        }
    }

    protected void onNewIntent(Intent intent) {
        SDKLog.d(tag, "==onNewIntent==");
        if (callbackListener != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("intent", intent);
            // The new intent travels under the key "intent". setIntent is not called, so
            // getIntent() still returns the launch intent.
            callbackListener.callback(3, bundle);
        }

        super.onNewIntent(intent);
    }

    protected void onPause() {
        SDKLog.d(tag, "==onPause==");
        super.onPause();
        if (callbackListener != null) {
            callbackListener.callback(10, null);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKLog.d(tag, "==onRestoreInstanceState==");
        super.onRestoreInstanceState(savedInstanceState);
        if (callbackListener != null) {
            callbackListener.callback(5, savedInstanceState);
        }
    }

    protected void onResume() {
        SDKLog.d(tag, "==onResume==");

        // Unlike onStart and onPause, the event is sent before super.onResume().
        if (callbackListener != null) {
            callbackListener.callback(9, null);
        }
        super.onResume();
    }

    protected void onSaveInstanceState(Bundle outState) {
        SDKLog.d(tag, "==onSaveInstanceState==");

        super.onSaveInstanceState(outState);
        if (callbackListener != null) {
            // Sent after super has written its state, so the listener adds its own entries to the
            // same outState bundle.
            callbackListener.callback(4, outState);
        }
    }

    protected void onStart() {
        SDKLog.d(tag, "==onStart==");
        super.onStart();
        if (callbackListener != null) {
            callbackListener.callback(1, null);
        }
    }

    protected void onStop() {
        SDKLog.d(tag, "==onStop==");
        super.onStop();
        if (callbackListener != null) {
            callbackListener.callback(8, null);
        }
    }

    public void setListener(CallbackListener<Boolean, Bundle> listener) {
        callbackListener = listener;
    }

}
