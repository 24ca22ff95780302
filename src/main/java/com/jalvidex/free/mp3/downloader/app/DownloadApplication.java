package com.jalvidex.free.mp3.downloader.app;

import android.app.Application;
import android.content.Context;

/**
 * CONTEXT is assigned only in onCreate, so it stays null until the application object has been
 * created.
 */
public class DownloadApplication extends Application {

    /**
     * The application context, for callers that have none of their own, such as JsonClient's user
     * agent.
     */
    public static Context CONTEXT;

    @Override
    public void onCreate() {
        super.onCreate();
        CONTEXT = this;
    }
}
