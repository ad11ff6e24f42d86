/*
 * Worker started by PromptChoiceListener so that the network call stays off the UI thread.
 * onPromptFinished is then called on this worker thread, not on the main thread.
 */
package com.galtenor.open;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

final class PromptThread extends Thread {

    private final PromptActivity activity;
    private final ConfigEntry request;

    PromptThread(PromptActivity pa, ConfigEntry entry) {
        this.activity = pa;
        this.request = entry;
    }

    /**
     * Requests the url the entry names, if any, then closes the prompt.
     */
    @Override
    public void run() {
        String url = request.get("url");
        if (url != null) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // getResponseCode sends the request and waits for the status; the body is never
                // read.
                Log.d("PromptThread", url + " answered " + conn.getResponseCode());
                conn.disconnect();
            } catch (Exception e) {
                Log.d("PromptThread", url + " e:" + e);
            }
        }
        activity.onPromptFinished();
    }
}
