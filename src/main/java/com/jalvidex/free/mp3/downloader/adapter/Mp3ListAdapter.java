/*
 * Shows search-result songs as rows with a cover, name, artist and time, and starts their
 * download. Results arrive page by page through addPage, which appends them and advances pageNo so
 * a caller can ask for the next page; clear resets both. checkPlay marks one song as playing, and
 * getView gives that row a different background. A row's download icon either downloads the song's
 * direct mp3 link at once or, when there is none, fetches the audio versions from its detail url
 * and lets the user pick one to download.
 */
package com.jalvidex.free.mp3.downloader.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidex.free.mp3.downloader.R;
import com.jalvidex.free.mp3.downloader.bean.Audio;
import com.jalvidex.free.mp3.downloader.bean.Mp3Bean;
import com.jalvidex.free.mp3.downloader.net.JsonClient;
import com.jalvidex.free.mp3.downloader.net.NetCallback;
import com.jalvidex.free.mp3.downloader.ui.MainActivity;
import com.jalvidex.free.mp3.downloader.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class Mp3ListAdapter extends BaseAdapter {

    private List<Mp3Bean> mp3BeanList = new ArrayList<>();

    /**
     * Next page to request. It starts at 1 and rises by one on each addPage, so after two pages it
     * reads 3; clear sets it back to 1.
     */
    private int pageNo = 1;

    private Context context;

    public Mp3ListAdapter(Context context){
        this.context = context;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void addPage(List<Mp3Bean> mp3Beans){
        mp3BeanList.addAll(mp3Beans);
        pageNo++;
        notifyDataSetChanged();
    }

    public void clear(){
        mp3BeanList.clear();
        pageNo = 1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mp3BeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mp3BeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears the play flag on every loaded song before setting it on bean, so at most one listed
     * row is highlighted. If bean is not one of the listed items, no row in the list ends up
     * marked.
     */
    public void checkPlay(Mp3Bean bean){
        for (int i=0;i<mp3BeanList.size();i++){
            mp3BeanList.get(i).setIs_play(false);
        }
        bean.setIs_play(true);
        notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Mp3Bean bean = mp3BeanList.get(position);


        ViewHolder viewHolder;
        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mp3_list,null);
            viewHolder = new ViewHolder();

            viewHolder.ivPic = convertView.findViewById(R.id.iv_pic);
            viewHolder.ivDownload = convertView.findViewById(R.id.iv_download);
            viewHolder.tvSongname = convertView.findViewById(R.id.tv_songname);
            viewHolder.tvArtistname = convertView.findViewById(R.id.tv_artistname);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.rl_main = convertView.findViewById(R.id.rl_main);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // An empty or null image url falls back to the bundled default icon, which also replaces
        // the previous song's cover on a reused row.
        if (!TextUtils.isEmpty(bean.getImg())){
            ImageUtils.loadImg(viewHolder.ivPic,bean.getImg());
        }else {
            ImageUtils.loadImg(viewHolder.ivPic,R.mipmap.default_mp3_icon);
        }

        viewHolder.tvSongname.setText(bean.getSongname());
        viewHolder.tvArtistname.setText(bean.getArtistname());
        viewHolder.tvTime.setText(bean.getTime());

        // The context must be a MainActivity, because the click casts it to call loadAd before any
        // download starts.
        viewHolder.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).loadAd();
                if (!TextUtils.isEmpty(bean.getMp3Url())){
                    // download
                    String filename = "";
                    // The file name is "Song - Artist", for example "Title - Singer", or only the
                    // song name when the artist is empty.
                    if (!TextUtils.isEmpty(bean.getArtistname())){
                        filename = bean.getSongname()+" - "+bean.getArtistname();
                    }else {
                        filename = bean.getSongname();
                    }

                    JsonClient.downloadForUrl(context, bean.getMp3Url(), filename, new NetCallback() {
                        @Override
                        public void onSuccess(Object result) {

                        }

                        @Override
                        public void onFail(Exception e) {

                        }
                    });
                }else {
                    // Without a direct mp3 link, a modal loading dialog covers the wait for the
                    // detail request and is dismissed on both success and failure.
                    final ProgressDialog dialog = new ProgressDialog(context);
                    dialog.setMessage("loading");
                    dialog.show();
                    JsonClient.getTubeDetail(bean.getDetail_url(), new NetCallback<List<Audio>>() {
                        @Override
                        public void onSuccess(final List<Audio> audios) {
                            dialog.dismiss();
                            // A null or empty version list only closes the loading dialog and
                            // shows nothing else.
                            if (audios!=null&&audios.size()>0){

                                String[] versions= new String[audios.size()];
                                for (int i=0;i<versions.length;i++){
                                    versions[i] = audios.get(i).getName();
                                }



                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(bean.getSongname());
                                // Each entry is an Audio name in list order, so which indexes
                                // straight into audios. The file name is the song name plus that
                                // version's extension, with no artist.
                                builder.setItems(versions, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // download

                                        JsonClient.downloadForUrl(context, audios.get(which).getDownload_url(), bean.getSongname()+"."+audios.get(which).getExt(), new NetCallback() {
                                            @Override
                                            public void onSuccess(Object result) {

                                            }

                                            @Override
                                            public void onFail(Exception e) {

                                            }
                                        });
                                    }
                                });
                                builder.create().show();
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });



        // Both branches set the background, so a reused row never keeps the playing highlight of a
        // song it showed earlier.
        if (bean.isIs_play()){
            viewHolder.rl_main.setBackgroundResource(R.drawable.item_border_background_2);
        }else {
            viewHolder.rl_main.setBackgroundResource(R.drawable.item_border_background);
        }


        return convertView;
    }



    class ViewHolder{
        TextView tvSongname,tvArtistname,tvTime;

        RelativeLayout rl_main;
        ImageView ivDownload,ivPic;

    }
}
