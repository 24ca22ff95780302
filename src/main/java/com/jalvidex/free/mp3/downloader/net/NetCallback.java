/*
 * Receives asynchronous results through onSuccess or onFail, with optional progress and completion
 * hooks.
 */
package com.jalvidex.free.mp3.downloader.net;

public abstract class NetCallback<T> {

    public abstract void onSuccess(T object);

    public abstract void onFail(Exception e);

    public void onProgress(float progress) {
    }

    public void onFinish() {
    }
}
