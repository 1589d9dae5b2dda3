/*
 * Shows a list of IoCmd.SAvEvent recordings in a RecyclerView, in one of three modes chosen at
 * bind time: doorbell, timeline playback events, or a recording list with download progress.
 * getItemViewType picks the row layout from isplaybacklist alone, while onBindViewHolder checks
 * isdoorbell before isplaybacklist. Row and button clicks are passed on, with the bound position,
 * to IPlayRecodeListener or IPlaybackEventListener, which the caller sets after construction. In
 * playback mode playingPosition marks one row as now playing; setPlayingPosition,
 * startPlayingAnimation and stopPlayingAnimation move that mark and refresh only the old and new
 * rows.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

import java.util.ArrayList;

public class EventList00Adapter extends RecyclerView.Adapter<EventList00Adapter.HoldView> {

    /**
     * Event codes as read from SAvEvent.event. Codes 1 and 4 are both shown as motion, and code 0,
     * which has no constant, is handled only in the recording list as all-time recording.
     */
    private static final int MOTION_TYPE = 1;
    private static final int HUMAN_TYPE = 2;
    private static final int CAR_TYPE = 3;
    private static final int MOTION_TYPE_OLD = 4;
    private static final int PET_TYPE = 5;
    private Context context;

    private ArrayList<IoCmd.SAvEvent> list;
    private LayoutInflater inflater;
    private IPlayRecodeListener iPlayRecodeListener;
    private IPlaybackEventListener iPlaybackEventListener;
    /**
     * Public and read only in onBindViewHolder; setting it does not call notifyDataSetChanged, so
     * rows already on screen keep their old mode until they are bound again.
     */
    public boolean isdoorbell=false;
    /**
     * Also decides the view type, so the rows must be rebuilt whenever it changes.
     */
    private boolean isplaybacklist=false; //是否是播放列表显示
    /**
     * Adapter index of the row shown as now playing, or -1 for none; only the playback branch
     * reads it.
     */
    private int playingPosition = -1;

    /**
     * The list is kept by reference, so later changes made by the caller need a notify call, and
     * getItemCount requires it to be non-null.
     */
    public EventList00Adapter(Context context, ArrayList<IoCmd.SAvEvent> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * notifyDataSetChanged is required here because the view type changes, so RecyclerView must
     * create holders from the other layout before the cast in the playback branch can succeed.
     */
    public void setIsplaybacklist(boolean isplaybacklist) {
        this.isplaybacklist = isplaybacklist;
        notifyDataSetChanged();
    }

    public void setPlayRecodeListener(IPlayRecodeListener iPlayRecodeListener) {
        this.iPlayRecodeListener = iPlayRecodeListener;
    }

    public void setPlaybackEventListener(IPlaybackEventListener iPlaybackEventListener) {
        this.iPlaybackEventListener = iPlaybackEventListener;
    }

    /**
     * Swaps the list reference and rebinds every row. playingPosition is kept, so after a swap it
     * may mark a different event; the range checks in setPlayingPosition skip indexes past the new
     * end.
     */
    public void notifylistchange(ArrayList<IoCmd.SAvEvent> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public ArrayList<IoCmd.SAvEvent> getList() {
        return list;
    }


    @NonNull
    @Override
    public HoldView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        HoldView holdView;
        View view;
        // View type 0 uses the recording layout for the doorbell and default modes; any other type
        // builds a PlaybackEventHoldView, which the playback branch casts to. With a null parent
        // the inflater ignores the layout_ attributes of the row root.
        if (viewType==0) {
            view = inflater.inflate(R.layout.item_recode_list1, null);
            holdView = new HoldView(view);
        } else {
            view = inflater.inflate(R.layout.item_timeline_playback_event, null);
            holdView = new PlaybackEventHoldView(view);
        }
        return holdView;
    }

    @Override
    public void onBindViewHolder(@NonNull HoldView holder,  int position) {
        // position is captured by the click listeners below, so each callback reports the index
        // the row had when it was bound.
        IoCmd.SAvEvent sAvEvent = list.get(position);

        if (isdoorbell) {
            // timescale is in seconds and is multiplied by 1000L to get milliseconds as a long,
            // e.g. 1,700,000,000 becomes 1,700,000,000,000.
            holder.tv_recode_time.setText(DateUtils.getLocalTimeymdhmc(sAvEvent.timescale * 1000L, false));
            // In doorbell mode only event 1 counts as an alarm; every other code is shown as a
            // visitor call.
            if (sAvEvent.event == 1) {
                holder.tv_type.setText(context.getString(R.string.recode_alarm));
                holder.ibtn_image_type.setImageResource(R.mipmap.recode_list_alarm_bg);
            } else {
                holder.tv_type.setText(context.getString(R.string.live_visitor_calling));
                holder.ibtn_image_type.setImageResource(R.mipmap.recode_list_plan_bg);
            }
            // The row and the arrow button both call doorbellplay with the same timescale and
            // position.
            holder.rl_record_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (iPlayRecodeListener != null) {

                        iPlayRecodeListener.doorbellplay(sAvEvent.timescale, position);
                    } else {
                        IoCmd.showMesg(context, "iPlayRecodeListener is null");
                    }
                }
            });

            // Holders are recycled between modes and rows, so every bind sets each visibility
            // explicitly: doorbell rows always hide delete and progress and show the next arrow.
            holder.recode_delete.setVisibility(View.GONE);
            holder.recode_state.setVisibility(View.VISIBLE);
            holder.recode_state.setImageResource(R.mipmap.set_next2);
            holder.recode_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (iPlayRecodeListener != null) {
                        iPlayRecodeListener.doorbellplay(sAvEvent.timescale, position);
                    } else {
                        IoCmd.showMesg(context, "iPlayRecodeListener is null");
                    }
                }
            });
            holder.rl_process.setVisibility(View.GONE);
            // Returning here skips the playback and download handling below.
            return;
        } else if (isplaybacklist) {
            // The cast holds because getItemViewType returned 1 in this mode, so
            // onCreateViewHolder built a PlaybackEventHoldView.
            PlaybackEventHoldView playbackEventHoldView = (PlaybackEventHoldView) holder;

            byte[] utctime = sAvEvent.utctime;
            int event = sAvEvent.event;

            // The raw utctime bytes are parsed into an STimeDay, and only hour, minute and second
            // are shown.
            IoCmd.STimeDay sTimeDay1 = new IoCmd.STimeDay(utctime);
            playbackEventHoldView.tv_recode_time.setText(DateUtils.getLocalTimeHourMinSec(sTimeDay1.getTimeInMillis(), false));

            // Event codes 1 and 4 get the same motion label and icon. A code with no match clears
            // the text and icons.
            if (event == MOTION_TYPE || event==MOTION_TYPE_OLD) {
                playbackEventHoldView.tv_type.setText(context.getString(R.string.recode_motion_detection));
                playbackEventHoldView.iv_event_type.setImageResource(R.mipmap.event_motion);
                playbackEventHoldView.iv_type.setImageResource(R.mipmap.event_motion_file_list);
            } else if (event == HUMAN_TYPE) {
                playbackEventHoldView.tv_type.setText(context.getString(R.string.recode_human_detection));
                playbackEventHoldView.iv_event_type.setImageResource(R.mipmap.event_human);
                playbackEventHoldView.iv_type.setImageResource(R.mipmap.event_human_file_list);
            } else if (event == CAR_TYPE) {
                playbackEventHoldView.tv_type.setText(context.getString(R.string.recode_car_detection));
                playbackEventHoldView.iv_event_type.setImageResource(R.mipmap.event_car);
                playbackEventHoldView.iv_type.setImageResource(R.mipmap.event_car_file_list);
            } else if (event == PET_TYPE) {
                playbackEventHoldView.tv_type.setText(context.getString(R.string.recode_pet_detection));
                playbackEventHoldView.iv_event_type.setImageResource(R.mipmap.event_pet);
                playbackEventHoldView.iv_type.setImageResource(R.mipmap.event_pet_file_list);
            } else {
                // Unknown codes clear the text and both icons so a recycled row shows nothing from
                // its previous event.
                playbackEventHoldView.tv_type.setText("");
                playbackEventHoldView.iv_event_type.setImageDrawable(null);
                playbackEventHoldView.iv_type.setImageDrawable(null);
            }

            // Assumes the now-playing image in the playback layout holds an AnimationDrawable; the
            // null checks below cover a view with no drawable.
            AnimationDrawable nowPlayingAnimation = (AnimationDrawable) playbackEventHoldView.iv_now_playing.getDrawable();

            // A recycled holder can still be running the animation from another row, so the else
            // branch stops it. Starting only when not running keeps repeated rebinds of the
            // playing row from restarting the frames.
            if (position==playingPosition) {
                playbackEventHoldView.ll_now_playing.setVisibility(View.VISIBLE);
                playbackEventHoldView.ibtn_image_type.setImageResource(R.mipmap.timeline_playback_event_play_bg);

                if (nowPlayingAnimation!=null && !nowPlayingAnimation.isRunning()) {
                    nowPlayingAnimation.start();
                }
            } else {
                playbackEventHoldView.ll_now_playing.setVisibility(View.GONE);
                playbackEventHoldView.ibtn_image_type.setImageResource(R.mipmap.timeline_playback_event_pause_bg);

                if (nowPlayingAnimation!=null && nowPlayingAnimation.isRunning()) {
                    nowPlayingAnimation.stop();
                }
            }

            // The listener is checked at click time, so one set after binding still receives
            // clicks.
            playbackEventHoldView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("iPlaybackEventListener", "sAvEvent = " + sAvEvent.timeDay);
                    if (iPlaybackEventListener !=null) {
                        iPlaybackEventListener.onEventItemClick(sAvEvent, position);
                    } else {
                        IoCmd.showMesg(context, "iPlaybackEventListener is null");
                    }
                }
            });
        } else {

            // Default recording list: type label, download state and play actions for each
            // recording.
            byte[] utctime = sAvEvent.utctime;
            int event = sAvEvent.event;

            IoCmd.STimeDay sTimeDay = new IoCmd.STimeDay(utctime);
            holder.tv_recode_time.setText(DateUtils.getLocalTime1(sTimeDay.getTimeInMillis(), false));


            // Event 0 is shown as all-time recording, the only mode where that code has a label.
            if (event == 0) {
                holder.tv_type.setText(context.getString(R.string.recode_setting_all_time));
                holder.ibtn_image_type.setImageResource(R.mipmap.event_all_time2);

            } else if (event == MOTION_TYPE || event==MOTION_TYPE_OLD) {
                holder.tv_type.setText(context.getString(R.string.recode_motion_detection));
                holder.ibtn_image_type.setImageResource(R.mipmap.event_motion_file_list);
            } else if (event == HUMAN_TYPE) {
                holder.tv_type.setText(context.getString(R.string.recode_human_detection));
                holder.ibtn_image_type.setImageResource(R.mipmap.event_human_file_list);
            } else if (event == CAR_TYPE) {
                holder.tv_type.setText(context.getString(R.string.recode_car_detection));
                holder.ibtn_image_type.setImageResource(R.mipmap.event_car_file_list);
            } else if (event == PET_TYPE) {
                holder.tv_type.setText(context.getString(R.string.recode_pet_detection));
                holder.ibtn_image_type.setImageResource(R.mipmap.event_pet_file_list);
            }

            if (sAvEvent.status == 1) {
                holder.recode_state.setVisibility(View.VISIBLE);

            } else {

                holder.recode_state.setVisibility(View.GONE);
            }


            // download_status 1 means downloading: progress is shown and the delete and state
            // buttons are hidden. Status 4 means downloaded, and any other value shows the
            // download button.
            if (sAvEvent.download_status == 1) {
                holder.recode_delete.setVisibility(View.GONE);
                holder.recode_state.setVisibility(View.GONE);
                holder.rl_process.setVisibility(View.VISIBLE);
                // The bar max is the total file size and the progress the downloaded size, so no
                // scaling to 100 is needed.
                holder.progressbar1.setMax(sAvEvent.event_file_all_size);
                holder.progressbar1.setProgress(0);

                double all_size = sAvEvent.event_file_all_size;
                // With a zero total the ratio would be NaN or Infinity, which has no "." for the
                // substring below, so 0% is shown instead.
                if (all_size == 0.0) {
                    holder.tv_process.setText("0%");
                } else {
                    double p = sAvEvent.event_file_download_size / all_size;

                    // The percentage is truncated through its string form, not rounded: 800 of
                    // 1200 gives 66.66666666666667, which becomes "66%".
                    String pro = String.valueOf(100 * p);
                    pro = pro.substring(0, pro.indexOf("."));
                    holder.tv_process.setText(pro + "%");

                    holder.progressbar1.setProgress(sAvEvent.event_file_download_size);
                }

                // The stop handler is attached only if a listener exists at bind time; a listener
                // set later takes effect after the row is rebound.
                if (iPlayRecodeListener != null) {
                    holder.rl_process.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            iPlayRecodeListener.OnDownLoadStop(position);
                        }
                    });
                }

            } else if (sAvEvent.download_status == 4) {
                // A finished download fills the bar to the total size and leaves the delete button
                // as the only visible control.
                holder.progressbar1.setProgress(sAvEvent.event_file_all_size);
                holder.recode_delete.setVisibility(View.VISIBLE);
                holder.rl_process.setVisibility(View.GONE);
                holder.recode_state.setVisibility(View.GONE);
                if (iPlayRecodeListener != null) {
                    holder.recode_state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            iPlayRecodeListener.playDownLoad(position, "recode");
                        }
                    });
                }


            } else {
                // Not downloading and not finished: the state button becomes the download button
                // and starts a download for this position.
                holder.recode_delete.setVisibility(View.GONE);
                holder.recode_state.setVisibility(View.VISIBLE);
                holder.recode_state.setImageResource(R.mipmap.record_downloads);
                holder.rl_process.setVisibility(View.GONE);

                if (iPlayRecodeListener != null) {
                    holder.recode_state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            iPlayRecodeListener.OnDownLoadStart(position);
                        }
                    });
                }
            }


            // When no listener is set, the message is shown once for each row bound, not on click.
            if (iPlayRecodeListener != null) {
                holder.recode_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        iPlayRecodeListener.deleteRecode(position);
                    }
                });

                holder.rl_record_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        iPlayRecodeListener.play(sTimeDay.toByteArray(), position);
                    }
                });
            } else {
                IoCmd.showMesg(context, "iPlayRecodeListener is null");
            }


            // This listener checks for a listener at click time, so a row tap plays the recording
            // even if the listener was set after binding.
            holder.rl_record_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (iPlayRecodeListener != null) {
                        // The parsed STimeDay is turned back into bytes, so play receives the
                        // recording time, not the event itself.
                        iPlayRecodeListener.play(sTimeDay.toByteArray(), position);
                    } else {
                        IoCmd.showMesg(context, "iPlayRecodeListener is null");
                    }

                }
            });

            holder.ibtn_recode_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iPlayRecodeListener != null) {
                        iPlayRecodeListener.play(sTimeDay.toByteArray(), position);
                    } else {
                        IoCmd.showMesg(context, "iPlayRecodeListener is null");
                    }
                }
            });
        }
    }

    /**
     * The item id is just the adapter position, so it follows the row's index rather than the
     * event.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Depends only on isplaybacklist, so in doorbell mode with isplaybacklist false the recording
     * layout is used.
     */
    @Override
    public int getItemViewType(int position) {
        if (isplaybacklist) {
            return 1;
        }
        return 0;
    }

    /**
     * A position outside the list, such as -1 or getItemCount(), clears the now-playing mark
     * instead of moving it.
     */
    public void startPlayingAnimation(int position) {
        if (position >= 0 && position < getItemCount()) {
            setPlayingPosition(position);
        } else {
            stopPlayingAnimation();
        }
    }

    /**
     * The field is reset before the notify, so the rebound row sees no match and its branch stops
     * the animation.
     */
    public void stopPlayingAnimation() {
        int oldPosition = playingPosition;
        playingPosition = -1;
        if (oldPosition >= 0 && oldPosition < getItemCount()) {
            notifyItemChanged(oldPosition);
        }
    }

    /**
     * Both the previous and the new row are rebound so the animation moves from one to the other;
     * indexes outside the list are not notified.
     */
    public void setPlayingPosition(int position) {
        int oldPosition = playingPosition;
        playingPosition = position;
        if (oldPosition >= 0 && oldPosition < getItemCount()) {
            notifyItemChanged(oldPosition);
        }
        if (playingPosition >= 0 && playingPosition < getItemCount()) {
            notifyItemChanged(playingPosition);
        }
    }

    /**
     * Holder for the playback layout. It sets the download and state fields of the base holder to
     * null, because the playback branch reads only the time, type, image button and the four views
     * found here.
     */
    class PlaybackEventHoldView extends HoldView {

        ImageView iv_type;
        LinearLayout ll_now_playing;
        ImageView iv_now_playing;
        ImageView iv_event_type;

        public PlaybackEventHoldView(View itemView) {
            super(itemView);
            recode_state = null;
            recode_delete = null;
            progressbar1 = null;
            rl_process = null;
            tv_process = null;

            iv_type = itemView.findViewById(R.id.iv_type);
            ll_now_playing = itemView.findViewById(R.id.ll_now_playing);
            iv_now_playing = itemView.findViewById(R.id.iv_now_playing);
            iv_event_type = itemView.findViewById(R.id.iv_event_type);
        }
    }

    /**
     * Looks up every row view once at creation, so binding does no lookups; the default and
     * doorbell branches read all of these fields.
     */
    public class HoldView extends RecyclerView.ViewHolder {

        RelativeLayout rl_record_view;
        TextView tv_recode_time;
        TextView tv_type;
        ImageButton ibtn_recode_play;
        ImageButton ibtn_image_type;
        ImageButton recode_state;
        ImageButton recode_delete;
        ProgressBar progressbar1;
        RelativeLayout rl_process;
        TextView tv_process;

        public HoldView(View itemView) {
            super(itemView);
            rl_record_view = (RelativeLayout) itemView.findViewById(R.id.rl_record_view);
            tv_recode_time = (TextView) itemView.findViewById(R.id.tv_recode_time);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            ibtn_recode_play = (ImageButton) itemView.findViewById(R.id.ibtn_recode_play);
            ibtn_image_type = (ImageButton) itemView.findViewById(R.id.ibtn_image_type);
            recode_state=itemView.findViewById(R.id.recode_state);
            recode_delete=itemView.findViewById(R.id.recode_delete);
            progressbar1=itemView.findViewById(R.id.progressbar1);
            rl_process=itemView.findViewById(R.id.rl_process);
            tv_process=itemView.findViewById(R.id.tv_process);
        }
    }

    /**
     * Callbacks for the doorbell and recording modes; each receives the adapter position captured
     * when the row was bound.
     */
    public interface IPlayRecodeListener {

        /**
         * The first argument holds the STimeDay bytes of the recording time, despite its name.
         */
        public void play( byte[] sAvEvent, int position);

        public void doorbellplay( long timescale, int position);

        public void OnDownLoadStart(int position);

        public void OnDownLoadStop(int position);

        /**
         * The only call in this adapter passes "recode" as filename.
         */
        public void playDownLoad(int position, String filename);

        void deleteRecode(int position);
    }

    /**
     * Callback for playback mode, passing the whole event together with its position.
     */
    public interface IPlaybackEventListener {

        void onEventItemClick(IoCmd.SAvEvent sAvEvent, int position);
    }
}
