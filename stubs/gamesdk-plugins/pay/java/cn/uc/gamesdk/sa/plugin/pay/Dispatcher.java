package cn.uc.gamesdk.sa.plugin.pay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

/**
 * Stand-in for the maker's pay plugin. "pay" asks the billing stand-in: an order is unpaid unless
 * the host's "billing" preferences mark its order_id paid (only a test's own call does).
 * "peg" records a stat event in files/ucgamesdk/stat.log.
 */
public class Dispatcher implements IDispatcher {
    @Override
    public void invoke(String command, Bundle params, Activity activity, UCCallbackListener<Bundle> callback) {
        if ("peg".equals(command)) {
            cn.uc.gamesdk.sa.plugin.root.Dispatcher.append("stat.log",
                    params.getString("stat_event") + " " + params.getString("stat_content"));
            return;
        }
        String order = params.getString("order_id");
        SharedPreferences billing = cn.uc.gamesdk.sa.plugin.root.Dispatcher.getContext().getSharedPreferences("billing", 0);
        boolean paid = billing.getBoolean(order, false);
        Bundle result = new Bundle();
        result.putString("data", (paid ? "paid " : "unpaid ") + order);
        callback.callback(paid ? 0 : -2, result);
    }
}
