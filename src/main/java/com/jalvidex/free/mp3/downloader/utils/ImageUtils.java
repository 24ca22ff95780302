/*
 * Shows pictures in image views, either fetched from a URL through OkHttpUtils or taken from a
 * resource. For a URL, the body is decoded in parseNetworkResponse and the resulting bitmap is set
 * in onResponse.
 */
package com.jalvidex.free.mp3.downloader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class ImageUtils {

    /**
     * Fetches the picture off the main thread and shows it; a failed fetch leaves the view as it
     * was.
     */
    public static void loadImg(final ImageView imageView, String url) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback<Bitmap>() {
                    @Override
                    public Bitmap parseNetworkResponse(Response response, int id) throws Exception {
                        // decodeStream gives null for a body it can't read as an image, and that
                        // null is passed on to onResponse as is.
                        return BitmapFactory.decodeStream(response.body().byteStream());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        imageView.setImageBitmap(response);
                    }
                });
    }

    public static void loadImg(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }
}
