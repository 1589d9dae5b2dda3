/*
 * Shows a RecyclerView list of countries with their name and code, backed by a list of
 * CountryBean. Clicks on a row's content view are reported by position through the optional
 * MyFriendItemInterface that the caller sets. setDatas replaces the data without notifying, so the
 * caller must refresh the view itself.
 */
package com.rennero.ipcam.android.adapters_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.CountryBean;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {

    protected List<CountryBean> mDatas;
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Optional click callback; a row gets a listener only if this is set before the row is bound.
     */
    private MyFriendItemInterface myFriendItemInterface;


    public CityAdapter(Context context, List<CountryBean> mDatas) {
        this.mContext = context;
        this.mDatas = mDatas;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setMyFriendItemInterface(MyFriendItemInterface myFriendItemInterface) {
        this.myFriendItemInterface = myFriendItemInterface;
    }

    public List<CountryBean> getDatas() {
        return mDatas;
    }

    /**
     * Returns this so the call can be chained, for example with notifyDataSetChanged.
     */
    public CityAdapter setDatas(List<CountryBean> datas) {
        this.mDatas = datas;
        return this;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter may be built before it has data.
        return null != mDatas ? mDatas.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView tv_country_name;
        TextView tv_country_code;
        View content;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_country_name = (TextView) itemView.findViewById(R.id.tv_country_name);
            tv_country_code = (TextView) itemView.findViewById(R.id.tv_country_code);
            content = itemView.findViewById(R.id.content);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(mInflater.inflate(R.layout.item_city, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CountryBean friends = mDatas.get(position);
        holder.tv_country_name.setText(friends.getCountryname());
        holder.tv_country_code.setText(friends.getCountrycode());
        // Rows bound while no callback is set get no click listener until they are bound again.
        if (myFriendItemInterface != null) {
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound.
                    myFriendItemInterface.itemClick(position);

                }
            });
        }
    }

    public interface MyFriendItemInterface {
        void itemClick(int position);
    }

}
