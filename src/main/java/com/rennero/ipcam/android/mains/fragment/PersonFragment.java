/*
 * Builds the "me" tab from one table of row ids and target activities. onCreateView makes the
 * fragment the click listener of every row, and onClick finds the clicked id in the same table and
 * starts the matching activity. The user name is written on every resume, so it is refreshed each
 * time MainActivity attaches this tab again.
 */
package com.rennero.ipcam.android.mains.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.commutil.Util;
import com.rennero.ipcam.android.mains.UserAgreementActivity;
import com.rennero.ipcam.android.cloudai.CloudAIIntelligentRecognitionActivity;
import com.rennero.ipcam.android.usercenter.AboutViewActivity;
import com.rennero.ipcam.android.usercenter.AlbumActivity;
import com.rennero.ipcam.android.usercenter.CommonSettingActivity;
import com.rennero.ipcam.android.usercenter.OnlineCustomerServiceActivity;
import com.rennero.ipcam.android.usercenter.PersonSettingsActivity;
import com.rennero.ipcam.android.usercenter.PrivacyPolicyActivity;
import com.rennero.ipcam.android.usercenter.Service4GActivity;
import com.rennero.ipcam.android.usercenter.UserManualActivity;
import com.rennero.ipcam.android.usercenter.WelfareCenterActivity;

/**
 * The "me" tab: the account and the user-centre pages.
 */
public class PersonFragment extends Fragment implements View.OnClickListener {

    // row id -> the page it opens
    private static final Object[][] rows = {
            {R.id.rl_user, PersonSettingsActivity.class},
            {R.id.rl_photo, AlbumActivity.class},
            {R.id.rl_cloud_ai_purchase, CloudAIIntelligentRecognitionActivity.class},
            {R.id.rl_welfare, WelfareCenterActivity.class},
            {R.id.rl_common_setting, CommonSettingActivity.class},
            {R.id.rl_customer_service, OnlineCustomerServiceActivity.class},
            {R.id.rl_about, AboutViewActivity.class},
            {R.id.rl_user_manual, UserManualActivity.class},
            {R.id.rl_privacy_policy, PrivacyPolicyActivity.class},
            {R.id.rl_user_agreement, UserAgreementActivity.class},
            {R.id.tv_4g, Service4GActivity.class},
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person, container, false);
        // Each id in rows must exist in fragment_person, because the listener is set on the found
        // view with no null check. Adding a page means adding one pair to rows.
        for (Object[] row : rows) {
            view.findViewById((Integer) row[0]).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        // getView is available here because onCreateView has already returned. The name comes from
        // the Util field that the splash token login fills.
        super.onResume();
        ((TextView) getView().findViewById(R.id.tv_user_name)).setText(Util.user_name);
    }

    @Override
    public void onClick(View v) {
        for (Object[] row : rows) {
            // A linear scan over rows, so an id listed twice would start both pages. The payload
            // extra with Util.user_id goes with every page started here.
            if ((Integer) row[0] == v.getId()) {
                // the welfare page is told whose it is
                startActivity(new Intent(getActivity(), (Class<?>) row[1]).putExtra("payload", Util.user_id));
            }
        }
    }
}
