/*
 * Drives MainActivity under Robolectric for the downloaded list and the ad count. Song files are
 * made in the real song folder before launch, and the list is awaited since it loads in the
 * background. Taps go through the ListView so the activity's own listeners run, and intents and
 * dialogs are read back through Robolectric shadows.
 */
package com.jalvidex.free.mp3.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalvidex.free.mp3.downloader.adapter.DownloadedAdapter;
import com.jalvidex.free.mp3.downloader.app.Config;
import com.jalvidex.free.mp3.downloader.ui.MainActivity;
import com.jalvidex.free.mp3.downloader.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MainActivityTest extends AppTestBase {

    private static File song(String name) throws Exception {
        File file = new File(FileUtils.getSongDir(), name);
        // createNewFile returns false when the file is already there, so a name left over from
        // before fails the test.
        assertTrue(file.createNewFile());
        return file;
    }

    private static ListView downloaded(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.lv_download);
    }

    private static DownloadedAdapter downloadedAdapter(MainActivity activity) {
        return (DownloadedAdapter) downloaded(activity).getAdapter();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        AppTestBase.idle();
    }

    @Test
    public void start() {
        MainActivity activity = launch();
        assertEquals("QQ", ((Spinner) activity.findViewById(R.id.sp_source)).getSelectedItem());
        assertNotNull(activity.findViewById(R.id.et_query));
        assertNotNull(results(activity));
        assertNotNull(downloaded(activity));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void listsTheSongFolderAndReloadsAfterADownload() throws Exception {
        song("a.mp3");
        song("b.mp3");
        List<String> expected = new ArrayList<>();
        File[] files = new File(FileUtils.getSongDir()).listFiles();
        // The list shows files in the reverse of listFiles order, so the expected names are read
        // backwards.
        for (int i = files.length - 1; i >= 0; i--) {
            expected.add(files[i].getName());
        }
        MainActivity activity = launch();
        // The list loads off the main thread, so its rows are awaited rather than read at once.
        waitUntil(() -> downloadedAdapter(activity).getCount() == 2);
        assertEquals(expected.get(0), downloadedAdapter(activity).getItem(0).getTitle());
        assertEquals(expected.get(1), downloadedAdapter(activity).getItem(1).getTitle());

        song("c.mp3");
        // The reload's worker waits behind this task, so the list can be laid out once the worker
        // is done and before its result is shown: it must still find the rows it was told of.
        Semaphore held = new Semaphore(0);
        AsyncTask.SERIAL_EXECUTOR.execute(held::acquireUninterruptibly);
        // MainActivity's receiver turns this into "intent.refresh"; idling delivers both
        // broadcasts and the fragment queues its reload.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        Semaphore worked = new Semaphore(0);
        // Queued after the reload's worker on the serial executor, so its release proves that the
        // worker has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(worked::release);
        held.release();
        assertTrue(worked.tryAcquire(10, TimeUnit.SECONDS));
        ListView list = downloaded(activity);
        // A size change forces a real layout, in which the list reads the adapter before the
        // reload's result is posted.
        list.layout(0, 0, list.getWidth() + 1, list.getHeight() + 1);
        // The next idle runs the posted result, bringing the list to three.
        waitUntil(() -> downloadedAdapter(activity).getCount() == 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            titles.add(downloadedAdapter(activity).getItem(i).getTitle());
        }
        // Only membership is checked, so where the new file lands in the order does not matter.
        assertTrue(titles.contains("c.mp3"));
    }

    @Test
    public void tappingADownloadedSongOpensItInAPlayer() throws Exception {
        File file = song("a.mp3");
        MainActivity activity = launch();
        waitUntil(() -> downloadedAdapter(activity).getCount() == 1);
        // Drops intents started during launch, so the next read sees only what the tap started.
        shadowOf(activity).clearNextStartedActivities();

        tap(downloaded(activity), 0);
        // No activity handles viewing audio/mpeg yet, so the tap only shows a toast.
        assertEquals("No app installed to play this file", ShadowToast.getTextOfLatestToast());

        ComponentName player = new ComponentName("org.example.player", "org.example.player.PlayerActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW, "audio/mpeg");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With a default-category filter for ACTION_VIEW on audio/mpeg, the intent now resolves to
        // the registered player.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(player, filter);
        tap(downloaded(activity), 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The file goes out as a content URI from the app's FileProvider authority, with read
        // permission granted, rather than as a file path.
        assertEquals("content", started.getData().getScheme());
        assertEquals("com.jalvidex.free.mp3.downloader.provider", started.getData().getAuthority());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        assertTrue(file.delete());
        // The row is still listed, but the tap checks the file first and starts nothing.
        tap(downloaded(activity), 0);
        assertEquals("Mp3 files don't exist", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deletesASongAfterConfirming() throws Exception {
        File file = song("a.mp3");
        MainActivity activity = launch();
        waitUntil(() -> downloadedAdapter(activity).getCount() == 1);

        // The row's more button opens a choice list with Delete first; picking it opens a
        // confirmation whose positive button removes both the file and the row.
        row(downloaded(activity), 0).findViewById(R.id.iv_more).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", shadowOf(choices).getItems()[0]);
        shadowOf(choices).clickOnItem(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(0, downloadedAdapter(activity).getCount());
    }

    @Test
    public void everyAdCountthDownloadShowsTheAd() {
        MainActivity activity = launch();
        search(activity, "QQ", "night");
        // Taps 1 to AD_COUNT - 1 show no dialog, and the AD_COUNT-th shows the popup, whose
        // message carries POPUP_ID; a fresh activity starts its count at zero.
        for (int i = 1; i < Config.AD_COUNT; i++) {
            row(results(activity), 0).findViewById(R.id.iv_download).performClick();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        row(results(activity), 0).findViewById(R.id.iv_download).performClick();
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        assertTrue(shadowOf(ad).getMessage().toString().contains(Config.POPUP_ID));
    }
}
