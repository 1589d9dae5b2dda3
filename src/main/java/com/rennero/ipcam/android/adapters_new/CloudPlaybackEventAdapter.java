/*
 * Binds cloud playback events to RecyclerView rows showing the file name, an event-type label and
 * icon, a thumbnail, and a play or now-playing indicator. Glide supplies the thumbnails. With
 * isH265 set, extractFirstFrameAsBitmap first turns each event's first frame into a cached JPEG
 * via FFmpeg and, after an asynchronous run, posts a row refresh through handler so the next bind
 * loads it; otherwise Glide decodes frame 0 of thumbpath itself. playingPosition is shared by
 * binding and the three playing methods, which refresh only the rows whose marker changes.
 * notifyList swaps the list along with the device, codec flag and day used for thumbnail paths.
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

public class CloudPlaybackEventAdapter extends RecyclerView.Adapter<CloudPlaybackEventAdapter.ViewHolder> {
    /**
     * Values of SAvEvent.event; codes 1 and 4 share the motion label and icon.
     */
    private static final int MOTION_TYPE = 1;

    private static final int HUMAN_TYPE = 2;

    private static final int CAR_TYPE = 3;

    private static final int MOTION_TYPE_OLD = 4;

    private static final int PET_TYPE = 5;
    private Context context;
    /**
     * Replaced only through notifyList; FFmpeg completion posts find their event's row here with
     * indexOf.
     */
    private ArrayList<IoCmd.SAvEvent> list;

    /**
     * Supplies did for the snapshot folder path.
     */
    private deviceBean deviceBean;

    /**
     * true routes thumbnails through FFmpeg extraction, false through Glide's own frame-0
     * decoding.
     */
    private boolean isH265;
    /**
     * notifyItemChanged runs on this handler's thread after an FFmpeg callback.
     */
    private final Handler handler;

    private CloudPlaybackEventListener cloudPlaybackEventListener;
    /**
     * Day part of the snapshot folder, so extracted frames are grouped per device and day.
     */
    private String search_day;

    public CloudPlaybackEventAdapter(Context context, deviceBean deviceBean, ArrayList<IoCmd.SAvEvent> list, boolean isH265, String search_day, Handler handler) {
        this.context = context;
        this.list = list;
        this.isH265 = isH265;
        this.handler = handler;
        this.deviceBean = deviceBean;
        this.search_day = search_day;
    }

    public void setCloudPlaybackEventListener(CloudPlaybackEventListener listener) {
        this.cloudPlaybackEventListener = listener;
    }

    @NonNull
    @Override
    public CloudPlaybackEventAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the root's layout attributes apply
        // while RecyclerView still adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_playback_event, parent, false);
        return new CloudPlaybackEventAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CloudPlaybackEventAdapter.ViewHolder holder, int position) {
        IoCmd.SAvEvent sAvEvent = list.get(position);
        int event = sAvEvent.event;
        holder.tv_recode_time.setText(sAvEvent.filename);

        // An unmatched code leaves both tv_type and iv_type unchanged, so a recycled row keeps the
        // previous label and icon.
        switch (event) {
            case MOTION_TYPE:
            case MOTION_TYPE_OLD:
                holder.tv_type.setText(context.getString(R.string.recode_motion_detection));
                holder.iv_type.setImageResource(R.mipmap.event_motion_file_list);
                break;
            case HUMAN_TYPE:
                holder.tv_type.setText(context.getString(R.string.recode_human_detection));
                holder.iv_type.setImageResource(R.mipmap.event_human_file_list);
                break;
            case CAR_TYPE:
                holder.tv_type.setText(context.getString(R.string.recode_car_detection));
                holder.iv_type.setImageResource(R.mipmap.event_car_file_list);
                break;
            case PET_TYPE:
                holder.tv_type.setText(context.getString(R.string.recode_pet_detection));
                holder.iv_type.setImageResource(R.mipmap.event_pet_file_list);
                break;
        }

        // The cast throws if iv_now_playing holds a drawable other than an AnimationDrawable; a
        // missing drawable is covered by the null checks.
        AnimationDrawable animation = (AnimationDrawable) holder.iv_now_playing.getDrawable();
        // Each branch sets both the marker and the play icon and starts or stops the animation,
        // because a recycled holder may come from the playing row or be moving to it.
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
        // Extraction is started before the Glide call so that, when the JPEG already exists,
        // bitmapPath is filled in synchronously and this same load uses it.
        if (isH265) {
            extractFirstFrameAsBitmap(sAvEvent, position);
            Glide.with(context).asBitmap().load(isH265 ? sAvEvent.bitmapPath : sAvEvent.thumbpath).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    if (e != null) {
                        Log.e("aaaa", "265 onLoadFailed bitmapPath:" + sAvEvent.bitmapPath + e.getMessage());
                    }
                    // false keeps Glide's default failure handling, and the spinner is left
                    // visible.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Once the thumbnail is shown, hide the spinner and show the play icon unless
                    // this holder is now at the playing row.
                    holder.progressbar.setVisibility(View.GONE);

                    if (holder.getAdapterPosition() != playingPosition) {
                        holder.iv_play.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            }).into(holder.iv_snapshot);

        } else {
            // frame(0) makes Glide decode the video frame at time zero from thumbpath.
            Glide.with(context).asBitmap().load(sAvEvent.thumbpath).apply(new RequestOptions().frame(0)).listener(new RequestListener<Bitmap>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    if (e != null) {
                        Log.e("aaaa", "264 onLoadFailed bitmapPath:" + sAvEvent.bitmapPath + e.getMessage());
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
                if (cloudPlaybackEventListener != null) {
                    // Passes position as captured at this bind, not the holder's current adapter
                    // position.
                    cloudPlaybackEventListener.onEventItemClick(sAvEvent, position);
                } else {
                    IoCmd.showMesg(context, "iPlaybackEventListener is null");
                }
            }
        });
    }

    public void extractFirstFrameAsBitmap(IoCmd.SAvEvent sAvEvent, int position) {
        // Builds the per-device, per-day folder via Util.getCloudSnapshotPath; when that returns
        // null nothing is extracted and bitmapPath stays as it was.
        String folderPath = Util.getCloudSnapshotPath(context, "/" + deviceBean.did + "/cloud_snapshot/" + search_day);
        if (folderPath == null) return;
        // 创建 FFmpeg 命令以提取第一帧
        String outputFilePath = folderPath + "/" + sAvEvent.filename + ".jpg";
        // The JPEG's existence acts as the cache: when it is present bitmapPath is set at once,
        // and when it is absent FFmpeg runs. A second bind before a run completes finds no file
        // yet and starts another run to the same path.
        File file = new File(outputFilePath);
        if (!file.exists()) {
            // Arguments are the input thumbpath, a select filter that keeps frame index 0 (comma
            // escaped for the filter parser), and the .jpg output whose extension selects JPEG
            // encoding.
            String[] command = {
                    "-i", sAvEvent.thumbpath,
                    "-vf", "select=eq(n\\,0)",
                    outputFilePath
            };
            // The callback runs off the caller's thread, so notifyItemChanged is posted through
            // handler. The row index is looked up in the current list when the post runs.
            FFmpegKit.executeWithArgumentsAsync(command, session -> {
                if (ReturnCode.isSuccess(session.getReturnCode())) {
                    Log.i("aaaa", "FFmpegKit bitmapPath:" + outputFilePath);
                    // 更新 bitmapPath
                    sAvEvent.bitmapPath = outputFilePath;
                    // Rebinding the row is what makes Glide load the new file; on that bind the
                    // file exists, so bitmapPath is set synchronously.
                    handler.post(() -> {
                        int index = list.indexOf(sAvEvent);
                        if (index >= 0) {
                            notifyItemChanged(index);
                        }
                    });
                } else {
                    // A failed run posts no refresh and leaves bitmapPath unchanged, so the row
                    // keeps whatever Glide showed.
                    Log.e("aaaa", "Failed to extract first frame:" + session.getReturnCode());
                    Log.e("aaaa", "Failed Logs: " + session.getLogs());
                }
            });
        } else {
            // 更新 bitmapPath
            sAvEvent.bitmapPath = outputFilePath;
        }
    }

    /**
     * Replaces the list and the values used for snapshot paths and thumbnail mode, then rebinds
     * everything; playingPosition is not reset, so it keeps pointing at the same index.
     */
    public void notifyList(ArrayList<IoCmd.SAvEvent> list, deviceBean deviceBean, boolean isH265, String search_day) {
        this.list = list;
        this.isH265 = isH265;
        this.deviceBean = deviceBean;
        this.search_day = search_day;
        notifyDataSetChanged();
    }

    /**
     * -1 means no row shows the now-playing marker.
     */
    private int playingPosition = -1;

    public void startPlayingAnimation(int position) {
        // Positions outside the list are ignored and leave the current playing row unchanged.
        if (position >= 0 && position < getItemCount()) {
            setPlayingPosition(position);
        }
    }

    public void stopPlayingAnimation() {
        // Cleared before notifying so that the rebound row sees -1 and turns its marker off.
        int previousPlayingPosition = this.playingPosition;
        this.playingPosition = -1;
        if (previousPlayingPosition >= 0 && previousPlayingPosition < getItemCount()) {
            notifyItemChanged(previousPlayingPosition);
        }
    }

    /**
     * Example: moving from 3 to 0 rebinds rows 3 and 0, and moving from -1 to 4 rebinds only row
     * 4. The value is stored even when out of range, but only in-range rows are refreshed.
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

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, found once when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_record_view;
        TextView tv_recode_time;
        ImageView iv_type;
        TextView tv_type;
        ImageView iv_snapshot;
        ProgressBar progressbar;
        ImageView iv_play;
        LinearLayout ll_now_playing;
        ImageView iv_now_playing;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_record_view = (RelativeLayout) itemView.findViewById(R.id.rl_record_view);
            tv_recode_time = (TextView) itemView.findViewById(R.id.tv_recode_time);
            iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            iv_snapshot = (ImageView) itemView.findViewById(R.id.iv_snapshot);
            iv_play = (ImageView) itemView.findViewById(R.id.iv_play);
            progressbar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            ll_now_playing = (LinearLayout) itemView.findViewById(R.id.ll_now_playing);
            iv_now_playing = (ImageView) itemView.findViewById(R.id.iv_now_playing);
        }
    }

    /**
     * Called on a row tap with the event and the position captured at its last bind.
     */
    public interface CloudPlaybackEventListener {
        void onEventItemClick(IoCmd.SAvEvent sAvEvent, int position);
    }
}
