package com.tornelin.shamimsabz.Service;

import android.content.Context;

/**
 * Constructed per check by Weather, with the application context.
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
        return true;
    }
}
