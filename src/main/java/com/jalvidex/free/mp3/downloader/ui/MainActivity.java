/*
 * Runs the search screen: Search stores the query and picked source, clears the results and loads
 * the first page, and reaching the list's end loads further pages with that same query and source.
 * Each load goes to the source's JsonClient call and adds its page through one callback that also
 * clears the loading flag. A tapped result plays through one shared MediaPlayer, with a Kugou hash
 * resolved to a URL first. The downloaded list lives in DownloadedFragment, which this activity
 * adds and refreshes by relaying the download-complete broadcast.
 */
package com.jalvidex.free.mp3.downloader.ui;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalvidex.free.mp3.downloader.R;
import com.jalvidex.free.mp3.downloader.adapter.Mp3ListAdapter;
import com.jalvidex.free.mp3.downloader.app.Config;
import com.jalvidex.free.mp3.downloader.bean.Mp3Bean;
import com.jalvidex.free.mp3.downloader.net.JsonClient;
import com.jalvidex.free.mp3.downloader.net.NetCallback;

import java.io.IOException;
import java.util.List;

import ads.PopupAd;

/**
 * Searches the picked source, plays a tapped result and hosts the list of downloaded files.
 */
public class MainActivity extends FragmentActivity {

    private Spinner spSource;
    private EditText etQuery;
    private Mp3ListAdapter adapter;
    /**
     * Made once per activity and reused for every song through reset; released in onDestroy, after
     * which it must not be touched.
     */
    private MediaPlayer player = new MediaPlayer();
    private String source;
    private String query;
    /**
     * True while a page request is out, so onScroll, which fires often, starts no second load;
     * both callback paths clear it, or paging would stop for good.
     */
    private boolean loading;
    /**
     * Set by each page, so for QQ, Kugou and Xiami one empty page ends paging.
     */
    private boolean lastPageEmpty;
    /**
     * Counts taps over the activity's life, not per search.
     */
    private int downloadTaps;

    /**
     * The system reports a finished download; DownloadedFragment reloads on "intent.refresh".
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendBroadcast(new Intent("intent.refresh"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        spSource = findViewById(R.id.sp_source);
        // The item texts of R.array.sources must match the names that hasNextPage and loadPage
        // compare, or the pick falls to the Jamendo branch.
        spSource.setAdapter(ArrayAdapter.createFromResource(this, R.array.sources, android.R.layout.simple_spinner_item));
        etQuery = findViewById(R.id.et_query);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        adapter = new Mp3ListAdapter(this);
        ListView lvResult = findViewById(R.id.lv_result);
        lvResult.setAdapter(adapter);
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play((Mp3Bean) adapter.getItem(position));
            }
        });
        lvResult.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible: for 5 rows with row 0 first and 5 visible, 0
                // + 5 >= 5 loads. totalItemCount > 0 keeps an empty list, before any search, from
                // loading.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading && hasNextPage()) {
                    loadPage();
                }
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        if (savedInstanceState == null) {
            // After recreation the fragment manager restores the fragment itself; adding it again
            // would show the list twice.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_downloaded, new DownloadedFragment()).commit();
        }
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The downloads and their list live in the song folder on external storage.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    private void search() {
        // Kept in a field so later pages reuse this query even if the box is edited meanwhile.
        query = etQuery.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            Toast.makeText(this, "Please enter a song name", Toast.LENGTH_SHORT).show();
            return;
        }
        // Captured for the same reason; changing the spinner later does not affect paging until
        // the next search.
        source = (String) spSource.getSelectedItem();
        adapter.clear();
        // Cleared so the first CCMix page starts fresh rather than following the previous search's
        // token.
        Config.NEXT_PAGETOKEN = "";
        loadPage();
    }

    /**
     * QQ, Kugou and Xiami page by number until a page comes back empty; CCMix follows the token
     * that getTubeList keeps; the other sources answer in one page.
     */
    private boolean hasNextPage() {
        if ("QQ".equals(source) || "Kugou".equals(source) || "Xiami".equals(source)) {
            return !lastPageEmpty;
        }
        return "CCMix".equals(source) && !TextUtils.isEmpty(Config.NEXT_PAGETOKEN);
    }

    private void loadPage() {
        loading = true;
        NetCallback<List<Mp3Bean>> callback = new NetCallback<List<Mp3Bean>>() {
            @Override
            public void onSuccess(List<Mp3Bean> list) {
                loading = false;
                // An empty page is still added; it only marks the end for the numbered sources.
                lastPageEmpty = list.isEmpty();
                adapter.addPage(list);
            }

            @Override
            public void onFail(Exception e) {
                loading = false;
                // The page is not marked empty on failure, so for QQ, Kugou and Xiami scrolling to
                // the end again retries it.
                Toast.makeText(MainActivity.this, "Search failed", Toast.LENGTH_SHORT).show();
            }
        };
        if ("QQ".equals(source)) {
            // The adapter's page number is the next page to ask for; after the first page it reads
            // 2.
            JsonClient.getQQList(query, adapter.getPageNo(), callback);
        } else if ("Kugou".equals(source)) {
            JsonClient.getKugouList(query, adapter.getPageNo(), callback);
        } else if ("Xiami".equals(source)) {
            JsonClient.searchXiamiMusic(query, adapter.getPageNo(), callback);
        } else if ("Rilds".equals(source)) {
            JsonClient.getRildsMP3List(query, callback);
        } else if ("CCMix".equals(source)) {
            JsonClient.getTubeList("CCMix", query, callback);
        } else {
            // Any other spinner text goes here as the source name, such as "Jamendo".
            JsonClient.getJamendoList(source, query, callback);
        }
    }

    /**
     * A Kugou result gets its URL and cover from getKugouDetail first; both stay on the bean, so
     * that its download uses them too.
     */
    private void play(final Mp3Bean bean) {
        // A result with neither URL nor hash, such as a CCMix one carrying only detail_url, lands
        // in the last branch.
        if (!TextUtils.isEmpty(bean.getMp3Url())) {
            startPlayer(bean);
        } else if (!TextUtils.isEmpty(bean.getHash())) {
            JsonClient.getKugouDetail(bean.getHash(), new NetCallback<Mp3Bean>() {
                @Override
                public void onSuccess(Mp3Bean detail) {
                    bean.setMp3Url(detail.getMp3Url());
                    bean.setImg(detail.getImg());
                    startPlayer(bean);
                }

                @Override
                public void onFail(Exception e) {
                    Toast.makeText(MainActivity.this, "Can't play this song", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "Nothing to play for this song", Toast.LENGTH_SHORT).show();
        }
    }

    private void startPlayer(Mp3Bean bean) {
        // Marks the bean as the playing one before the player starts; tests see its is_play turn
        // true.
        adapter.checkPlay(bean);
        // setDataSource is allowed only in the idle state, so a player that played an earlier song
        // must be reset first.
        player.reset();
        try {
            player.setDataSource(bean.getMp3Url());
            player.prepareAsync();
        } catch (IOException e) {
            Toast.makeText(this, "Can't play this song", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called on each download tap; every Config.AD_COUNT-th tap shows the popup ad.
     */
    public void loadAd() {
        downloadTaps++;
        // If AD_COUNT were 3, taps 3, 6 and 9 would show the ad and the others would not.
        if (downloadTaps % Config.AD_COUNT == 0) {
            PopupAd.show(this, Config.POPUP_ID);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
        // Frees the player's native resources; the player field must not be used after this.
        player.release();
    }
}
