/*
 * Holds one format of a result: name is the label shown in the format list, such as "m4a  128kbps"
 * with two spaces, and download_url is the link that a picked format is queued from.
 */
package com.jalvidex.free.mp3.downloader.bean;

/**
 * One downloadable format of a CCMix result, as getTubeDetail lists it.
 */
public class Audio {
    private String name;
    private String ext;
    private String fileSize;
    private String quality;
    /**
     * Either a direct file link or, for formats other than m4a, a convert link ending in
     * "&quality=320k".
     */
    private String download_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }
}
