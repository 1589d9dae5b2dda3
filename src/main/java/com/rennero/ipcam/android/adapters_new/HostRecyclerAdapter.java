/*
 * Binds a list of device beans to RecyclerView rows in a small or big style, and adds one
 * native-ad row after the devices when two stored flags both read 0. getItemCount and
 * getItemViewType read those flags on each call, so the ad row is the last position and device
 * rows map one-to-one onto list indexes before it. Each device row shows the name, a state text
 * and icon chosen from the bean's online value, a snapshot decoded from a file path kept in shared
 * preferences, and badges. Taps go to the DevOperationListener together with the bean. Callers
 * that change the list in place report it through the did-based notify methods.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.inteface.DevOperationListener;
import com.rennero.ipcam.android.mains.MainActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class HostRecyclerAdapter extends RecyclerView.Adapter<HostRecyclerAdapter.BaseViewHolder> {

    /**
     * View type for small device rows. Big rows use the literal 1 returned by getItemViewType, and
     * onCreateViewHolder maps every type other than 0 and 2 to the big layout.
     */
    private static final int Type_Normal = 0;
    private static final int Type_Ad = 2; // 广告类型
    private LayoutInflater inflater;
    private ArrayList<deviceBean> hostList;
    private Context mContext;
    private boolean isAdBottom;
    private boolean isbiglist = false;
    private DevOperationListener devOperationListener;
    private HostItemInterface hostItemInterface;
    /**
     * Called to fill the ad row; while it is null, the ad row binds as the bare inflated layout.
     */
    private NativeAdLoader adLoader;
    /**
     * Set after the first ad load. While allowNativeAdRebind is false, later binds of the ad row
     * return at once without calling the loader again.
     */
    private boolean isAdLoaded = false; // 标志广告是否已加载
    private boolean allowNativeAdRebind = false;

    public void setNativeAdLoader(NativeAdLoader loader) {
        this.adLoader = loader;
    }

    public void setAllowNativeAdRebind(boolean allowNativeAdRebind) {
        this.allowNativeAdRebind = allowNativeAdRebind;
    }

    /**
     * Changes the view type of every device row, so a full refresh is needed for rows to be
     * re-created with the other layout.
     */
    public void setIsbiglist(boolean isbiglist) {
        this.isbiglist = isbiglist;
        notifyDataSetChanged();
    }

    /**
     * Swaps the list without notifying, so the caller must notify RecyclerView afterwards.
     */
    public void setHostList(ArrayList<deviceBean> ls){
        this.hostList=ls;
    }
    public HostRecyclerAdapter(Context c, ArrayList<deviceBean> ls) {
        this.hostList = ls;
        this.mContext = c;
        inflater = LayoutInflater.from(mContext);
    }

    public void setDevOperationListener(DevOperationListener devOperationListener) {
        this.devOperationListener = devOperationListener;
    }

    public void setHostItemInterface(HostItemInterface hostItemInterface) {
        this.hostItemInterface = hostItemInterface;
    }

    /**
     * Scans linearly and returns the index of the first bean whose did equals the argument. It
     * returns -1 for a null or empty list or for no match. That index is also the adapter
     * position, because device rows come before the ad row.
     */
    private int getItemPositionByDid(String did) {
        int position = -1;
        if (hostList != null && hostList.size() > 0) {
            for (int i = 0; i < hostList.size(); i++) {
                if (hostList.get(i).did.equals(did)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Any IOException, including a missing file, is printed and gives null. BitmapFactory also
     * returns null for data it can't decode, and the caller shows a placeholder for either null.
     */
    public Bitmap getLoacalBitmap(String url) {
        try (FileInputStream fis = new FileInputStream(url)) {
            return BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This removes the bean from the list the caller passed in, then notifies, in the order
     * RecyclerView expects. The ad row moves up with it, or goes with the last device.
     */
    public void notifyItemRemovedByDid(String did) {
        // Example: one device plus the ad row is 2 rows. After removal getItemCount is 0, so a
        // single notifyItemRemoved would leave RecyclerView expecting 1 row; that is why an
        // emptied list gets a full refresh. An unknown did changes nothing.
        int position = getItemPositionByDid(did);
        if (position > -1) {
            hostList.remove(position);
            if (hostList.isEmpty()) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(position);
            }
        }
    }

    public void notifyItemByDid(String did) {
        int position = getItemPositionByDid(did);
        if (position > -1) {
            notifyItemChanged(position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        View convertView;
        // Type 0 gives the small device layout and Type_Ad the ad layout. Any other value, which
        // in practice is 1, gives the big layout.
        if (viewType == Type_Normal){
                convertView= inflater.inflate(R.layout.host_list_item_new, parent, false);
                viewHolder = new HostViewHolder(convertView);
        }else if (viewType == Type_Ad){
            // 这里完成广告布局加载
            convertView = inflater.inflate(R.layout.item_native_ad, parent, false);
            viewHolder = new AdViewHolder(convertView);
        }else {
            convertView= inflater.inflate(R.layout.host_list_item_big, parent, false);
            viewHolder = new CameraViewHolder(convertView);
        }
        return viewHolder;
    }

    class HostViewHolder extends BaseViewHolder{

        public HostViewHolder(View convertView) {
            super(convertView);
        }
    }

    // 广告item的ViewHolder
    class AdViewHolder extends BaseViewHolder {
        // 广告相关视图组件
        LinearLayout adContent;
        TextView ad_tv_title;
        public AdViewHolder(View convertView) {
            super(convertView);
            // The ad layout also goes through BaseViewHolder's device lookups, and ids it lacks
            // come back null. The ad branch of onBindViewHolder never reads those fields.
            adContent = (LinearLayout) itemView.findViewById(R.id.adContent);
            ad_tv_title = (TextView) itemView.findViewById(R.id.ad_tv_title);
        }
    }
    class CameraViewHolder extends BaseViewHolder{
        public CameraViewHolder(View convertView) {
            super(convertView);
        }
    }
    class BaseViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_video_thumb, iv_mode_ap,iv_dev_type;
        ImageButton ibtn_share;
        TextView tv_dev_name;
        TextView tv_dev_did;
        RelativeLayout rl_index_content;
        LinearLayout ll_menu;
        TextView tv_gap;
        TextView tv_setting;
        TextView tv_playback;
        TextView tv_cloud;
        TextView tv_dev_state;

        /**
         * Looks up the same ids in both device layouts. onBindViewHolder dereferences all of these
         * except tv_cloud without null checks, so each device layout needs every one of those ids.
         */
        public BaseViewHolder(View convertView) {
            super(convertView);
            iv_video_thumb = (ImageView) convertView.findViewById(R.id.iv_video_thumb);
            iv_mode_ap = (ImageView) convertView.findViewById(R.id.iv_mode_ap);
            iv_dev_type = (ImageView) convertView.findViewById(R.id.iv_dev_type);
            rl_index_content=convertView.findViewById(R.id.rl_index_content);
            tv_dev_name = (TextView) convertView.findViewById(R.id.tv_dev_name);
            tv_setting = (TextView) convertView.findViewById(R.id.tv_setting);
            tv_playback = (TextView) convertView.findViewById(R.id.tv_playback);
            tv_cloud = (TextView) convertView.findViewById(R.id.tv_cloud);
            tv_dev_state=convertView.findViewById(R.id.tv_dev_state);
            ibtn_share = (ImageButton) convertView.findViewById(R.id.ibtn_share);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == Type_Ad) {
            // A bind that happens before a loader is set leaves isAdLoaded false, so a loader set
            // later still gets its first load.
            if (isAdLoaded && !allowNativeAdRebind) return;
            AdViewHolder adHolder = (AdViewHolder) holder;
          if (adLoader != null) {
                adLoader.loadNativeAd(adHolder.adContent, adHolder.ad_tv_title);
                 isAdLoaded = true;
            }
        } else {
            // Device rows use the position directly as the list index, since the ad row, when
            // present, sits after the last device.
            if (position < 0 || position >= hostList.size()) return;
            deviceBean devBean = hostList.get(position);
            String did = devBean.did;
            holder.tv_dev_name.setText(devBean.name);

            // Big and small rows bind the same views.
            if(devBean.online==2){
                holder.iv_dev_type.setImageResource(R.mipmap.main_cam_icon);
                holder.tv_dev_state.setText(R.string.connstus_connected);
                holder.tv_dev_state.setTextColor(mContext.getColor(R.color.green_2));
            }else if(devBean.online==3){
                holder.iv_dev_type.setImageResource(R.mipmap.main_cam_offline_icon);
                holder.tv_dev_state.setText(R.string.connstus_wrong_password);
                holder.tv_dev_state.setTextColor(mContext.getColor(R.color.color_text_2));
            } else{
                holder.iv_dev_type.setImageResource(R.mipmap.main_cam_offline_icon);
                holder.tv_dev_state.setText(R.string.connstus_disconnect);
                holder.tv_dev_state.setTextColor(mContext.getColor(R.color.color_text_2));
            }
            // A did containing this substring replaces the icon chosen above with the doorbell
            // icons, still split on online value 2. The state text is left as set above.
            if(devBean.did.contains("YSKJA")){
                if(devBean.online==2){
                    holder.iv_dev_type.setImageResource(R.mipmap.main_doorbell_icon);
                }else holder.iv_dev_type.setImageResource(R.mipmap.main_doorbell_offline_icon);
            }
            // Snapshot paths are stored per device under the key did plus "snapshot". An empty
            // value, or a file that doesn't decode, shows the placeholder. Decoding happens at
            // full size on the binding thread at every bind.
            String path = Util.getSharedPre(mContext, did + "snapshot");
            if (path.length() > 0) {
                Bitmap bitmap =  getLoacalBitmap(path);
                if (bitmap != null) {
                    holder.iv_video_thumb.setImageBitmap(bitmap);
                } else
                    holder.iv_video_thumb.setImageResource(R.mipmap.host_list_big_bg);
            } else{
                holder.iv_video_thumb.setImageResource(R.mipmap.host_list_big_bg);
            }
            // The AP badge shows only when the bean is in AP mode with online value 2. The
            // shared-device check below runs after this one, so a shared device's badge replaces
            // the AP badge and the view stays visible.
            if (devBean.isapmode && devBean.online==2) {
                holder.iv_mode_ap.setVisibility(View.VISIBLE);
                holder.iv_mode_ap.setImageResource(R.mipmap.host_ap_icon);
            }else{
                holder.iv_mode_ap.setVisibility(View.GONE);
            }
            // Menu text size is 14 when DateUtils.getLangue returns "ch", and 11 otherwise.
            if(DateUtils.getLangue(mContext).equals("ch")){
                holder.tv_playback.setTextSize(14);
                holder.tv_cloud.setTextSize(14);
                holder.tv_setting.setTextSize(14);
            }else{
                holder.tv_playback.setTextSize(11);
                holder.tv_cloud.setTextSize(11);
                holder.tv_setting.setTextSize(11);
            }

            if (devBean.isShareDevice) {
                holder.iv_mode_ap.setVisibility(View.VISIBLE);
                if (DateUtils.getLangue(mContext).equals("ch"))
                    holder.iv_mode_ap.setImageResource(R.mipmap.host_list_shared_cn);
                else holder.iv_mode_ap.setImageResource(R.mipmap.host_list_shared_en);
            }
            // In local-app mode this writes "-1" into the bean itself, so the change stays with
            // the list entry and reaches the listener with it.
            if(MainActivity.islocalapp)
                devBean.remoteId = "-1";
            // New listeners are set at every bind, so a recycled view reports the bean bound now.
            // Each listener carries its view's id so the receiver can tell the buttons apart.
            holder.rl_index_content.setOnClickListener(new MyMenuClickListener(holder.rl_index_content.getId(),devBean));
            holder.tv_setting.setOnClickListener(new MyMenuClickListener(holder.tv_setting.getId(),devBean));
            holder.tv_playback.setOnClickListener(new MyMenuClickListener(holder.tv_playback.getId(),devBean));
            holder.ibtn_share.setOnClickListener(new MyMenuClickListener(holder.ibtn_share.getId(),devBean));
            // tv_cloud is null-checked and calls onCloudStorageClick directly, not through the
            // menu listener.
            if (holder.tv_cloud!= null) {
                holder.tv_cloud.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(devOperationListener != null) {
                            devOperationListener.onCloudStorageClick(devBean);
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the ad row's container and title views to fill.
     */
    public interface NativeAdLoader {
        void loadNativeAd(LinearLayout adContainer, TextView title);
    }
    @Override
    public int getItemCount() {
        int size = 0;
        // Both flags are read at every call. The ad row is added only when each flag is 0 and at
        // least one device exists, so an empty list gives 0 rows and no ad. Example: 3 devices
        // with flags 0 and 0 gives 4 rows; either flag non-zero gives 3.
        int iscloseAD = CommUtil.getValueForInt(mContext, "iscloseAD");
        int iscloseAD_fromModel = CommUtil.getValueForInt(mContext, "iscloseAD_fromModel");
        if (hostList != null && !hostList.isEmpty()) {
            size = hostList.size();
            size += (iscloseAD == 0 && iscloseAD_fromModel == 0 )?1:0;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the same two flags as getItemCount, so both methods agree on whether the last
        // position is the ad.
        int iscloseAD = CommUtil.getValueForInt(mContext, "iscloseAD");
        int iscloseAD_fromModel = CommUtil.getValueForInt(mContext, "iscloseAD_fromModel");
        if (iscloseAD ==0 && iscloseAD_fromModel == 0){
            // With 3 devices and ads allowed, getItemCount is 4 and position 3 is the ad. Device
            // rows are big (1, CameraViewHolder) or small (Type_Normal) as the list style says.
            return (position == getItemCount() - 1) ? Type_Ad : (isbiglist ? 1 : Type_Normal); // 最后一个为广告位置
        }
        return isbiglist ? 1 : Type_Normal;
    }

    /**
     * Holds the clicked view's id and the bean bound at that time. devOperationListener is read at
     * click time, so a listener set after binding still receives the click.
     */
    private class MyMenuClickListener implements View.OnClickListener {
        private final int viewId;
        private final  deviceBean devBean;

        public MyMenuClickListener(int id, deviceBean devBean) {
            this.viewId = id;
            this.devBean=devBean;
        }

        @Override
        public void onClick(View view) {
            if (devOperationListener != null) {
                // Only a view with the delete id is passed on, cast to ImageButton; every other
                // click passes null for the view.
                if (viewId == R.id.delete ) {
                    devOperationListener.onMenuClickListener(viewId,(ImageButton)view,devBean);
                } else  {
                    devOperationListener.onMenuClickListener(viewId,null,devBean);
                }
            }
        }
    }

    public interface HostItemInterface{
        void itemLiveView(int position);
        void itemSetting(int position);
        void itemDelete(int position);
        void itemShare(int position);
        void changeDevTypeThumb(int position);
    }
}
