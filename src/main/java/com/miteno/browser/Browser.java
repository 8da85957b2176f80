package com.miteno.browser;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The application: gives the app-wide context, shared preferences and event bus.
 */
public class Browser extends Application {
    private static Browser instance;
    private static Bus bus;

    @Override
    public void onCreate() {
        super.onCreate();
        // getSharedPrefs dereferences this, so it can't be used before the application's onCreate
        // has run. getContext returns null until then.
        instance = this;
        // getBus returns null until this line has run.
        bus = new MainThreadBus();
    }

    public static Context getContext() {
        return instance;
    }

    public static SharedPreferences getSharedPrefs() {
        return instance.getSharedPreferences("browser", Context.MODE_PRIVATE);
    }

    public static Bus getBus() {
        return bus;
    }

    /**
     * Otto delivers on the posting thread and enforces the main one, so events posted from
     * other threads (network callbacks) are handed on to the main thread first.
     */
    static class MainThreadBus extends Bus {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void post(final Object event) {
            // On the main thread the event is delivered at once, before post returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
                return;
            }
            // From other threads the event is queued, so subscribers may not have run yet when
            // post returns.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
