/*
 * Lists cloud AI detection events as notification rows with a detection label, filename and
 * preview frame. A tap opens AIMessagePalyActivity with the row position, the type, search_day and
 * the device did as extras. Previews load the same way as in AIMessagePalyAdapter. When isH265 is
 * set, FFmpegKit extracts a first-frame JPEG into the day's snapshot folder and the handler
 * refreshes the row; otherwise Glide decodes frame zero of thumbpath. notifyList swaps in a new
 * list and its settings together and rebinds every row, while setShowType changes only the type
 * sent to activities opened later.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.rennero.ipcam.android.cloudai.AIMessagePalyActivity;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.io.File;
import java.util.ArrayList;

public class AINotifyAdapter extends RecyclerView.Adapter<AINotifyAdapter.BaseViewHolder> {
    /**
     * Detection codes read from SAvEvent.event and mapped to label strings in onBindViewHolder;
     * other codes set no label.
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
    /**
     * Default for type, but the constructor always overwrites it with its argument.
     */
    private static final int ALL_ALARM_TYPE = 0;
    private final Context mContext;
    /**
     * Held by reference and read on every bind, so it must be non-null.
     */
    private ArrayList<IoCmd.SAvEvent> list;
    private deviceBean hostDevBean;
    private boolean isH265;
    private String search_day;
    /**
     * Passed unchanged as the "type" extra. This adapter does not filter rows by it.
     */
    int type = ALL_ALARM_TYPE;
    /**
     * Used to post row refreshes from the FFmpegKit callback back to the thread that owns the
     * RecyclerView.
     */
    private final Handler handler;

    public AINotifyAdapter(Context context, deviceBean hostDevBean, int type, ArrayList<IoCmd.SAvEvent> list, boolean isH265, String search_day, Handler handler) {
        this.mContext = context;
        this.type = type;
        this.list = list;
        this.isH265 = isH265;
        this.handler = handler;
        this.hostDevBean = hostDevBean;
        this.search_day = search_day;
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent with attach set to false gives the row the parent's layout
        // params and leaves attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_p2p_notify, parent, false);
        return new BaseViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, final int position) {
        IoCmd.SAvEvent sAvEvent = list.get(position);
        switch (sAvEvent.event) {
            case CAR_TYPE:
                holder.tv_cam_name.setText(R.string.cloud_AI_car_detection);
                break;
            case MASK_TYPE:
                holder.tv_cam_name.setText(R.string.cloud_AI_mask_detection);
                break;
            case PACKAGE_TYPE:
                holder.tv_cam_name.setText(R.string.cloud_AI_package_detection);
                break;
            case PERSON_TYPE:
                holder.tv_cam_name.setText(R.string.cloud_AI_person_detection);
                break;
            case PET_TYPE:
                holder.tv_cam_name.setText(R.string.cloud_AI_pet_recognition);
                break;
            case BIRD_TYPE:
                holder.tv_cam_name.setText(R.string.cloud_AI_bird_recognition);
                break;
            case FIRE_SMOKE_TYPE:
                holder.tv_cam_name.setText(R.string.cloud_AI_fire_and_smoke_detection);
                break;
            case E_BIKE_TYPE:
                holder.tv_cam_name.setText(R.string.cloud_AI_e_bike_detection);
                break;
            case WILDLIFE_TYPE:
                holder.tv_cam_name.setText(R.string.cloud_AI_wildlife_recognition);
                break;
        }
        // isshowtime decides whether tv_event_time shows the filename. The else branch clears text
        // left over from a reused row.
        if (sAvEvent.isshowtime) {
            holder.tv_event_time.setText(sAvEvent.filename);
        } else {
            holder.tv_event_time.setText("");
        }
        holder.tv_cam_time.setText(sAvEvent.filename);
        holder.rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity gets the bind-time position under the key "postion" as written
                // here, plus type, search_day and did, so the receiver must read these exact keys.
                Intent intent = new Intent(mContext, AIMessagePalyActivity.class);
                intent.putExtra("postion", position);
                intent.putExtra("type", type);
                intent.putExtra("search_day", search_day);
                intent.putExtra("did", hostDevBean.did);
                mContext.startActivity(intent);
            }
        });
        // Reset on every bind, so a reused row shows the spinner rather than the previous row's
        // play icon until its own frame loads.
        holder.progressbar.setVisibility(View.VISIBLE);
        holder.iv_play.setVisibility(View.GONE);
        IoCmd.SAvEvent sAvEvent1 = list.get(position);
        Log.i("aaaa", "position" + position + "thumbpath:" + sAvEvent1.thumbpath);
        // With isH265, a cached JPEG loads in this bind, while a fresh extraction shows up only
        // when the handler rebinds the row.
        if (isH265) {
            extractFirstFrameAsBitmap(sAvEvent1, position);
            Glide.with(mContext).asBitmap().load(isH265 ? sAvEvent1.bitmapPath : sAvEvent1.thumbpath).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    if (e != null) {
                        Log.e("aaaa", "onLoadFailed bitmapPath:" + sAvEvent1.bitmapPath + e.getMessage());
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressbar.setVisibility(View.GONE);
                    // This adapter has no now-playing state, so the play icon always comes back
                    // once the frame is ready.
                    holder.iv_play.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(holder.iv_snapshot);
        } else {
            // Glide decodes thumbpath as a video and takes the frame at time 0 microseconds.
            Glide.with(mContext).asBitmap().load(sAvEvent1.thumbpath)
                    .apply(new RequestOptions().frame(0))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (e != null) {
                                Log.e("aaaa", "onLoadFailed bitmapPath:" + sAvEvent1.bitmapPath + e.getMessage());
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressbar.setVisibility(View.GONE);
                            holder.iv_play.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(holder.iv_snapshot);
        }
    }

    /**
     * Points bitmapPath at a first-frame JPEG under the folder for hostDevBean.did and search_day.
     * It returns early if Util gives no folder. It uses an existing file at once, and otherwise
     * runs FFmpegKit in the background. For example, folder X and filename f1 give X/f1.jpg.
     */
    public void extractFirstFrameAsBitmap(IoCmd.SAvEvent sAvEvent, int position) {
        String cloudSnapshotPath = Util.getCloudSnapshotPath(mContext, "/" + hostDevBean.did + "/cloud_snapshot/" + search_day);
        if (cloudSnapshotPath == null) {
            return;
        }
        String file_bitmaptPath = cloudSnapshotPath + "/" + sAvEvent.filename + ".jpg";
        File file = new File(file_bitmaptPath);
        // The file-exists check works as the cache, so later binds do not run FFmpegKit again for
        // the same event.
        if (!file.exists()) {
            // select=eq(n\,0) keeps frame index 0 only, with the comma escaped for the filter
            // parser; the .jpg extension sets the output format.
            String[] command = new String[]{"-i", sAvEvent.thumbpath, "-vf", "select=eq(n\\,0)", file_bitmaptPath};
            // Pass the arguments separately so paths are never re-split on spaces
            FFmpegKit.executeWithArgumentsAsync(command, session -> {
                if (ReturnCode.isSuccess(session.getReturnCode())) {
                    Log.i("aaaa", "FFmpegKit bitmapPath:" + file_bitmaptPath);
                    // Set before the post, so the rebind loads the new file.
                    sAvEvent.bitmapPath = file_bitmaptPath;
                    handler.post(() -> {
                        // The row is looked up by event at post time. It is skipped if notifyList
                        // has since replaced the list and the event is gone.
                        int index = list.indexOf(sAvEvent);
                        if (index >= 0) {
                            notifyItemChanged(index);
                        }
                    });
                } else {
                    // bitmapPath stays unset, so while no file exists the next bind retries
                    // extraction.
                    Log.e("aaaa", "Failed to extract first frame:" + session.getReturnCode());
                    Log.e("aaaa", "Failed Logs: " + session.getLogs());
                }
            });
        } else {
            // Cached file: set synchronously, so the Glide call in the same bind reads it.
            sAvEvent.bitmapPath = file_bitmaptPath;
        }
    }

    @Override
    public int getItemCount() {
        // Throws if list is null.
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows shift.
        return position;
    }

    /**
     * Replaces the list, device, isH265 flag and day together, then rebinds all rows. Later
     * extractions use the new device and day for the snapshot folder.
     */
    public void notifyList(ArrayList<IoCmd.SAvEvent> list, deviceBean hostDevBean, boolean isH265, String search_day) {
        this.list = list;
        this.isH265 = isH265;
        this.hostDevBean = hostDevBean;
        this.search_day = search_day;
        notifyDataSetChanged();
    }

    public void setShowType(int type) {
        // Only affects the type extra for rows tapped afterwards, and nothing is rebound.
        this.type = type;
    }

    /**
     * Looks up the row's views once per inflation for reuse across binds.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_parent;
        ImageView iv_snapshot;
        ImageView iv_play;
        TextView tv_event_time;
        TextView tv_cam_time;
        TextView tv_cam_name;
        ProgressBar progressbar;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_cam_name = itemView.findViewById(R.id.tv_cam_name);
            tv_cam_time = itemView.findViewById(R.id.tv_cam_time);
            tv_event_time = itemView.findViewById(R.id.tv_event_time);
            rl_parent = itemView.findViewById(R.id.rl_parent);
            iv_snapshot = itemView.findViewById(R.id.iv_snapshot);
            iv_play = itemView.findViewById(R.id.iv_play);
            progressbar = itemView.findViewById(R.id.progressbar);
        }
    }
}
