/*
 * Wraps several remote music search and detail endpoints behind static methods that each send one
 * OkHttpUtils request. Each method parses the reply inside parseNetworkResponse, as JSON, as JSON
 * wrapped in parentheses, or as HTML through Jsoup, and builds Mp3Bean or Audio lists. It then
 * passes the list or the exception to the caller's NetCallback. downloadForUrl hands a file to the
 * system DownloadManager after checking that the target path stays inside the song directory,
 * while downloadFile streams through OkHttpUtils and reports progress. getTubeList reads and
 * overwrites the shared static Config.NEXT_PAGETOKEN, so successive calls page forward, and its
 * entries carry the detail URL that getTubeDetail expands into audio formats.
 */
package com.jalvidex.free.mp3.downloader.net;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.jalvidex.free.mp3.downloader.app.Config;
import com.jalvidex.free.mp3.downloader.app.DownloadApplication;
import com.jalvidex.free.mp3.downloader.bean.Audio;
import com.jalvidex.free.mp3.downloader.bean.Mp3Bean;
import com.jalvidex.free.mp3.downloader.bean.QQMusic;
import com.jalvidex.free.mp3.downloader.ui.GsonUtils;
import com.jalvidex.free.mp3.downloader.utils.AppUtils;
import com.jalvidex.free.mp3.downloader.utils.FileUtils;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsonClient {
    /**
     * Queues a system download into FileUtils.getSongDir() and shows a toast. The callback is used
     * only to report a rejected file name, and it may be null. The outcome of the queued job shows
     * up only in the system notification, which is set to remain after completion.
     */
    public static void downloadForUrl(Context context, String url, String filename, final NetCallback callback) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(filename);
        request.setDescription("download...");
        //在下载管理界面中显示
        request.setVisibleInDownloadsUi(true);
        File songDir = new File(FileUtils.getSongDir());
        File destination;
        // The suffix test is case-sensitive. "song" becomes "song.mp3" and "a.m4a" stays as it is,
        // but "Song.MP3" becomes "Song.MP3.mp3".
        if (filename.endsWith(".mp3") ||filename.endsWith(".m4a") ) {
            destination = new File(FileUtils.getSongDir(), filename);
        } else {
            destination = new File(FileUtils.getSongDir(), filename + ".mp3");
        }
        // Rejects names that resolve outside the song directory, such as "../x.mp3", before the
        // destination is given to DownloadManager.
        if (!isInsideDir(songDir, destination)) {
            if (callback != null) {
                callback.onFail(new IllegalArgumentException("invalid file name: " + filename));
            }
            return;
        }
        request.setDestinationUri(Uri.fromFile(destination));

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // If the download service is unavailable, nothing is queued, no toast appears and the
        // callback is not called.
        if (manager != null) {
            manager.enqueue(request);// 将下载请求放入队列
            Toast.makeText(context, "start download...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test. The separator is added to the base so that a sibling such as "/music2/a" does not
     * match a base of "/music". The directory itself also returns false. An IOException counts as
     * outside, which makes the caller reject the name.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Search results come back 200 per page; the query is encoded into the URL.
     */
    public static void getKugouList(String query, int page, final NetCallback<List<Mp3Bean>> callback) {
        // The query is percent-encoded with Uri.encode because it is concatenated into the URL.
        // The request is a POST, but all of its parameters travel in the query string.
        String url = "http://mobilecdn.kugou.com/api/v3/search/song?format=json&keyword="+Uri.encode(query)+"&page=" + page + "&pagesize=200";
        OkHttpUtils
                .post()
                .url(url)
                .build()
                .execute(new Callback<List<Mp3Bean>>() {

                    @Override
                    public List<Mp3Bean> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        JSONObject object = new JSONObject(result);
                        List<Mp3Bean> data = new ArrayList<>();
                        // A status other than 1, or a missing data.info, yields an empty list
                        // rather than an error. A missing field inside any entry throws instead
                        // and aborts the whole page.
                        if (object.getInt("status") == 1 && object.has("data") && object.getJSONObject("data").has("info")) {
                            JSONArray infoArray = object.getJSONObject("data").getJSONArray("info");
                            if (infoArray != null && infoArray.length() > 0) {
                                for (int i = 0; i < infoArray.length(); i++) {
                                    Mp3Bean mp3Bean = new Mp3Bean();
                                    JSONObject info = infoArray.getJSONObject(i);
                                    mp3Bean.setSongname(info.getString("songname"));
                                    mp3Bean.setArtistname(info.getString("singername"));
                                    // The duration arrives in seconds and is multiplied by 1000
                                    // for both the formatted time and setDuation. For example, 215
                                    // becomes 215000.
                                    mp3Bean.setTime(AppUtils.formatTime("mm:ss", info.getInt("duration") * 1000));
                                    mp3Bean.setDuation(info.getInt("duration") * 1000);
                                    mp3Bean.setHash(info.getString("hash"));
                                    data.add(mp3Bean);
                                }
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onResponse(List<Mp3Bean> response, int id) {
                        callback.onSuccess(response);
                    }
                });
    }


    /**
     * The hash is appended without encoding. The returned bean carries only the stream URL and the
     * album image, so the other fields stay unset.
     */
    public static void getKugouDetail(String hash, final NetCallback<Mp3Bean> callback) {
        String url = "http://m.kugou.com/app/i/getSongInfo.php?hash=" + hash + "&cmd=playInfo";
        OkHttpUtils
                .post()
                .url(url)
                .build()
                .execute(new Callback<Mp3Bean>() {

                    @Override
                    public Mp3Bean parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        JSONObject object = new JSONObject(result);
                        Mp3Bean mp3Bean = new Mp3Bean();
                        mp3Bean.setMp3Url(object.getString("url"));
                        mp3Bean.setImg(object.getString("album_img"));

                        return mp3Bean;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onResponse(Mp3Bean response, int id) {
                        callback.onSuccess(response);
                    }
                });
    }

    /**
     * Xiami search, 100 songs per page; addParams handles the encoding of the query here.
     */
    public static void searchXiamiMusic(String query, int page, final NetCallback<List<Mp3Bean>> callback) {
        // http://api.xiami.com/web?key=大白杨&page=1&limit=10&v=2.0&app_key=1&r=search/songs
        OkHttpUtils
                .get()
                .url("http://api.xiami.com/web")
                .addParams("key", query)
                .addParams("v", "2.0")
                .addParams("app_key", "1")
                .addParams("r", "search/songs")
                .addParams("page", page + "") // 页数
                .addParams("limit", "100")  // 每页数量
                .addHeader("referer", "http://m.xiami.com")
                .addHeader("User-Agent", WebSettings.getDefaultUserAgent(DownloadApplication.CONTEXT))
                .build()
                .execute(new Callback<List<Mp3Bean>>() {

                    @Override
                    public List<Mp3Bean> parseNetworkResponse(Response response, int id) throws Exception {
                        // Any parse exception thrown here fails the whole request, so the caller
                        // gets onFail instead of a partial list.
                        String result = response.body().string();
                        JSONObject object = new JSONObject(result);
                        JSONObject o = object.getJSONObject("data");
                        // The songs array is read as its JSON text and then parsed again into a
                        // JSONArray.
                        String songs = o.getString("songs");
                        JSONArray jsonArray = new JSONArray(songs);
                        List<Mp3Bean> data = new ArrayList<>();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Mp3Bean mp3Bean = new Mp3Bean();
                                mp3Bean.setSongname(jsonArray.getJSONObject(i).getString("song_name"));
                                mp3Bean.setArtistname(jsonArray.getJSONObject(i).getString("artist_name"));
                                mp3Bean.setImg(jsonArray.getJSONObject(i).getString("album_logo"));
                                mp3Bean.setMp3Url(jsonArray.getJSONObject(i).getString("listen_file"));
                                // Entries with an empty listen_file are dropped, so a page can
                                // hold fewer than the 100 requested items.
                                if (!TextUtils.isEmpty(mp3Bean.getMp3Url())){
                                    data.add(mp3Bean);
                                }
                            }
                        }
                        return data;
                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onResponse(List<Mp3Bean> response, int id) {
                        callback.onSuccess(response);
                    }
                });
    }

    /**
     * The query is percent-encoded into a path segment rather than a parameter, and no page
     * argument exists.
     */
    public static void getRildsMP3List(final String query, final NetCallback<List<Mp3Bean>> callback) {
        OkHttpUtils
                .get()
                .url("https://rilds.com/song/215526588-" + Uri.encode(query) + "/")
                .build()
                .execute(new Callback<List<Mp3Bean>>() {

                    @Override
                    public List<Mp3Bean> parseNetworkResponse(Response response, int id) throws Exception {
                        String document = response.body().string();
                        Document doc = Jsoup.parse(document); //解析HTML字符串返回一个Document实现
                        // Each list item under ul.playlist is one result. Jsoup's text() and
                        // attr() return empty strings when a selector finds nothing, so missing
                        // parts give blank fields rather than exceptions.
                        Elements playlist = doc.select("ul.playlist li");
                        List<Mp3Bean> data = new ArrayList<>();
                        for (int i = 0; i < playlist.size(); i++) {
                            Element element = playlist.get(i);
                            Mp3Bean mp3Bean = new Mp3Bean();
                            mp3Bean.setSongname(element.select("div.playlist-name span.playlist-name-title a em").text());
                            // The HTML offers no cover image, so the image is set to an empty
                            // string.
                            mp3Bean.setImg("");
                            mp3Bean.setArtistname(element.select("div.playlist-name span.playlist-name-artist a").text());
                            mp3Bean.setTime(element.select("div.playlist-right span.playlist-duration").text());
                            // The numeric duration is derived from the scraped time text through
                            // AppUtils.getSecondsNum rather than read from the page.
                            mp3Bean.setDuation(AppUtils.getSecondsNum(mp3Bean.getTime()));

                            mp3Bean.setMp3Url(element.select("div.playlist-btn a.playlist-play").attr("data-url"));
                            data.add(mp3Bean);
                        }
                        return data;
                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onResponse(List<Mp3Bean> response, int id) {
                        callback.onSuccess(response);
                    }
                });
    }

    /**
     * The result list holds QQMusic objects mapped by Gson; only the fields copied below are
     * used.
     */
    public static void getQQList(String query, int page, final NetCallback<List<Mp3Bean>> callback){
        // addParams takes care of encoding the query, and "n" asks for up to 100 results per page.
        OkHttpUtils
                .get()
                .url("http://c.y.qq.com/soso/fcgi-bin/search_for_qq_cp")
                .addParams("w", query)
                .addParams("p", "" + page)
                .addParams("n", "100")
                .addParams("format", "json")
                .addHeader("referer", "http://m.y.qq.com")
                .build()
                .execute(new Callback<List<Mp3Bean>>() {

                    @Override
                    public List<Mp3Bean> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        JSONObject object = new JSONObject(result);
                        JSONObject object1 = object.getJSONObject("data");
                        JSONObject object2 = object1.getJSONObject("song");
                        String song = object2.getString("list");
                        // Gson maps the song list text into QQMusic objects, and only the fields
                        // copied below reach the Mp3Bean.
                        List<QQMusic> qqMusics = GsonUtils.fromJson(song, new TypeToken<List<QQMusic>>(){});
                        List<Mp3Bean> data = new ArrayList<>();
                        for (int i = 0; i < qqMusics.size(); i++) {
                            Mp3Bean mp3Bean = new Mp3Bean();
                            mp3Bean.setSongid(qqMusics.get(i).getSongid()+"");
                            mp3Bean.setSongmid(qqMusics.get(i).getSongmid());
                            mp3Bean.setSongname(qqMusics.get(i).getSongname());

                            // The cover URL is put together from the album mid rather than read
                            // from the response.
                            mp3Bean.setImg("http://y.gtimg.cn/music/photo_new/T002R300x300M000"+ qqMusics.get(i).getAlbummid() +".jpg");
                            String singer = "";
                            List<QQMusic.Singer> singers = qqMusics.get(i).getSinger();
                            // Joins singer names with commas and no trailing comma. For example,
                            // ["A", "B"] gives "A,B", while a null or empty list gives "".
                            for (int j = 0; singers != null && singers.size() > 0 && j < singers.size(); j++) {
                                if (j < singers.size() - 1) {
                                    singer += singers.get(j).getName() + ",";
                                } else {
                                    singer += singers.get(j).getName();
                                }
                            }
                            // interval is in seconds. It is scaled to milliseconds first, and the
                            // formatted time is then derived from that stored value.
                            mp3Bean.setDuation(qqMusics.get(i).getInterval()*1000);
                            mp3Bean.setTime(AppUtils.formatTime("mm:ss", mp3Bean.getDuation()));
                            mp3Bean.setArtistname(singer);
                            // The playable URL is built from the song mid together with
                            // Config.VKEY and Config.GUID, so the response itself supplies no
                            // stream link.
                            mp3Bean.setMp3Url("http://aqqmusic.tc.qq.com/amobile.music.tc.qq.com/M500"+qqMusics.get(i).getSongmid()+".mp3?vkey="+Config.VKEY+"&guid="+Config.GUID+"&fromtag=30");
                            if (!TextUtils.isEmpty(mp3Bean.getMp3Url())) {
                                data.add(mp3Bean);
                            }
                        }
                        return data;
                    }


                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onResponse(List<Mp3Bean> response, int id) {
                        callback.onSuccess(response);
                    }
                });
    }

    /**
     * Maps display labels to the API's type values. Any other label is sent unchanged, but the
     * parser below then matches no branch and returns an empty list.
     */
    public static void getJamendoList(String type, String query, final NetCallback<List<Mp3Bean>> callback) {
        String songType = type;
        if ("CCMix".equals(type)) {
            songType = "youtube";
        } else if ("Jamendo".equals(type)) {
            songType = "jamendo";
        } else if ("Archive".equals(type)) {
            songType = "archive";
        } else if ("4Shared".equals(type)) {
            songType = "4shared";
        }
        // The current time in milliseconds gives every request a distinct URL. The callback and
        // pageToken parameters are sent empty.
        String url = "https://www.amoyshare.com/amoyshare-res/free-mp3-finder/query?callback=&q=" + Uri.encode(query) + "&type=" + songType + "&pageToken=&_=" + System.currentTimeMillis() + "&client=false";
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback<List<Mp3Bean>>() {

                    @Override
                    public List<Mp3Bean> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        String json;
                        // Strips the parentheses of a padded reply. For example, "({...})" becomes
                        // "{...}", while a plain JSON body is used as it is.
                        if (result.startsWith("(") && result.endsWith(")")) {
                            json = result.substring(1, result.length() - 1);
                        } else {
                            json = result;
                        }
                        List<Mp3Bean> data = new ArrayList<>();
                        JSONObject outArray = new JSONObject(json);
                        JSONObject infoArray = outArray.getJSONObject("result");
                        if (infoArray != null) {
                            JSONArray items = infoArray.getJSONArray("items");
                            if (items != null && items.length() > 0) {
                                // The branch is chosen by the original label, not by the mapped
                                // songType, so any change to the labels must be made in both
                                // places.
                                if ("CCMix".equals(type)) {
                                    for (int i = 0 ; i < items.length() ; i++) {
                                        JSONObject item = items.getJSONObject(i);
                                        Mp3Bean mp3Bean = new Mp3Bean();
                                        // Appends " _" and the query to the title. For example,
                                        // the title "Song" with the query "abc" becomes "Song
                                        // _abc".
                                        mp3Bean.setSongname(item.getString("title") + " _" + query);
                                        mp3Bean.setImg(item.getJSONObject("thumbnail").getString("url"));
                                        // Joins the hour, minute and second strings as they are,
                                        // with no zero padding. For example, 0, 3 and 5 give
                                        // "0:3:5".
                                        mp3Bean.setTime(item.getJSONObject("duration").getString("hour") + ":" +item.getJSONObject("duration").getString("minute") + ":" + item.getJSONObject("duration").getString("second"));
                                        // The source URL is appended without encoding and asks for
                                        // 128k quality.
                                        mp3Bean.setMp3Url("https://www.amoyshare.com/amoyshare-res/mp3?url="+item.getString("url") + "&quality=128k");
                                        data.add(mp3Bean);
                                    }
                                } else if ("Jamendo".equals(type)) {
                                    for (int i = 0 ; i < items.length() ; i++) {
                                        JSONObject item = items.getJSONObject(i);
                                        Mp3Bean mp3Bean = new Mp3Bean();
                                        mp3Bean.setSongname(item.getString("title"));
                                        mp3Bean.setImg(item.getString("thumbnail"));
                                        mp3Bean.setTime(item.getJSONObject("duration").getString("hour") + ":" +item.getJSONObject("duration").getString("minute") + ":" + item.getJSONObject("duration").getString("second"));
                                        mp3Bean.setMp3Url(item.getString("audiodownload"));
                                        data.add(mp3Bean);
                                    }
                                } else if ("Archive".equals(type)) {
                                    for (int i = 0 ; i < items.length() ; i++) {
                                        JSONObject item = items.getJSONObject(i);
                                        Mp3Bean mp3Bean = new Mp3Bean();
                                        mp3Bean.setSongname(item.getString("title"));
                                        mp3Bean.setImg(item.getString("thumbnail"));
                                        mp3Bean.setTime(item.getString("duration"));
                                        mp3Bean.setMp3Url("https://www.amoyshare.com/amoyshare-res/mp3?url="+item.getString("url") + "&quality=128k");
                                        data.add(mp3Bean);
                                    }
                                } else if ("4Shared".equals(type)) {
                                    for (int i = 0 ; i < items.length() ; i++) {
                                        JSONObject item = items.getJSONObject(i);
                                        Mp3Bean mp3Bean = new Mp3Bean();
                                        // replace removes ".mp3" and ".m4a" anywhere in the title,
                                        // not only at its end.
                                        mp3Bean.setSongname(item.getString("title").replace(".mp3", "").replace(".m4a", ""));
                                        mp3Bean.setImg(item.getString("thumbnail"));
                                        mp3Bean.setTime(item.getString("duration"));
                                        mp3Bean.setMp3Url( "https://www.amoyshare.com/amoyshare-res/get-four-shared/link?url=" + item.getString("url"));
                                        data.add(mp3Bean);
                                    }
                                }
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onResponse(List<Mp3Bean> response, int id) {
                        callback.onSuccess(response);
                    }
                });
    }

    /**
     * FileCallBack writes the body to filePath/fileName and reports progress as a fraction.
     * onFinish is forwarded from onAfter, which runs after either the success or the error
     * callback. This is the only method here that uses onProgress and onFinish.
     */
    public static void downloadFile(String url, String filePath, String fileName, final NetCallback<File> callback) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new FileCallBack(filePath, fileName) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        callback.onProgress(progress);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onAfter(int id) {
                        callback.onFinish();
                    }
                });
    }

    /**
     * Pages through results by sending the Config.NEXT_PAGETOKEN from the previous getTubeList
     * reply. A new query therefore continues from that stored token unless the token is reset
     * elsewhere.
     */
    public static void getTubeList(String type, String query, final NetCallback<List<Mp3Bean>> callback) {
        String songType = type;
        if ("CCMix".equals(type)) {
            songType = "youtube";
        } else if ("Jamendo".equals(type)) {
            songType = "jamendo";
        } else if ("Archive".equals(type)) {
            songType = "archive";
        } else if ("4Shared".equals(type)) {
            songType = "4shared";
        }
        // 此接口直接使用原始 type
        String url = "https://backparse.amoyshare.com/free-mp3-finder/query?q=" + Uri.encode(query) + "&type=" + type + "&pageToken=" + Config.NEXT_PAGETOKEN;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback<List<Mp3Bean>>() {

                    @Override
                    public List<Mp3Bean> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        String json;
                        // Removes parentheses that wrap the whole reply, the same way
                        // getJamendoList does.
                        if (result.startsWith("(") && result.endsWith(")")) {
                            json = result.substring(1, result.length() - 1);
                        } else {
                            json = result;
                        }
                        List<Mp3Bean> data = new ArrayList<>();
                        JSONObject outArray = new JSONObject(json);
                        JSONObject infoArray = outArray.getJSONObject("data");
                        if (infoArray != null) {
                            // The token is overwritten before the items are parsed. If a later
                            // parse step throws, the next call still starts at the new token.
                            Config.NEXT_PAGETOKEN = infoArray.getString("nextPageToken");
                            JSONArray items = infoArray.getJSONArray("items");
                            if (items != null && items.length() > 0) {
                                if ("CCMix".equals(type)) {
                                    for (int i = 0 ; i < items.length() ; i++) {
                                        JSONObject item = items.getJSONObject(i);
                                        Mp3Bean mp3Bean = new Mp3Bean();
                                        // The replacements run in order; "(Lyrics)" goes before
                                        // the lone brackets are removed, and "Lyrics" goes before
                                        // "Lyric", so that no "s" is left behind.
                                        mp3Bean.setSongname(item.getString("title").replace("(Lyrics)", "").replace("Offical", "").replace("Video", "").replace("Audio", "")
                                                .replace("(","").replace(")","").replace("Official","").replace("Lyrics","").replace("Lyric","").replace("lyrics",""));
                                        // These entries are not playable yet. The image and mp3
                                        // URL stay empty, and the detail URL has to go through
                                        // getTubeDetail to obtain download links.
                                        mp3Bean.setImg("");
                                        mp3Bean.setTime(item.getString("duration"));
                                        mp3Bean.setDuation(AppUtils.getSecondsNum(mp3Bean.getTime()));
                                        mp3Bean.setMp3Url("");
                                        mp3Bean.setDetail_url(item.getString("url"));
                                        // Entries whose getSecondsNum value is above 360 are left
                                        // out, so a page can return fewer items than the service
                                        // sent.
                                        if (mp3Bean.getDuation() <= 360) {
                                            data.add(mp3Bean);
                                        }
                                    }
                                } else if ("Jamendo".equals(type)) {
                                    for (int i = 0 ; i < items.length() ; i++) {
                                        JSONObject item = items.getJSONObject(i);
                                        Mp3Bean mp3Bean = new Mp3Bean();
                                        mp3Bean.setSongname(item.getString("title"));
                                        mp3Bean.setImg(item.getString("thumbnail"));
                                        mp3Bean.setTime(item.getJSONObject("duration").getString("hour") + ":" +item.getJSONObject("duration").getString("minute") + ":" + item.getJSONObject("duration").getString("second"));
                                        mp3Bean.setMp3Url(item.getString("audiodownload"));
                                        data.add(mp3Bean);
                                    }
                                } else if ("Archive".equals(type)) {
                                    for (int i = 0 ; i < items.length() ; i++) {
                                        JSONObject item = items.getJSONObject(i);
                                        Mp3Bean mp3Bean = new Mp3Bean();
                                        mp3Bean.setSongname(item.getString("title"));
                                        mp3Bean.setImg(item.getString("thumbnail"));
                                        mp3Bean.setTime(item.getString("duration"));
                                        mp3Bean.setMp3Url("https://www.amoyshare.com/amoyshare-res/mp3?url="+item.getString("url") + "&quality=128k");
                                        data.add(mp3Bean);
                                    }
                                } else if ("4Shared".equals(type)) {
                                    for (int i = 0 ; i < items.length() ; i++) {
                                        JSONObject item = items.getJSONObject(i);
                                        Mp3Bean mp3Bean = new Mp3Bean();
                                        mp3Bean.setSongname(item.getString("title").replace(".mp3", "").replace(".m4a", ""));
                                        mp3Bean.setImg(item.getString("thumbnail"));
                                        mp3Bean.setTime(item.getString("duration"));
                                        mp3Bean.setMp3Url( "https://www.amoyshare.com/amoyshare-res/get-four-shared/link?url=" + item.getString("url"));
                                        data.add(mp3Bean);
                                    }
                                }
                            }
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onResponse(List<Mp3Bean> response, int id) {
                        callback.onSuccess(response);
                    }
                });
    }

    /**
     * Lists the audio formats for a result found by getTubeList; the detail URL is encoded into the
     * query.
     */
    public static void getTubeDetail(String detailurl, final NetCallback<List<Audio>> callback) {
        // The detail URL is percent-encoded because it is passed as a single query parameter.
        String url = "https://backparse.amoyshare.com/free-mp3-finder/detail?url=" + Uri.encode(detailurl);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback<List<Audio>>() {

                    @Override
                    public List<Audio> parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();
                        JSONObject outArray = new JSONObject(result);
                        List<Audio> data = new ArrayList<>();
                        JSONObject infoArray = outArray.getJSONObject("data");
                        JSONArray audioArray = infoArray.getJSONArray("audios");
                        // A missing "audios" key throws in getJSONArray and fails the request, so
                        // a present but empty array is the only route to an empty list.
                        for (int i = 0 ; audioArray != null && i < audioArray.length() ; i++) {
                            Audio audio = new Audio();
                            audio.setExt(audioArray.getJSONObject(i).getString("ext"));
                            audio.setFileSize(audioArray.getJSONObject(i).getString("fileSize"));
                            audio.setQuality(audioArray.getJSONObject(i).getString("formatNote"));
                            // For m4a, the service URL is used directly. Other formats get the
                            // ffmpeg host prefixed, and 192k is raised to 320k. The display name
                            // follows the same mapping, so ext "mp3" with formatNote "192k" is
                            // named "mp3  320kbps".
                            if ("m4a".equalsIgnoreCase(audio.getExt())) {
                                audio.setDownload_url(audioArray.getJSONObject(i).getString("url"));
                            } else {
                                audio.setDownload_url("https://ffmpeg.amoyshare.com"+audioArray.getJSONObject(i).getString("url").replace("&quality=192k", "&quality=320k"));
                            }
                            // 320k是转了码的
                            audio.setName(audio.getExt() + "  " + audio.getQuality().replace("192k", "320k").replace("k", "kbps"));
                            data.add(audio);
                        }
                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onResponse(List<Audio> response, int id) {
                        callback.onSuccess(response);
                    }
                });
    }

}
