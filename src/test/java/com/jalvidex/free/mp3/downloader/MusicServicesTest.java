/*
 * Runs each source through the real MainActivity views and checks what the rows show, paging on
 * scroll, Kugou's resolve-then-play path and where downloads are queued. JsonClient's downloadFile
 * is also called directly to see a file written with progress reported. One activity serves
 * several searches in a row, since each search clears the list first.
 */
package com.jalvidex.free.mp3.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalvidex.free.mp3.downloader.bean.Mp3Bean;
import com.jalvidex.free.mp3.downloader.net.JsonClient;
import com.jalvidex.free.mp3.downloader.net.NetCallback;
import com.jalvidex.free.mp3.downloader.ui.MainActivity;
import com.jalvidex.free.mp3.downloader.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Search, next page, play and download through MainActivity against the music services stand-in.
 */
public class MusicServicesTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsTheMatchesOfEachSource() {
        MainActivity activity = launch();
        String[][] expected = {
                // source, results, then the first row's name, artist and time
                {"QQ", "5", "Summer Night", "Lena Park", "03:35"},
                {"Kugou", "5", "Summer Night", "Lena Park", "03:35"},
                {"Xiami", "5", "Summer Night", "Lena Park", ""},
                {"Rilds", "5", "Summer Night", "Lena Park", "3:35"},
                {"CCMix", "3", "Summer Night", "", "3:35"},
                {"Jamendo", "5", "Summer Night", "", "0:3:35"},
        };
        for (String[] source : expected) {
            // The query is upper-case, yet each source matches the titles; CCMix lists three rows
            // against five elsewhere, the same first page that JsonClientRulesTest checks.
            search(activity, source[0], "NIGHT");
            View row = row(results(activity), 0);
            assertArrayEquals(source, new String[]{source[0], "" + resultAdapter(activity).getCount(),
                    text(row, R.id.tv_songname), text(row, R.id.tv_artistname), text(row, R.id.tv_time)});
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        MainActivity activity = launch();
        search(activity, "QQ", "night");
        // After one page the adapter reads 2; selecting row 4 of 5 shows the last row, onScroll
        // loads page 2, and the number moves to 3.
        assertEquals(2, resultAdapter(activity).getPageNo());
        results(activity).setSelection(4);
        waitUntil(() -> resultAdapter(activity).getPageNo() == 3);

        search(activity, "CCMix", "night");
        // Row 2 is the last of CCMix's three, so the kept token brings page two's one row, "Night
        // Rain ".
        results(activity).setSelection(2);
        waitUntil(() -> resultAdapter(activity).getCount() == 4);
        assertEquals("Night Rain ", ((Mp3Bean) resultAdapter(activity).getItem(3)).getSongname());
    }

    @Test
    public void tappingAKugouResultResolvesItAndPlays() {
        // Every source reports 1000 ms with no prepare delay, so prepareAsync finishes on the next
        // idle. The create listener must be set before launch, since the activity makes its player
        // when it is built.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity activity = launch();
        search(activity, "Kugou", "night");
        // A Kugou row is resolved through getKugouDetail on tap; the URL and cover it gives are
        // then read off this same bean.
        Mp3Bean bean = (Mp3Bean) resultAdapter(activity).getItem(1);
        results(activity).performItemClick(row(results(activity), 1), 1, 1);
        waitUntil(bean::isIs_play);

        assertTrue(bean.getMp3Url().startsWith("http://m.kugou.com/file/"));
        assertTrue(bean.getImg().endsWith(".jpg"));
        assertEquals(DataSource.toDataSource(bean.getMp3Url()), players.get(0).getDataSource());
        // is_play turns true before the player is prepared, so one more idle lets onPrepared start
        // it.
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void downloadQueuesTheSongIntoTheSongFolder() {
        MainActivity activity = launch();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        search(activity, "QQ", "night");
        // A QQ row already has its URL, so the tap queues at once, named "<song> - <artist>.mp3".
        row(results(activity), 0).findViewById(R.id.iv_download).performClick();
        assertEquals(1, downloads.getRequestCount());
        assertEquals(new File(FileUtils.getSongDir(), "Summer Night - Lena Park.mp3").getPath(),
                shadowOf(downloads.getRequest(0)).getDestination().getPath());

        search(activity, "CCMix", "night");
        row(results(activity), 0).findViewById(R.id.iv_download).performClick();
        // A CCMix row first fetches its formats behind a ProgressDialog; the wait ends when a
        // different dialog is the latest.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"m4a  128kbps", "mp3  320kbps"}, shadowOf(formats).getItems());
        shadowOf(formats).clickOnItem(0);
        assertEquals(2, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest m4a = shadowOf(downloads.getRequest(1));
        // With no artist, the name is just the title plus the picked extension.
        assertEquals(new File(FileUtils.getSongDir(), "Summer Night.m4a").getPath(), m4a.getDestination().getPath());
        assertTrue(m4a.getUri().toString().endsWith(".m4a"));
    }

    @Test
    public void downloadFileSavesTheSongAndReportsProgress() throws Exception {
        List<Mp3Bean> found = (List<Mp3Bean>) call(callback -> JsonClient.getQQList("summer", 1, callback));
        File dir = new File(FileUtils.getSongDir());
        float[] progress = new float[1];
        boolean[] finished = new boolean[1];
        Object[] saved = new Object[1];
        // Saves into the given folder under the given name; this callback also overrides
        // onProgress and onFinish.
        JsonClient.downloadFile(found.get(0).getMp3Url(), dir.getPath(), "summer.mp3", new NetCallback<File>() {
            @Override
            public void onSuccess(File file) {
                saved[0] = file;
            }

            @Override
            public void onFail(Exception e) {
                saved[0] = e;
            }

            @Override
            public void onProgress(float value) {
                progress[0] = value;
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        // Waits on onFinish, then expects onSuccess to have given the file already and the last
        // progress to be exactly 1.
        waitUntil(() -> finished[0]);
        assertEquals(new File(dir, "summer.mp3"), saved[0]);
        // The file's contents, as served, begin with the song's label line.
        assertTrue(new String(Files.readAllBytes(((File) saved[0]).toPath())).startsWith("Summer Night - Lena Park\n"));
        assertEquals(1f, progress[0], 0f);
    }
}
