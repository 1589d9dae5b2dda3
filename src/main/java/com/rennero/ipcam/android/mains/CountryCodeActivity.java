/*
 * Shows a scrollable, letter-indexed list of countries and returns the one the user taps to the
 * activity that started it. The list is built from the parallel arrays Util.countrys and
 * Util.countrysen and is handed to the adapter, the SuspensionDecoration and the side IndexBar.
 * Tapping a row calls itemClick through CityAdapter's item interface, which sets the chosen
 * CountryBean as the result and closes the screen.
 */
package com.rennero.ipcam.android.mains;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.adapters_new.CityAdapter;
import com.rennero.ipcam.android.beans_new.CountryBean;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeActivity extends AppCompatActivity implements CityAdapter.MyFriendItemInterface {

    /**
     * Passed to the adapter and decoration while still empty, then filled in onCreate.
     */
    private ArrayList<CountryBean> mDatas = new ArrayList<>();
    private TextView mTvSideBarHint;
    private IndexBar mIndexBar;
    private SuspensionDecoration mDecoration;
    private RecyclerView mRv;
    private LinearLayoutManager mManager;
    private SwipeDelMenuAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.login_region));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRv = (RecyclerView) findViewById(R.id.rv);
        mRv.setLayoutManager(mManager = new LinearLayoutManager(this));

        mAdapter = new SwipeDelMenuAdapter(this, mDatas);
        mAdapter.setMyFriendItemInterface(CountryCodeActivity.this);
        mRv.setAdapter(mAdapter);
        mRv.addItemDecoration(mDecoration = new SuspensionDecoration(this, mDatas));

        mTvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);//HintTextView
        mIndexBar = (IndexBar) findViewById(R.id.indexBar);//IndexBar

        // The local name comes from the third "-" piece of each entry only when the app language
        // is "ch"; otherwise the English name is taken from Util.countrysen at the same index.
        boolean ischina = DateUtils.getLangue(this).equals("ch");
        // Every entry needs at least two "-" pieces, plus a third when ischina is true; otherwise
        // Util.countrysen needs an element at the same index, or this loop throws
        // ArrayIndexOutOfBoundsException. For an entry "a-b-c", "a" and "b" are always the first
        // two constructor arguments.
        for (int i = 0; i < Util.countrys.length; i++) {
            String[] tempcountry = Util.countrys[i].split("-");
            CountryBean country = new CountryBean(tempcountry[0], tempcountry[1], ischina ? tempcountry[2] : Util.countrysen[i]);
            mDatas.add(country);
        }

        // The rows are added after setAdapter, so the adapter is given the list again and told to
        // redraw.
        mAdapter.setDatas(mDatas);
        mAdapter.notifyDataSetChanged();
        // The IndexBar and decoration get the list only after it is filled, so they work from the
        // complete country set.
        mIndexBar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
                .setNeedRealIndex(true)//设置需要真实的索引
                .setmLayoutManager(mManager)//设置RecyclerView的LayoutManager
                .setmSourceDatas(mDatas)//设置数据
                .invalidate();
        mDecoration.setmDatas(mDatas);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
        }
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            boolean isRefresh = data.getBooleanExtra("isRefresh", false);
            if (isRefresh) {
            }
        }
    }

    /**
     * The position indexes mDatas directly, so the rows must stay in the same order as the list.
     */
    public void itemClick(int position) {

        CountryBean country = mDatas.get(position);
        Intent intent = new Intent();
        // putExtra with an object requires CountryBean to be Serializable or Parcelable; the
        // caller reads it back under "country".
        intent.putExtra("country", country);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reuses CityAdapter's binding but inflates the item_city_swipe row layout instead.
     */
    private class SwipeDelMenuAdapter extends CityAdapter {

        public SwipeDelMenuAdapter(Context mContext, List<CountryBean> mDatas) {
            super(mContext, mDatas);
        }

        @Override
        public CityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CityAdapter.ViewHolder(mInflater.inflate(R.layout.item_city_swipe, parent, false));
        }

        @Override
        public void onBindViewHolder(CityAdapter.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);

        }
    }
}
