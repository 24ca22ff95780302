package com.jalvidex.free.mp3.downloader.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The song folder on external storage, made when missing; res/xml/file_paths.xml shares it
     * through the FileProvider.
     */
    public static String getSongDir() {
        // The path is the same on every call, so the download list, the downloads and the tests
        // all agree on it.
        File dir = new File(Environment.getExternalStorageDirectory(), "Mp3Downloader");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
