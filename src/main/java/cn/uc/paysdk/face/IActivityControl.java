package cn.uc.paysdk.face;

import android.os.Bundle;

import cn.uc.paysdk.face.listener.CallbackListener;

/**
 * What a pay module may do with SDKActivity: listen to its lifecycle and close it.
 */
public interface IActivityControl {
    void setListener(CallbackListener<Boolean, Bundle> listener);

    void finish();
}
