/*
 * Gives every test class the same harness: MusicServer starts once before each class, and helpers
 * launch MainActivity, drain the paused main looper, poll for a condition and drive search through
 * the real views. Work posted to the main thread runs only when idle is called, so every waiting
 * helper idles between its checks.
 */
package com.jalvidex.free.mp3.downloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalvidex.free.mp3.downloader.adapter.Mp3ListAdapter;
import com.jalvidex.free.mp3.downloader.net.NetCallback;
import com.jalvidex.free.mp3.downloader.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import musicservices.MusicServer;

/**
 * Runs the app under Robolectric with the music services stand-in up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        MusicServer.start();
    }

    protected static MainActivity launch() {
        // setup runs create, start and resume, so the fragment is added and the receiver
        // registered; idle then runs the posted fragment commit.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Sleeping 10 ms between rounds lets worker threads answer; the callbacks they post run on
        // the next idle.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    /** Makes a JsonClient request and gives what reached its callback: the result or the failure. */
    protected static Object call(Consumer<NetCallback> request) {
        // A one-cell array lets the callback store the answer; null means none yet, so a success
        // that passes null would wait until the timeout.
        final Object[] answer = new Object[1];
        request.accept(new NetCallback() {
            @Override
            public void onSuccess(Object object) {
                answer[0] = object;
            }

            @Override
            public void onFail(Exception e) {
                answer[0] = e;
            }
        });
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    protected static ListView results(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.lv_result);
    }

    protected static Mp3ListAdapter resultAdapter(MainActivity activity) {
        return (Mp3ListAdapter) results(activity).getAdapter();
    }

    /** Picks the source, types the query and taps Search, then waits for the first page. */
    protected static void search(MainActivity activity, String source, String query) {
        Spinner sources = (Spinner) activity.findViewById(R.id.sp_source);
        // Selects by the name's index in R.array.sources; a name not there gives -1.
        sources.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.sources)).indexOf(source));
        ((EditText) activity.findViewById(R.id.et_query)).setText(query);
        activity.findViewById(R.id.btn_search).performClick();
        // Waits for at least one row, so a search whose first page is empty times out.
        waitUntil(() -> resultAdapter(activity).getCount() > 0);
    }

    /** A result row as the list draws it. */
    protected static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row on each call.
        return list.getAdapter().getView(position, null, list);
    }
}
