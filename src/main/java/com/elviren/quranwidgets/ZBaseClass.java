/*
 * Wraps a context to show short or long toast messages and to report whether an active network
 * connection exists. isConnected returns false when either the connectivity service or the active
 * network is unavailable.
 */
package com.elviren.quranwidgets;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

@SuppressWarnings({"ALL", "BooleanMethodIsAlwaysInverted"})
class ZBaseClass {
    private final Context context;

    ZBaseClass(Context c) {
        context = c;
    }

    void shortMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    void longMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
