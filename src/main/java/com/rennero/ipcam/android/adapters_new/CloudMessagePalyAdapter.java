/*
 * Shows cloud-recorded events as RecyclerView rows with an event-type label, a thumbnail, a play
 * icon and a now-playing marker. onBindViewHolder loads each thumbnail with Glide. For H.265
 * streams it first calls extractFirstFrameAsBitmap, which uses FFmpeg to write the first frame to
 * a JPEG under a per-device, per-day folder. When FFmpeg finishes, a row refresh is posted through
 * handler so the next bind loads that file. playingPosition is shared by binding and the playing
 * methods; startPlayingAnimation, stopPlayingAnimation and setPlayingPosition change it and
 * refresh only the affected rows. Row taps go to the listener set with
 * setCloudMessagePlayEventListener.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.antonkarpenko.ffmpegkit.FFmpegKit;
import com.antonkarpenko.ffmpegkit.ReturnCode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows are built from one layout; the view type is never varied.
 */
public class CloudMessagePalyAdapter extends RecyclerView.Adapter<CloudMessagePalyAdapter.ViewHolder> {
    private Context context;
    /**
     * Backing rows, replaced whole by notifylistchange and searched with indexOf when an FFmpeg
     * result arrives, so an event has to still be in this list for its row to refresh.
     */
    private ArrayList<IoCmd.SAvEvent> list;
    /**
     * Only its did is read here, to build the snapshot folder path.
     */
    private deviceBean deviceBean;
    /**
     * Day segment of the snapshot folder path; together with did it groups extracted frames per
     * device and day.
     */
    private String search_day;
    private LayoutInflater inflater;
    /**
     * Chooses the thumbnail route: true extracts a JPEG with FFmpeg, false lets Glide decode frame
     * 0 of thumbpath directly.
     */
    private boolean isH265;
    /**
     * Moves FFmpeg completion work onto this handler's thread before the adapter is notified.
     */
    private final Handler handler;
    /**
     * Row index that shows the now-playing marker, or -1 when no row does.
     */
    private int playingPosition = -1;


    /**
     * Event codes read from SAvEvent.event; codes 1 and 4 both map to the motion label.
     */
    private static final int MOTION_TYPE = 1;

    private static final int HUMAN_TYPE = 2;

    private static final int CAR_TYPE = 3;

    private static final int MOTION_TYPE_OLD = 4;

    private static final int PET_TYPE = 5;

    private CloudMessagePalyAdapter.CloudMessagePlayEventListener cloudMessagePlayEventListener;

    public CloudMessagePalyAdapter(Context context, deviceBean deviceBean, ArrayList<IoCmd.SAvEvent> list, boolean isH265, String search_day, Handler handler) {
        this.context = context;
        this.list = list;
        this.isH265 = isH265;
        this.handler = handler;
        this.deviceBean = deviceBean;
        this.search_day = search_day;
        inflater = LayoutInflater.from(context);
    }

    public void setCloudMessagePlayEventListener(CloudMessagePlayEventListener cloudMessagePlayEventListener) {
        this.cloudMessagePlayEventListener = cloudMessagePlayEventListener;
    }

    /**
     * Swaps in a new list and rebinds every row; playingPosition is kept, so it now refers to the
     * same index in the new list.
     */
    public void notifylistchange(ArrayList<IoCmd.SAvEvent> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CloudMessagePalyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout_ attributes from the XML are not applied
        // and the layout manager supplies default layout params.
        View convertView = inflater.inflate(R.layout.item_cloud_message_play, null);
        CloudMessagePalyAdapter.ViewHolder holder = new CloudMessagePalyAdapter.ViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CloudMessagePalyAdapter.ViewHolder holder, int position) {
        IoCmd.SAvEvent sAvEvent = list.get(position);
        byte[] utctime = sAvEvent.utctime;
        int event = sAvEvent.event;
        IoCmd.STimeDay stimeDay = new IoCmd.STimeDay(utctime);
        holder.tv_recode_time.setText(sAvEvent.filename);
        // Codes outside these five match no case and leave tv_type as it was, which on a recycled
        // view is the previous row's label.
        switch (event) {
            case MOTION_TYPE:
            case MOTION_TYPE_OLD:
                holder.tv_type.setText(context.getString(R.string.recode_motion_detection));
                break;
            case HUMAN_TYPE:
                holder.tv_type.setText(context.getString(R.string.recode_human_detection));
                break;
            case CAR_TYPE:
                holder.tv_type.setText(context.getString(R.string.recode_car_detection));
                break;
            case PET_TYPE:
                holder.tv_type.setText(context.getString(R.string.recode_pet_detection));
                break;
        }
        Log.i("aaaa", "position" + position + "thumbpath:" + sAvEvent.thumbpath);
        // Extraction is started first so that, when the JPEG already exists, bitmapPath is set
        // before Glide reads it; otherwise Glide gets whatever bitmapPath holds now, and the row
        // is rebound when FFmpeg finishes.
        if (isH265) {
            extractFirstFrameAsBitmap(sAvEvent, position);
            Glide.with(context).asBitmap().load(isH265 ? sAvEvent.bitmapPath : sAvEvent.thumbpath).listener(new RequestListener<Bitmap>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    if (e != null) {
                        Log.e("aaaa", "onLoadFailed bitmapPath:" + sAvEvent.bitmapPath + e.getMessage());
                    }
                    // Returning false keeps Glide's normal failure handling; the progress bar
                    // stays visible when loading fails.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Hides the spinner once a bitmap is shown and restores the play icon, except
                    // on the playing row, where the block further down keeps it hidden.
                    holder.progressbar.setVisibility(View.GONE);

                    if (holder.getAdapterPosition() != playingPosition) {
                        holder.iv_play.setVisibility(View.VISIBLE);
                    }

                    // false lets Glide put the bitmap into iv_snapshot itself.
                    return false;
                }
            }).into(holder.iv_snapshot);
        } else {
            // frame(0) asks Glide's video decoder for the frame at time 0, so thumbpath can point
            // at a video clip.
            Glide.with(context).asBitmap().load(sAvEvent.thumbpath).apply(new RequestOptions().frame(0)).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    if (e != null) {
                        Log.e("aaaa", "onLoadFailed bitmapPath:" + sAvEvent.bitmapPath + e.getMessage());
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressbar.setVisibility(View.GONE);

                    if (holder.getAdapterPosition() != playingPosition) {
                        holder.iv_play.setVisibility(View.VISIBLE);
                    }

                    return false;
                }
            }).into(holder.iv_snapshot);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("iPlaybackEventListener", "sAvEvent = " + sAvEvent.timeDay);
                if (cloudMessagePlayEventListener != null) {
                    // Reads the holder's adapter position at tap time rather than the bind-time
                    // position, so it follows inserts and removals made since binding.
                    int position = holder.getAdapterPosition();
                    cloudMessagePlayEventListener.onEventItemClick(sAvEvent, position);
                } else {
                    IoCmd.showMesg(context, "iPlaybackEventListener is null");
                }
            }
        });
        // The cast throws if iv_now_playing holds a drawable of another type; a missing drawable
        // is covered by the null checks.
        AnimationDrawable animation = (AnimationDrawable) holder.iv_now_playing.getDrawable();
        // Both branches set every view they touch because holders are recycled: a holder that last
        // showed the playing row has to hide its marker and stop the animation when rebound
        // elsewhere.
        if (position == playingPosition) {
            holder.ll_now_playing.setVisibility(View.VISIBLE);
            holder.iv_play.setVisibility(View.GONE);
            if (animation != null && !animation.isRunning()) {
                animation.start();
            }
        } else {
            holder.ll_now_playing.setVisibility(View.GONE);
            holder.iv_play.setVisibility(View.VISIBLE);
            if (animation != null && animation.isRunning()) {
                animation.stop();
            }
        }
    }

    public void extractFirstFrameAsBitmap(IoCmd.SAvEvent sAvEvent, int position) {
        // Folder is /did/cloud_snapshot/search_day under the root that Util.getCloudSnapshotPath
        // resolves; a null result skips extraction and leaves bitmapPath untouched.
        String folderPath = Util.getCloudSnapshotPath(context, "/" + deviceBean.did + "/cloud_snapshot/" + search_day);
        if (folderPath == null) return;
        // 创建 FFmpeg 命令以提取第一帧
        String outputFilePath = folderPath + "/" + sAvEvent.filename + ".jpg";
        // The output path is folder plus filename plus .jpg, so filename clip01 gives
        // folder/clip01.jpg; the file's existence decides whether FFmpeg runs, and a rebind before
        // a run completes starts another run to the same path.
        File file = new File(outputFilePath);
        if (!file.exists()) {
            // Input is thumbpath; the select filter keeps only frame index 0, with the backslash
            // escaping the comma for the filter parser; the .jpg extension makes FFmpeg write a
            // JPEG.
            String[] command = {
                    "-i", sAvEvent.thumbpath,
                    "-vf", "select=eq(n\\,0)",
                    outputFilePath
            };
            // FFmpeg runs asynchronously and calls back off the caller's thread, so the redraw is
            // posted through handler instead of being made here. The row index is looked up in the
            // current list when the post runs.
            FFmpegKit.executeWithArgumentsAsync(command, session -> {
                if (ReturnCode.isSuccess(session.getReturnCode())) {
                    Log.i("aaaa", "FFmpegKit bitmapPath:" + outputFilePath);
                    // 更新 bitmapPath
                    sAvEvent.bitmapPath = outputFilePath;
                    // Setting bitmapPath alone does not redraw; the posted notifyItemChanged
                    // rebinds the row, where the file now exists and Glide loads it.
                    handler.post(() -> {
                        int index = list.indexOf(sAvEvent);
                        if (index >= 0) {
                            notifyItemChanged(index);
                        }
                    });
                } else {
                    // On failure no refresh is posted and bitmapPath is left as it was, so the row
                    // keeps whatever Glide loaded before.
                    Log.e("aaaa", "Failed to extract first frame:" + session.getReturnCode());
                    Log.e("aaaa", "Failed Logs: " + session.getLogs());
                }
            });
        } else {
            // 更新 bitmapPath
            sAvEvent.bitmapPath = outputFilePath;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void startPlayingAnimation(int position) {
        // Out-of-range positions are ignored, so the current playing row stays as it is.
        if (position >= 0 && position < getItemCount()) {
            setPlayingPosition(position);
        }
    }

    public void stopPlayingAnimation() {
        // Cleared before notifying so that the rebound row sees -1 and hides its marker.
        int previousPlayingPosition = this.playingPosition;
        this.playingPosition = -1;
        if (previousPlayingPosition >= 0 && previousPlayingPosition < getItemCount()) {
            notifyItemChanged(previousPlayingPosition);
        }
    }

    /**
     * Example: with row 2 playing, setPlayingPosition(5) rebinds rows 2 and 5, so row 2 loses the
     * marker and row 5 gains it. Unlike startPlayingAnimation it stores any value, but it
     * refreshes only rows that are in range.
     */
    public void setPlayingPosition(int position) {
        int previousPlayingPosition = this.playingPosition;
        this.playingPosition = position;
        if (previousPlayingPosition >= 0 && previousPlayingPosition < getItemCount()) {
            notifyItemChanged(previousPlayingPosition);
        }
        if (this.playingPosition >= 0 && this.playingPosition < getItemCount()) {
            notifyItemChanged(this.playingPosition);
        }
    }

    /**
     * Caches the row's child views, looked up once when the holder is created, so that binding
     * needs no findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_record_view;
        TextView tv_recode_time;
        TextView tv_type;
        ImageView iv_snapshot;
        ProgressBar progressbar;
        ImageView iv_play;

        LinearLayout ll_now_playing;
        ImageView iv_now_playing;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_record_view = (RelativeLayout) itemView.findViewById(R.id.rl_record_view);
            tv_recode_time = (TextView) itemView.findViewById(R.id.tv_recode_time);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            ll_now_playing = (LinearLayout) itemView.findViewById(R.id.ll_now_playing);
            iv_now_playing = (ImageView) itemView.findViewById(R.id.iv_now_playing);
            iv_snapshot = (ImageView) itemView.findViewById(R.id.iv_snapshot);
            iv_play = (ImageView) itemView.findViewById(R.id.iv_play);
            progressbar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }

    /**
     * Receives the tapped event and the holder's adapter position at tap time.
     */
    public interface CloudMessagePlayEventListener {
        void onEventItemClick(IoCmd.SAvEvent sAvEvent, int position);
    }
}
