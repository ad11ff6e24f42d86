package cn.uc.gamesdk.sa.plugin.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.sa.activity.ProxyActivity;
import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the maker's pay plugin. "pay" opens PayActivity in the SDK's host activity and asks
 * the billing stand-in: an order is unpaid unless a test has called setPaid(orderId) on this class.
 * "peg" records a stat event in files/ucgamesdk/stat.log.
 */
public class Dispatcher implements IDispatcher {
    private static final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());

    public static void setPaid(String orderId) {
        paidOrders.add(orderId);
    }

    @Override
    public void invoke(String command, Bundle params, Activity activity, UCCallbackListener<Bundle> callback) {
        if ("peg".equals(command)) {
            cn.uc.gamesdk.sa.plugin.root.Dispatcher.append("stat.log",
                    params.getString("stat_event") + " " + params.getString("stat_content"));
            return;
        }
        activity.startActivity(new Intent(activity, ProxyActivity.class)
                .putExtra(ProxyActivity.EXTRA_CLASS_NAME, PayActivity.class.getName()).putExtras(params));
        String order = params.getString("order_id");
        boolean paid = paidOrders.contains(order);
        Bundle result = new Bundle();
        result.putString("data", (paid ? "paid " : "unpaid ") + order);
        callback.callback(paid ? 0 : -2, result);
    }
}
