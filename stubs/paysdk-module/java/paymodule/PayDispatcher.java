// Stand-in for the maker's pay module: built by the Maven build into assets UCPaySDK/paymodule.jar.
package paymodule;

import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.SDKActivity;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IActivityControl;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.utils.SDKLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the maker's pay module (assets UCPaySDK/paymodule.jar, loaded by DexLoader).
 * PAY (Bundle order with "orderId", CallbackListener result) opens SDKActivity; ACTIVITY
 * (IActivityControl, extras) listens to its lifecycle; back closes it, and on closing the result
 * listener gets code 0 "paid" or 1 "unpaid". An order is unpaid unless setPaid named it.
 */
public class PayDispatcher implements IDispatcher {
    private static final Set<String> paid = new HashSet<String>();
    private static CallbackListener<Boolean, Bundle> result;
    private static Bundle order;

    public static void setPaid(String orderId) {
        paid.add(orderId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(Commands cmd, Object... args) {
        if (cmd == Commands.PAY) {
            order = (Bundle) args[0];
            result = (CallbackListener<Boolean, Bundle>) args[1];
            CommonVars.context.startActivity(new Intent(CommonVars.context, SDKActivity.class)
                    .putExtras(order).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (cmd == Commands.ACTIVITY) {
            final IActivityControl control = (IActivityControl) args[0];
            control.setListener(new CallbackListener<Boolean, Bundle>() {
                @Override
                public Boolean callback(int code, Bundle data) {
                    SDKLog.d("PayModule", "activity event " + code);
                    if (code == 14) {
                        control.finish();
                    } else if (code == 6 && result != null) {
                        boolean isPaid = paid.contains(order.getString("orderId"));
                        Bundle r = new Bundle(order);
                        r.putString("status", isPaid ? "paid" : "unpaid");
                        result.callback(isPaid ? 0 : 1, r);
                        result = null;
                    }
                    return false;
                }
            });
        }
        return null;
    }
}
