/*
 * Holds one process-wide Volley RequestQueue behind a static instance set when the application is
 * created, so screens can queue requests through getInstance() without owning a queue.
 */
package com.tornelin.shamimsabz.Service;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppController extends Application
{
    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue requestQueue;

    private static AppController instance;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static synchronized AppController getInstance()
    {
        return instance;
    }

    public RequestQueue getRequestQueue()
    {
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Gives every request the same TAG, so all of them can be cancelled together by that tag.
     */
    public <T> void addToRequestQueue(Request<T> request)
    {
        request.setTag(TAG);
        getRequestQueue().add(request);
    }
}
