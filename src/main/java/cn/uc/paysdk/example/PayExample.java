/*
 * Sets up the pay SDK and starts one payment. It initialises CommonVars with the game id, starts
 * the logger, and loads the RSA keys through PayConfigUtil into CommonVars and then into
 * HttpSecurityUtil's shared signer. It then hands the order to the dispatcher DexLoader returns
 * for PAY. A setup error is returned instead of paying, and the payment result arrives later
 * through the listener.
 */
package cn.uc.paysdk.example;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.PayConfigUtil;
import cn.uc.paysdk.common.webtools.HttpSecurityUtil;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.log.Logger;

/**
 * Example caller of the pay SDK: set it up once, then pay for an order; the pay module opens
 * SDKActivity and answers the result listener (code 0 paid, 1 unpaid) when the screen closes.
 */
public class PayExample {
    public static SDKError pay(Activity activity, String gameId, String orderId,
                               CallbackListener<Boolean, Bundle> result) throws Exception {
        Bundle args = new Bundle();
        args.putString("gameId", gameId);
        SDKError error = CommonVars.initVars(activity.getApplicationContext(), args);
        if (error.getCode() != SDKError.SUCCESS) {
            return error;
        }
        Logger.init("cn/uc/paysdk/log/log.properties");
        // The keys are read from CommonVars right after load returns, so both callbacks must have
        // run by then.
        PayConfigUtil.load(activity, new PayConfigUtil.LoadCallback() {
            public void onPublicKeyLoaded(String key) {
                CommonVars.PUBLIC_KEY = key;
            }

            public void onPrivateKeyLoaded(String key) {
                CommonVars.PRIVATE_KEY = key;
            }
        });
        HttpSecurityUtil.signature.loadPublicKey(CommonVars.PUBLIC_KEY);
        HttpSecurityUtil.signature.loadPrivateKey(CommonVars.PRIVATE_KEY);
        IDispatcher dispatcher = DexLoader.getInstance().getDispatcher(Commands.PAY);
        // If no module answers PAY, the caller gets PARAM_MISSING and the listener is never
        // called.
        if (dispatcher == null) {
            return new SDKError(SDKError.PARAM_MISSING, "pay module");
        }
        Bundle order = new Bundle();
        order.putString("orderId", orderId);
        dispatcher.invoke(Commands.PAY, order, result);
        // Returns the SUCCESS result from initVars. Here it means only that the order was handed
        // over, not that it was paid.
        return error;
    }
}
