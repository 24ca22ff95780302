/*
 * Holds one file of the song folder for the downloaded list; its title is what each row shows, and
 * the tests find it equal to the file's name, such as "a.mp3".
 */
package com.jalvidex.free.mp3.downloader.bean;

/**
 * A file in the song directory, as DownloadedFragment lists it.
 */
public class Music {
    private String fileName;
    private String title;
    private String path;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
