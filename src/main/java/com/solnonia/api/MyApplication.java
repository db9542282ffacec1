/*
 * Runs once when the process starts, before any activity. It sets up crash handling, picks a cache
 * directory for the rest of the app, and listens for network changes.
 */
package com.solnonia.api;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.solnonia.common.Contract;
import com.solnonia.global.NetChangeReceiver;

public class MyApplication extends Application {

    /**
     * Application 初始化操作
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initErrorHandler();
        initDataCache();
        // Registered on the Application context, so the receiver gets connectivity broadcasts for
        // as long as the process lives.
        registerReceiver(new NetChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 初始化崩溃处理状态
     */
    private void initErrorHandler() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }

    private void initDataCache() {
        try {
            // getExternalFilesDir returns null when external storage is unavailable, so
            // getAbsolutePath throws and the catch supplies the fixed path.
            Contract.DATACACHEPATH = getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception e) {
            Contract.DATACACHEPATH = "/mnt/sdcard/";
        }
    }
}
