/*
 * Lists alarm events for one device and day, showing a label, the file name and a Glide thumbnail
 * for each, and opens CloudMessagePalyActivity for a tapped row. For H.265 events the thumbnail is
 * a JPEG that FFmpegKit extracts from thumbpath and caches in a per-device, per-day folder. The
 * extraction callback posts through the supplied Handler so the row is bound again. For other
 * events Glide decodes the first frame of thumbpath directly. notifyList swaps the list and
 * settings together and refreshes every row.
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
import com.rennero.ipcam.android.device.album.CloudMessagePalyActivity;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class P2PNotifyAdapter extends RecyclerView.Adapter<P2PNotifyAdapter.BaseViewHolder>  {
    private ArrayList<IoCmd.SAvEvent> list;
    private final Context mContext;
    private boolean isH265;
    /**
     * These constants are matched against SAvEvent.event in onBindViewHolder, where ALL_ALARM_TYPE
     * has no case.
     */
    private static final int ALL_ALARM_TYPE=0;   //所有报警
    private static final int MOTION_TYPE = 1;   //人体移动
    private static final int HUMAN_TYPE = 2;   //人体检测
    private static final int CAR_TYPE = 3;      //车辆检测
    private static final int MOTION_TYPE_OLD = 4;   //人体移动
    private static final int PET_TYPE = 5;      //宠物检测
    /**
     * Sent to the playback screen as the "type" extra. setShowType changes it without a refresh,
     * and bound rows pick up the new value on their next click because the click listener reads
     * the field at that moment.
     */
    int type = 0;
    private String search_day;
    private deviceBean hostDevBean;
    private final Handler handler;
    public P2PNotifyAdapter(Context context, deviceBean hostDevBean, int type, ArrayList<IoCmd.SAvEvent> ls, boolean isHevC, String search_day,Handler handler) {
        this.mContext = context;
        this.type = type;
        this.list = ls;
        this.isH265 = isHevC;
        this.handler = handler;
        this.hostDevBean = hostDevBean;
        this.search_day = search_day;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_p2p_notify, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        IoCmd.SAvEvent SAvEvent = this.list.get(position);
        // Both motion codes share one label. A value with no case, 0 included, sets no text, so
        // the label keeps whatever the reused view held.
        switch (SAvEvent.event){
            case MOTION_TYPE_OLD:
            case MOTION_TYPE:
                holder.tv_cam_name.setText(mContext.getString(R.string.recode_motion_detection));
                break;
            case HUMAN_TYPE:
                holder.tv_cam_name.setText(mContext.getString(R.string.recode_human_detection));
                break;
            case CAR_TYPE:
                holder.tv_cam_name.setText(mContext.getString(R.string.recode_car_detection));
                break;
            case PET_TYPE:
                holder.tv_cam_name.setText(mContext.getString(R.string.recode_pet_detection));
                break;
        }
        // tv_event_time shows the file name only for events flagged isshowtime, while tv_cam_time
        // below always shows it.
        if(SAvEvent.isshowtime)
            holder.tv_event_time.setText(SAvEvent.filename);
        else
            holder.tv_event_time.setText("");
        holder.tv_cam_time.setText(SAvEvent.filename);

        // position is fixed when the row binds, while type, search_day and hostDevBean are read
        // when the click happens. They go out under the keys "postion", "type", "search_day" and
        // "did".
        holder.rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CloudMessagePalyActivity.class);
                intent.putExtra("postion", position);
                intent.putExtra("type",type);
                intent.putExtra("search_day",search_day);
                intent.putExtra("did",hostDevBean.did);
                mContext.startActivity(intent);
            }
        });
        // The spinner shows and the play icon hides until Glide reports the image ready. A failed
        // load changes neither, so the spinner stays.
        holder.progressbar.setVisibility(View.VISIBLE);
        holder.iv_play.setVisibility(View.GONE);
        IoCmd.SAvEvent sAvEvent=list.get(position);
        Log.i("aaaa","position"+position+"thumbpath:"+sAvEvent.thumbpath);
        Log.i("aaaa","isH265:  "+isH265);
        // Extraction runs first, so a JPEG already on disk sets bitmapPath before Glide reads it.
        // If the file is still missing, Glide loads whatever bitmapPath holds now, and the row
        // binds again once FFmpeg succeeds.
        if(isH265){
            extractFirstFrameAsBitmap(sAvEvent,position);
            Glide.with(mContext)
                    .asBitmap()
                    .load(isH265?sAvEvent.bitmapPath:sAvEvent.thumbpath)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (e != null){
                                Log.e("aaaa", "onLoadFailed bitmapPath:"+sAvEvent.bitmapPath + e.getMessage());
                            }
                            // Returning false lets Glide continue its own failure handling for the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressbar.setVisibility(View.GONE);
                            holder.iv_play.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(holder.iv_snapshot);
        }else{
            Glide.with(mContext)
                    .asBitmap()
                    .load(sAvEvent.thumbpath)
                    .apply(new RequestOptions().frame(0))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (e != null){
                                Log.e("aaaa", "onLoadFailed bitmapPath:"+sAvEvent.bitmapPath + e.getMessage());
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
     * 从视频源中提取第一帧并保存为 jpg 图片，路径写入 bitmapPath
     */
    public void extractFirstFrameAsBitmap(IoCmd.SAvEvent sAvEvent, int positon){
        // The folder comes from the device did and search_day. A null result stops here and leaves
        // bitmapPath as it was.
        String rootPath = Util.getCloudSnapshotPath(mContext,"/"+hostDevBean.did+"/cloud_snapshot/"+search_day);
        if(rootPath == null) {
            return;
        }
        // Example: with folder R and filename "a", the output is R/a.jpg. A filename such as
        // "../a" resolves outside R and is rejected before anything is written.
        String tempPath=rootPath+"/" +sAvEvent.filename+".jpg";
        File file = new File(tempPath);
        if (!isInsideFolder(new File(rootPath), file)) {
            return;
        }
        // Once the JPEG exists, later binds reuse it and skip FFmpeg.
        if (!file.exists()){
            // FFmpeg reads thumbpath, and the select filter keeps only frame number 0. The
            // backslash escapes the comma inside the filter expression, and the .jpg output name
            // sets the image format.
            String[] commands = new String[]{
                    "-i", sAvEvent.thumbpath,
                    "-vf", "select=eq(n\\,0)", tempPath};
            // Runs asynchronously. On failure it only writes logs and leaves bitmapPath unchanged,
            // so the spinner stays.
            FFmpegKit.executeWithArgumentsAsync(commands, (session) -> {
                if(ReturnCode.isSuccess(session.getReturnCode())){
                    /** 命令执行成功 */
                    Log.i("aaaa","FFmpegKit bitmapPath:"+tempPath);
                    sAvEvent.bitmapPath = tempPath;
                    // The callback runs off the calling thread, so the rebind is posted to the
                    // handler. That handler must run on the thread RecyclerView uses. The row index
                    // is looked up in the current list when the post runs.
                    handler.post(() -> {
                        int index = list.indexOf(sAvEvent);
                        if (index >= 0) {
                            notifyItemChanged(index);
                        }
                    });

                }else{
                    /** 命令执行失败 */
                    Log.e("aaaa", "Failed to extract first frame:" + session.getReturnCode());
                    String sEvenLog = "Failed Logs: " + session.getLogs();
                    Log.e("aaaa", sEvenLog);
                }

            });

        }else{
            sAvEvent.bitmapPath = tempPath;
        }

    }

    private static boolean isInsideFolder(File base, File file) {
        try {
            // The separator is appended before the prefix test, so a sibling folder such as R2
            // next to R doesn't count as inside R. Canonical paths resolve "." and ".." first, and
            // an IOException counts as outside.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list, codec flag, device and day together, then refreshes every row so each
     * thumbnail reloads under the new settings.
     */
    public void notifyList(ArrayList<IoCmd.SAvEvent> ls, deviceBean hostDevBean, boolean isH265, String search_day) {
        this.list = ls;
        this.isH265 = isH265;
        this.hostDevBean = hostDevBean;
        this.search_day = search_day;
        notifyDataSetChanged();
    }

    public void setShowType(int type){
        this.type=type;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_snapshot;
        ImageView iv_play;
        TextView tv_cam_name,tv_cam_time;
        TextView tv_event_time;
        RelativeLayout rl_parent;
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
