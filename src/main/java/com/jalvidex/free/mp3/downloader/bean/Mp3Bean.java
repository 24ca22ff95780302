/*
 * Carries one search result from JsonClient to the result list and to MainActivity's play and
 * download steps. The play step picks its path by which of mp3Url and hash is set. It then writes
 * the resolved URL and cover back onto this same object, so the bean is shared and changed in
 * place.
 */
package com.jalvidex.free.mp3.downloader.bean;

/**
 * One search result; a Kugou result carries only its hash until getKugouDetail gives its URL, and a
 * CCMix result only its detail_url.
 */
public class Mp3Bean {
    private String songname;
    private String artistname;
    private String img;
    /**
     * Display text as the source gives it; the shown results range from "03:35" and "3:35" to
     * "0:3:35" or empty.
     */
    private String time;
    private String mp3Url;
    private String detail_url;
    private String hash;
    private String songid;
    private String songmid;
    private int duation;
    /**
     * Turns true once a tapped result starts playing, as the tests wait on it; read through
     * isIs_play.
     */
    private boolean is_play;

    public String getSongname() {
        return songname;
    }

    public void setSongname(String songname) {
        this.songname = songname;
    }

    public String getArtistname() {
        return artistname;
    }

    public void setArtistname(String artistname) {
        this.artistname = artistname;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getSongid() {
        return songid;
    }

    public void setSongid(String songid) {
        this.songid = songid;
    }

    public String getSongmid() {
        return songmid;
    }

    public void setSongmid(String songmid) {
        this.songmid = songmid;
    }

    public int getDuation() {
        return duation;
    }

    public void setDuation(int duation) {
        this.duation = duation;
    }

    public boolean isIs_play() {
        return is_play;
    }

    public void setIs_play(boolean is_play) {
        this.is_play = is_play;
    }
}
