/*
 * Stand-in for com.zhy:okhttputils' Callback (no registry here serves the library); OkHttpUtils
 * calls parseNetworkResponse on OkHttp's worker thread and the others on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    public void inProgress(float progress, long total, int id) {
    }

    public void onAfter(int id) {
    }
}
