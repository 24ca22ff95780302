/*
 * Lists the downloaded song files as a scrollable list and opens a tapped one in an outside audio
 * player. The directory is scanned on a worker thread through getMusics, which runs once when the
 * view is built and again whenever a broadcast with the action "intent.refresh" arrives. The scan
 * result replaces the adapter's contents on the main thread. The receiver is registered when the
 * view is created and unregistered when the fragment is destroyed.
 */
package com.jalvidex.free.mp3.downloader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvidex.free.mp3.downloader.R;
import com.jalvidex.free.mp3.downloader.adapter.DownloadedAdapter;
import com.jalvidex.free.mp3.downloader.bean.Music;
import com.jalvidex.free.mp3.downloader.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedFragment extends Fragment {

    private ListView lvDown;
    private DownloadedAdapter adapter;
    /**
     * Created once per fragment, so the same object is passed to registerReceiver and
     * unregisterReceiver.
     */
    private RefreshDownloadListBroadcastReceiver broadcastReceiver = new RefreshDownloadListBroadcastReceiver();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloaded, container, false);
        adapter = new DownloadedAdapter(getActivity());
        lvDown = view.findViewById(R.id.lv_download);
        lvDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's own list, which is the list the row was drawn
                // from, not the list that a refresh fills.
                File file = new File(adapter.getMusics().get(position).getPath());
                // The listing may be out of date, so a file deleted since the last scan is
                // reported here instead of handed to a player.
                if(!file.exists()){
                    Toast.makeText(getActivity(), "Mp3 files don't exist", Toast.LENGTH_LONG).show();
                    return;
                }
                // The authority must match a FileProvider declared for the app, and the file must
                // sit under one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(getActivity(), "com.jalvidex.free.mp3.downloader.provider",
                        file);
                Intent mediaIntent = new Intent();
                mediaIntent.setAction(Intent.ACTION_VIEW);
                mediaIntent.setDataAndType(uri, "audio/mpeg");
                // The content URI is only readable by the receiving app through this grant.
                mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
                    // This flag exists only from API 21, so older versions skip it.
                    mediaIntent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                }
                if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M){
                    // Applies to API 23 and below.
                    mediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // resolveActivity returns null when no app handles audio/mpeg, and calling
                // startActivity then would throw ActivityNotFoundException.
                if (mediaIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    getActivity().startActivity(mediaIntent);
                } else {
                    Toast.makeText(getActivity(), "No app installed to play this file", Toast.LENGTH_LONG).show();
                }
            }
        });
        lvDown.setAdapter(adapter);
        getMusics();
        // Every broadcast with this action triggers a fresh scan through the receiver below.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("intent.refresh"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each call starts a new AsyncTask, so scans that overlap each replace the adapter's contents
     * in turn when they finish.
     */
    private void getMusics(){
        new AsyncTask<Void, Void, List<Music>>(){
            @Override
            protected List<Music> doInBackground(Void... params) {
                // Runs on the worker thread and fills a list of its own, which no other refresh
                // touches; the adapter is left to the main thread.
                List<Music> musics = new ArrayList<>();
                File file = new File(FileUtils.getSongDir());
                if(file.exists()){
                    File[] files = file.listFiles();
                    // listFiles() yields null when the directory can't be read
                    if(files != null){
                        // walk the directory listing in reverse order
                        for(int i=files.length - 1 ; i>= 0 ; i--){
                            String fileName = files[i].getName();
                            Music music = new Music();
                            music.setFileName(fileName);
                            // The title keeps the extension, so "song.mp3" shows as "song.mp3".
                            music.setTitle(fileName);
                            music.setPath(files[i].getPath());
                            musics.add(music);
                        }
                    }
                }
                return musics;
            }
            @Override
            protected void onPostExecute(List<Music> musics) {
                super.onPostExecute(musics);
                // Runs on the main thread, after the list has been filled; a missing directory
                // leaves the list empty.
                adapter.clear();
                adapter.addAll(musics);
            }
        }.execute();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView.
        getActivity().unregisterReceiver(broadcastReceiver);
    }
    class RefreshDownloadListBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            getMusics();
        }
    }
}
