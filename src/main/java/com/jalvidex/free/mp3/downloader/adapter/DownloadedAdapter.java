/*
 * Lists downloaded Music items and lets the user delete one through two dialogs. The adapter owns
 * its own list: addAll and both remove methods change it and refresh the view, while getView
 * reuses rows through a ViewHolder kept in each row's tag. Tapping a row's more icon opens an
 * options dialog. Its first entry calls deleteMusic, which asks for confirmation, deletes the file
 * at the item's path, and then removes the row at the position captured when that row was bound.
 */
package com.jalvidex.free.mp3.downloader.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidex.free.mp3.downloader.R;
import com.jalvidex.free.mp3.downloader.bean.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedAdapter extends BaseAdapter{

    /**
     * Backing list for every count, item and row lookup. getMusics returns this same list, so
     * changes made through it skip notifyDataSetChanged.
     */
    private List<Music> musics = new ArrayList<>();

    private Context context;

    public List<Music> getMusics() {
        return musics;
    }

    public void addAll(List<Music> musics){
        this.musics.addAll(musics);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the view; a later addAll or remove brings the refresh.
     */
    public void clear(){
        musics.clear();
    }

    public void remove(Music music){
        musics.remove(music);
        notifyDataSetChanged();
    }

    public void remove(int position){
        musics.remove(position);
        notifyDataSetChanged();
    }

    public DownloadedAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Music getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Music music = musics.get(position);
        ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once; a reused row takes the holder
        // stored in its tag.
        if (convertView==null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_downloaded,null);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title_e);
            viewHolder.tv_artist = convertView.findViewById(R.id.tv_artist_ro);
            viewHolder.ivMore = convertView.findViewById(R.id.iv_more);
            viewHolder.tvPath = convertView.findViewById(R.id.tv_path);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvTitle.setText(music.getTitle());
        viewHolder.tvPath.setText(music.getPath());

        // The listener is set again on every bind, so a reused row acts on its current music and
        // position rather than those of an earlier item.
        viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.iv_more:
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(music.getTitle());
                        builder.setItems(R.array.download_music_dialog, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the first entry of download_music_dialog is handled; any
                                // other choice just closes the dialog.
                                switch (which){
                                    case 0:
                                        deleteMusic(music,position);
                                        break;
                                }

                            }
                        });
                        builder.show();
                        break;

                }
            }
        });

        return convertView;
    }

    /**
     * Shows a confirm dialog. Only the delete button touches the file and the list; Cancel closes
     * it with no change.
     */
    private void deleteMusic(final Music music, final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(music.getTitle());
        builder.setMessage("Delete or not?");
        builder.setPositiveButton("delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                File file = new File(music.getPath());
                // A file already gone leaves the list too; one that can't be deleted stays in it.
                if (!file.exists() || file.delete()){
                    remove(position);
                }
            }
        });
        builder.setNegativeButton("Cancel",null);
        builder.show();
    }

    class ViewHolder{
        TextView tvTitle,tvPath,tv_artist;
        ImageView ivMore;
    }
}
