/*
 * Calls JsonClient directly and checks the rules behind search and download: the file name guard,
 * CCMix's length filter, title cleaning and paging, the empty-or-failure answers, and how detail
 * formats get their links. CCMix tests reset the shared static page token first, since it outlives
 * each call.
 */
package com.jalvidex.free.mp3.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.jalvidex.free.mp3.downloader.app.Config;
import com.jalvidex.free.mp3.downloader.bean.Audio;
import com.jalvidex.free.mp3.downloader.bean.Mp3Bean;
import com.jalvidex.free.mp3.downloader.net.JsonClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules that search and download rest on, against the music services stand-in.
 */
public class JsonClientRulesTest extends AppTestBase {

    private static List<String> names(Object found) {
        List<String> names = new ArrayList<>();
        // The cast fails if the answer was an exception rather than a list.
        for (Mp3Bean bean : (List<Mp3Bean>) found) {
            names.add(bean.getSongname());
        }
        return names;
    }

    @Test
    public void aNameThatLeavesTheSongFolderIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        // A name with ".." is refused through onFail before any request reaches the
        // DownloadManager.
        Object answer = call(callback -> JsonClient.downloadForUrl(context, "http://m.kugou.com/file/x.mp3", "../escape", callback));
        assertTrue(answer instanceof IllegalArgumentException);
        assertEquals(0, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void ccmixDropsSongsOverSixMinutesAndCleansTitles() {
        Config.NEXT_PAGETOKEN = "";
        // The first call gives page one and the second follows the kept token; on page two 5:59
        // (359 s) stays and 6:41 (401 s) goes, and "Lyrics" is cut, leaving "Night Rain ".
        assertEquals(List.of("Summer Night", "Night Train  ", "City Lights"),
                names(call(callback -> JsonClient.getTubeList("CCMix", "night", callback))));
        // page 2 holds "Night Rain Lyrics" (5:59) and "Midnight Waltz" (6:41)
        assertEquals(List.of("Night Rain "), names(call(callback -> JsonClient.getTubeList("CCMix", "night", callback))));
        // An empty token after the last page is what ends CCMix paging in hasNextPage.
        assertEquals("", Config.NEXT_PAGETOKEN);
    }

    @Test
    public void failedOrUnknownAnswersGiveEmptyListsOrFailures() {
        // An empty Kugou query and an unknown Jamendo source give empty lists, while an unknown
        // Kugou hash gives a failure.
        assertEquals(Collections.emptyList(), call(callback -> JsonClient.getKugouList("", 1, callback)));
        assertTrue(call(callback -> JsonClient.getKugouDetail("unknown", callback)) instanceof Exception);
        assertEquals(Collections.emptyList(), call(callback -> JsonClient.getJamendoList("Unknown", "night", callback)));
    }

    @Test
    public void tubeDetailKeepsM4aAndConvertsTheRestAt320k() {
        Config.NEXT_PAGETOKEN = "";
        List<Mp3Bean> found = (List<Mp3Bean>) call(callback -> JsonClient.getTubeList("CCMix", "summer", callback));
        List<Audio> audios = (List<Audio>) call(callback -> JsonClient.getTubeDetail(found.get(0).getDetail_url(), callback));
        // The m4a format keeps a direct file link, while mp3 goes through the convert link at
        // 320k.
        assertEquals("m4a  128kbps", audios.get(0).getName());
        assertTrue(audios.get(0).getDownload_url().startsWith("https://www.amoyshare.com/file/"));
        assertEquals("mp3  320kbps", audios.get(1).getName());
        assertTrue(audios.get(1).getDownload_url().startsWith("https://ffmpeg.amoyshare.com/amoyshare-res/convert?v="));
        assertTrue(audios.get(1).getDownload_url().endsWith("&quality=320k"));
    }
}
