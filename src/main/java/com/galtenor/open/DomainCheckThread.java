/*
 * Background thread that runs one remote fetch through VersionManager, with 60-second connect and
 * read timeouts, between BGService's onCheckStart and onCheckEnd calls.
 */
package com.galtenor.open;

import android.util.Log;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

final class DomainCheckThread extends Thread {
    final BGService service;

    DomainCheckThread(BGService service) {
        super();
        this.service = service;
    }

    @Override
    public final void run() {
        Log.d("BGService", "checkDomain entered @" + this);
        service.onCheckStart(this);
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        VersionManager.getInstance().fetchRemote(params);
        // An unchecked exception from fetchRemote ends the thread before this call, so onCheckEnd
        // runs only when the fetch returns.
        service.onCheckEnd(this);
    }
}
