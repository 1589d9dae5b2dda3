/*
 * Shows a list of cloud AI detection events in a RecyclerView, and marks one row as now playing.
 * Each row has a filename, a detection label and a preview frame. When isH265 is set, the preview
 * is a JPEG that FFmpegKit extracts from the event's thumbpath into a folder for each device and
 * day; the row is refreshed through the handler once that file is written. Otherwise Glide decodes
 * frame zero of thumbpath directly. Row taps go to the registered CloudMessagePlayEventListener.
 * The caller moves the now-playing highlight with setPlayingPosition, startPlayingAnimation and
 * stopPlayingAnimation, which rebind only the old and new rows.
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

public class AIMessagePalyAdapter extends RecyclerView.Adapter<AIMessagePalyAdapter.ViewHolder> {

    /**
     * Detection codes read from SAvEvent.event. onBindViewHolder maps each code to a label string,
     * and codes outside 6 to 14 set no label.
     */
    private static final int CAR_TYPE = 6;
    private static final int FIRE_SMOKE_TYPE = 7;
    private static final int MASK_TYPE = 8;
    private static final int PERSON_TYPE = 9;
    private static final int PET_TYPE = 10;
    private static final int PACKAGE_TYPE = 11;
    private static final int BIRD_TYPE = 12;
    private static final int E_BIKE_TYPE = 13;
    private static final int WILDLIFE_TYPE = 14;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, not copied. The caller's list is read on every bind and in getItemCount,
     * so it must be non-null, and changes to it need a notify call.
     */
    private ArrayList<IoCmd.SAvEvent> list;
    /**
     * -1 means no row is playing. Only the row whose position equals this value shows the
     * now-playing overlay.
     */
    private int playingPosition = -1; // Track the currently playing position
    /**
     * Chooses the preview path: an extracted JPEG when true, or Glide's frame decode of thumbpath
     * when false.
     */
    private boolean isH265;
    /**
     * Combined with deviceBean.did to name the snapshot folder. For example, did ABC and day d1
     * give "/ABC/cloud_snapshot/d1" to Util.getCloudSnapshotPath.
     */
    private String search_day;
    private deviceBean deviceBean;
    /**
     * RecyclerView notifications must come from the main thread, so this handler must post to the
     * thread that owns the list.
     */
    private final Handler handler;
    private CloudMessagePlayEventListener cloudMessagePlayEventListener;


    public AIMessagePalyAdapter(Context context, deviceBean deviceBean, ArrayList<IoCmd.SAvEvent> list, boolean isH265, String search_day, Handler handler) {
        this.context = context;
        this.list = list;
        this.isH265 = isH265;
        this.handler = handler;
        this.deviceBean = deviceBean;
        this.search_day = search_day;
        inflater = LayoutInflater.from(context);
    }

    public void setCloudMessagePlayEventListener(CloudMessagePlayEventListener listener) {
        this.cloudMessagePlayEventListener = listener;
    }

    /**
     * Swaps the backing list and rebinds every row. playingPosition is kept as a plain index, so
     * it now refers to the same index in the new list.
     */
    public void notifylistchange(ArrayList<IoCmd.SAvEvent> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_cloud_message_play, null);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IoCmd.SAvEvent sAvEvent = list.get(position);
        byte[] utctime = sAvEvent.utctime;
        int event = sAvEvent.event;
        IoCmd.STimeDay stime = new IoCmd.STimeDay(utctime);
        holder.tv_recode_time.setText(sAvEvent.filename);
        switch (event) {
            case CAR_TYPE:
                holder.tv_type.setText(R.string.cloud_AI_car_detection);
                break;
            case MASK_TYPE:
                holder.tv_type.setText(R.string.cloud_AI_mask_detection);
                break;
            case PACKAGE_TYPE:
                holder.tv_type.setText(R.string.cloud_AI_package_detection);
                break;
            case PERSON_TYPE:
                holder.tv_type.setText(R.string.cloud_AI_person_detection);
                break;
            case PET_TYPE:
                holder.tv_type.setText(R.string.cloud_AI_pet_recognition);
                break;
            case BIRD_TYPE:
                holder.tv_type.setText(R.string.cloud_AI_bird_recognition);
                break;
            case FIRE_SMOKE_TYPE:
                holder.tv_type.setText(R.string.cloud_AI_fire_and_smoke_detection);
                break;
            case E_BIKE_TYPE:
                holder.tv_type.setText(R.string.cloud_AI_e_bike_detection);
                break;
            case WILDLIFE_TYPE:
                holder.tv_type.setText(R.string.cloud_AI_wildlife_recognition);
                break;
        }
        Log.i("aaaa", "position" + position + "thumbpath:" + sAvEvent.thumbpath);
        // The JPEG lookup runs before the load. If the file already exists, bitmapPath is set
        // before Glide reads it. Otherwise extraction runs in the background, bitmapPath may still
        // be unset for this load, and the row is rebound when the file is written.
        if (isH265) {
            extractFirstFrameAsBitmap(sAvEvent, position);
            Glide.with(context).asBitmap().load(isH265 ? sAvEvent.bitmapPath : sAvEvent.thumbpath).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    if (e != null) {
                        Log.e("aaaa", "onLoadFailed bitmapPath:" + sAvEvent.bitmapPath + e.getMessage());
                    }
                    // Returning false lets Glide carry on with its own failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Hides the spinner once a frame is shown. The play icon is shown only if this
                    // holder's current position is not the playing row, so it stays hidden under
                    // the now-playing overlay.
                    holder.progressbar.setVisibility(View.GONE);
                    if (holder.getAdapterPosition() != playingPosition) {
                        holder.iv_play.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            }).into(holder.iv_snapshot);
        } else {
            // Glide decodes thumbpath as a video and uses the frame at time 0 microseconds as the
            // thumbnail.
            Glide.with(context).asBitmap().load(sAvEvent.thumbpath)
                    .apply(new RequestOptions().frame(0))
                    .listener(new RequestListener<Bitmap>() {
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
                    })
                    .into(holder.iv_snapshot);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("iPlaybackEventListener", "sAvEvent = " + sAvEvent.timeDay);
                if (cloudMessagePlayEventListener != null) {
                    // Read at click time, so the listener gets the item's current index after
                    // inserts or moves. It is RecyclerView.NO_POSITION (-1) if the item was
                    // removed and layout has not yet run.
                    int clickedPosition = holder.getAdapterPosition();
                    cloudMessagePlayEventListener.onEventItemClick(sAvEvent, clickedPosition);
                } else {
                    IoCmd.showMesg(context, "iPlaybackEventListener is null");
                }

            }
        });
        // The cast requires iv_now_playing's drawable to be an AnimationDrawable or null; any
        // other drawable throws ClassCastException here.
        AnimationDrawable animation = (AnimationDrawable) holder.iv_now_playing.getDrawable();
        // Both branches set every view explicitly because holders are reused, so a row that is no
        // longer playing must hide the overlay and stop its animation. For example, with
        // playingPosition 3 only row 3 shows the overlay, and rows 0 to 2 show the play icon.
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

    /**
     * Looks up the row's views once per inflation, so binding does no findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_record_view;
        LinearLayout ll_now_playing;
        TextView tv_recode_time, tv_type;
        ImageView iv_snapshot, iv_play, iv_now_playing;
        ProgressBar progressbar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_record_view = itemView.findViewById(R.id.rl_record_view);
            tv_recode_time = itemView.findViewById(R.id.tv_recode_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            ll_now_playing = itemView.findViewById(R.id.ll_now_playing);
            iv_now_playing = itemView.findViewById(R.id.iv_now_playing);
            iv_snapshot = itemView.findViewById(R.id.iv_snapshot);
            iv_play = itemView.findViewById(R.id.iv_play);
            progressbar = itemView.findViewById(R.id.progressbar);
        }
    }

    /**
     * Makes sure sAvEvent.bitmapPath points at a JPEG of the first frame of thumbpath. If there is
     * no snapshot folder, it returns and leaves bitmapPath as it was. An existing file is used at
     * once; otherwise FFmpegKit writes the file in the background. For example, folder X and
     * filename f1 give X/f1.jpg.
     */
    public void extractFirstFrameAsBitmap(IoCmd.SAvEvent sAvEvent, int position) {
        String cloudSnapshotPath = Util.getCloudSnapshotPath(context, "/" + deviceBean.did + "/cloud_snapshot/" + search_day);
        if (cloudSnapshotPath == null) {
            return;
        }
        String file_bitmaptPath = cloudSnapshotPath + "/" + sAvEvent.filename + ".jpg";
        File file = new File(file_bitmaptPath);
        // The file-exists check works as the cache, so once the JPEG is on disk later binds skip
        // FFmpegKit.
        if (!file.exists()) {
            // select=eq(n\,0) keeps only frame index 0. The backslash escapes the comma inside the
            // filter expression, and the .jpg extension makes FFmpeg write a JPEG image.
            String[] command = new String[]{"-i", sAvEvent.thumbpath, "-vf", "select=eq(n\\,0)", file_bitmaptPath};
            // Pass the arguments separately so paths are never re-split on spaces
            FFmpegKit.executeWithArgumentsAsync(command, session -> {
                if (ReturnCode.isSuccess(session.getReturnCode())) {
                    Log.i("aaaa", "FFmpegKit bitmapPath:" + file_bitmaptPath);
                    // Set before posting, so the rebind triggered below already finds the path in
                    // place.
                    sAvEvent.bitmapPath = file_bitmaptPath;
                    // Rebinding the row sends it through the cache branch above. The index
                    // notified is the item's current position in the list, looked up at post time.
                    handler.post(() -> {
                        int currentPosition = list.indexOf(sAvEvent);
                        if (currentPosition >= 0) {
                            notifyItemChanged(currentPosition);
                        }
                    });
                } else {
                    // bitmapPath stays unset, so while no output file exists the next bind of this
                    // row tries extraction again.
                    Log.e("aaaa", "Failed to extract first frame:" + session.getReturnCode());
                    Log.e("aaaa", "Failed Logs: " + session.getLogs());
                }
            });
        } else {
            // Cached file: set synchronously, so the Glide load in the same bind uses it.
            sAvEvent.bitmapPath = file_bitmaptPath;
        }
    }

    @Override
    public int getItemCount() {
        // Throws if list is null, so the constructor and notifylistchange must always supply a
        // list.
        return list.size();
    }

    /**
     * Implemented by the screen that plays events; it receives the tapped event and its adapter
     * position.
     */
    public interface CloudMessagePlayEventListener {
        void onEventItemClick(IoCmd.SAvEvent sAvEvent, int position);
    }

    /**
     * Out-of-range positions, including -1, are ignored here and leave the current highlight as it
     * is; stopPlayingAnimation is the way to clear it.
     */
    public void startPlayingAnimation(int position) {
        // Start the animation for the playing position
        if (position >= 0 && position < getItemCount()) {
            setPlayingPosition(position);
        }
    }

    public void stopPlayingAnimation() {
        // Stop the animation for the playing position
        int oldPlayingPosition = playingPosition;
        // Cleared before notifying, so the rebind of the old row sees it as not playing.
        playingPosition = -1;
        if (oldPlayingPosition >= 0 && oldPlayingPosition < getItemCount()) {
            notifyItemChanged(oldPlayingPosition);
        }
    }

    /**
     * Rebinds only the previous and new playing rows, so the overlay moves without a full refresh.
     * For example, playing 2 then setting 5 calls notifyItemChanged(2) and then
     * notifyItemChanged(5): row 2 hides its overlay and stops the animation, and row 5 starts it.
     * Out-of-range values are stored but notify nothing.
     */
    public void setPlayingPosition(int position) {
        int oldPlayingPosition = playingPosition;
        playingPosition = position;
        if (oldPlayingPosition >= 0 && oldPlayingPosition < getItemCount()) {
            notifyItemChanged(oldPlayingPosition);
        }
        if (playingPosition >= 0 && playingPosition < getItemCount()) {
            notifyItemChanged(playingPosition);
        }
    }
}
