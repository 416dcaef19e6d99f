package com.tornelin.shamimsabz.Service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Constructed per check by each screen that needs the network, with the application context.
 */
public class ConnectivityChecker
{
    private Context appContext;

    public ConnectivityChecker(Context context)
    {
        this.appContext = context;
    }

    public boolean isConnected()
    {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
