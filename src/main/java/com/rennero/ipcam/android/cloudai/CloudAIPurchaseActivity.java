/*
 * Shows a purchase screen of nine cloud AI feature cards for one camera, identified by the "did"
 * extra, and sends taps on supported cards to AIStorageActivity. Two per-feature flag strings,
 * read at indices 0 to 8, drive it. aiSupportFlag, read once in initView, decides whether each
 * card is styled enabled or disabled and whether a tap opens the next screen. deviceBean.aistatus
 * decides whether each card's label reads activate or renew. Each card uses the same index in both
 * strings, and onClick sends that index plus 6 as the suit id; when AIStorageActivity returns
 * RESULT_OK with a suit id, the callback sets that index of aistatus to '1' and relabels the
 * cards.
 */
package com.rennero.ipcam.android.cloudai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.rennero.ipcam.android.R;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.CommUtil;
import com.rennero.ipcam.android.mains.fragment.HostFragment;
import com.rennero.ipcam.android.p2p_cmd.IoCmd;

/**
 * The activity is its own click listener, so one onClick serves all nine cards and tells them
 * apart by view id. The per-feature fields below come in sets of nine, one per card.
 */
public class CloudAIPurchaseActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_title;
    /**
     * Camera id taken from the "did" extra in onCreate. It is used to find the device record, to
     * build the key for the support flag, and as an extra for AIStorageActivity.
     */
    private String DID;
    /**
     * Device record looked up from HostFragment by DID. refreshView reads its aistatus, and the
     * result callback assigns a new aistatus string on this same object.
     */
    private deviceBean deviceBean;
    /**
     * Per-feature support string, one character per card, where any character other than '0'
     * counts as supported. Only initView assigns it, and only onCreate calls initView, so a change
     * in support while this screen is open shows only after the activity is recreated.
     */
    private String aiSupportFlag;
    private CardView cv_AI_wildlife,cv_AI_bird,cv_AI_mask,cv_AI_pet,cv_AI_fire_and_smoke,cv_AI_package,cv_AI_car,cv_AI_person,cv_AI_e_bike;
    private ConstraintLayout cl_AI_wildlife,cl_AI_bird,cl_AI_mask,cl_AI_pet,cl_AI_fire_and_smoke,cl_AI_package,cl_AI_car,cl_AI_person,cl_AI_e_bike;
    private ImageView iv_AI_wildlife,iv_AI_bird,iv_AI_mask,iv_AI_pet,iv_AI_fire_and_smoke,iv_AI_package,iv_AI_car,iv_AI_person,iv_AI_e_bike;
    private ImageView iv_AI_wildlife_next,iv_AI_bird_next,iv_AI_mask_next,iv_AI_pet_next,iv_AI_fire_and_smoke_next,iv_AI_package_next,iv_AI_car_next,iv_AI_person_next,iv_AI_e_bike_next;
    private TextView tv_AI_wildlife_activate,tv_AI_bird_activate,tv_AI_mask_activate,tv_AI_pet_activate,tv_AI_fire_and_smoke_activate,tv_AI_package_activate,tv_AI_car_activate,tv_AI_person_activate,tv_AI_e_bike_activate;
    private LinearLayout ll_see_more;
    /**
     * Launcher for AIStorageActivity, shared by every card in onClick. It is registered in
     * onCreate because AndroidX requires result callbacks to be registered before the activity
     * reaches STARTED.
     */
    private ActivityResultLauncher<Intent> AIResultLauncher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_ai_purchase);
        CommUtil.setStatusBarTransparent(this);
        // initToolbar looks up views, so it must run after setContentView has inflated the layout.
        initToolbar();
        // get data
        Intent intent = this.getIntent();
        if (null != intent){
            DID = intent.getStringExtra("did");
            // refreshView reads deviceBean.aistatus straight away, so HostFragment is expected to
            // hold a record for this DID.
            deviceBean = HostFragment.getHost(DID);
        }
        // initView must run before refreshView. It binds the tv_AI_*_activate views that
        // refreshView sets text on, and it reads the aiSupportFlag that onClick checks.
        initView();
        refreshView();

        // mark the purchased AI suit as active (suit ids start at 6)
        AIResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Any result code other than RESULT_OK, for example when the user backs out of
                    // AIStorageActivity, leaves aistatus and the labels as they were.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (null != data){
                            // -1 marks a result that carries no suit id. In that case aistatus is
                            // not changed, but the labels are still refreshed.
                            int aiSuitId = data.getIntExtra("aiSuitId", -1);
                            if (aiSuitId != -1) {
                                // Worked example: pet is suit id 10, so the index is 10 - 6 = 4.
                                // With aistatus "000000000" the new value is "000010000", and
                                // refreshView then shows renew on the pet card. Ids 6 to 14 map to
                                // indices 0 to 8.
                                StringBuilder sb = new StringBuilder(deviceBean.aistatus);
                                sb.setCharAt(aiSuitId - 6, '1');
                                deviceBean.aistatus = sb.toString();
                            }
                            refreshView();
                        }
                    }
                });
    }

    /**
     * Hides the action bar's own title in favour of the layout's tv_title text and makes the
     * navigation icon close this screen.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.cloud_AI_purchase);
        toolbar.setTitle("");//设置主标题  也可在xml中进行設置
        setSupportActionBar(toolbar);
        //修改图标 （此处用的是back 的图标） 也可在xml中进行設置
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() runs without setResult, so a caller waiting on this activity receives
                // RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * Binds the five views of each of the nine cards, then styles each card from aiSupportFlag. A
     * '0' gives the disabled icon, gray_gradient_bg, the gray_83 label colour and the set_next6
     * arrow; any other character gives the enabled icon, blue_gradient_bg, main_color and
     * set_next5. Only styling is set here; the activate or renew text comes from refreshView.
     */
    private void initView() {
        cv_AI_wildlife = findViewById(R.id.cv_AI_wildlife);
        cv_AI_bird = findViewById(R.id.cv_AI_bird);
        cv_AI_mask = findViewById(R.id.cv_AI_mask);
        cv_AI_pet = findViewById(R.id.cv_AI_pet);
        cv_AI_fire_and_smoke = findViewById(R.id.cv_AI_fire_and_smoke);
        cv_AI_package = findViewById(R.id.cv_AI_package);
        cv_AI_car = findViewById(R.id.cv_AI_car);
        cv_AI_person = findViewById(R.id.cv_AI_person);
        cv_AI_e_bike = findViewById(R.id.cv_AI_e_bike);
        // Only the CardViews get this listener. onClick matches on the cv_AI_* ids, so a new card
        // needs both a listener here and a case there.
        cv_AI_wildlife.setOnClickListener(this);
        cv_AI_bird.setOnClickListener(this);
        cv_AI_mask.setOnClickListener(this);
        cv_AI_pet.setOnClickListener(this);
        cv_AI_fire_and_smoke.setOnClickListener(this);
        cv_AI_package.setOnClickListener(this);
        cv_AI_car.setOnClickListener(this);
        cv_AI_person.setOnClickListener(this);
        cv_AI_e_bike.setOnClickListener(this);
        cl_AI_wildlife = findViewById(R.id.cl_AI_wildlife);
        cl_AI_bird = findViewById(R.id.cl_AI_bird);
        cl_AI_mask = findViewById(R.id.cl_AI_mask);
        cl_AI_pet = findViewById(R.id.cl_AI_pet);
        cl_AI_fire_and_smoke = findViewById(R.id.cl_AI_fire_and_smoke);
        cl_AI_package = findViewById(R.id.cl_AI_package);
        cl_AI_car = findViewById(R.id.cl_AI_car);
        cl_AI_person = findViewById(R.id.cl_AI_person);
        cl_AI_e_bike = findViewById(R.id.cl_AI_e_bike);
        iv_AI_wildlife = findViewById(R.id.iv_AI_wildlife);
        iv_AI_bird = findViewById(R.id.iv_AI_bird);
        iv_AI_mask = findViewById(R.id.iv_AI_mask);
        iv_AI_pet = findViewById(R.id.iv_AI_pet);
        iv_AI_fire_and_smoke = findViewById(R.id.iv_AI_fire_and_smoke);
        iv_AI_package = findViewById(R.id.iv_AI_package);
        iv_AI_car = findViewById(R.id.iv_AI_car);
        iv_AI_person = findViewById(R.id.iv_AI_person);
        iv_AI_e_bike = findViewById(R.id.iv_AI_e_bike);
        tv_AI_wildlife_activate = findViewById(R.id.tv_AI_wildlife_activate);
        tv_AI_bird_activate = findViewById(R.id.tv_AI_bird_activate);
        tv_AI_mask_activate = findViewById(R.id.tv_AI_mask_activate);
        tv_AI_pet_activate = findViewById(R.id.tv_AI_pet_activate);
        tv_AI_fire_and_smoke_activate = findViewById(R.id.tv_AI_fire_and_smoke_activate);
        tv_AI_package_activate = findViewById(R.id.tv_AI_package_activate);
        tv_AI_car_activate = findViewById(R.id.tv_AI_car_activate);
        tv_AI_person_activate = findViewById(R.id.tv_AI_person_activate);
        tv_AI_e_bike_activate = findViewById(R.id.tv_AI_e_bike_activate);
        iv_AI_wildlife_next = findViewById(R.id.iv_AI_wildlife_next);
        iv_AI_bird_next = findViewById(R.id.iv_AI_bird_next);
        iv_AI_mask_next = findViewById(R.id.iv_AI_mask_next);
        iv_AI_pet_next = findViewById(R.id.iv_AI_pet_next);
        iv_AI_fire_and_smoke_next = findViewById(R.id.iv_AI_fire_and_smoke_next);
        iv_AI_package_next = findViewById(R.id.iv_AI_package_next);
        iv_AI_car_next = findViewById(R.id.iv_AI_car_next);
        iv_AI_person_next = findViewById(R.id.iv_AI_person_next);
        iv_AI_e_bike_next = findViewById(R.id.iv_AI_e_bike_next);
        // The key is DID plus "_aisupportflag". When nothing is stored, the nine-zero default
        // marks every card as unsupported. Indices 0 to 8 are read below, so a stored value must
        // have at least nine characters.
        aiSupportFlag = CommUtil.getValueForString(this, DID + "_aisupportflag", "000000000");
        // Index order used throughout the file: 0 car, 1 fire and smoke, 2 mask, 3 person, 4 pet,
        // 5 package, 6 bird, 7 e-bike, 8 wildlife. This is not the order in which the cards are
        // bound above.
        if(aiSupportFlag.charAt(0) == '0'){
            iv_AI_car.setImageResource(R.mipmap.car_detection_disabled);
            cl_AI_car.setBackgroundResource(R.drawable.gray_gradient_bg);
            tv_AI_car_activate.setTextColor(getResources().getColor(R.color.gray_83));
            iv_AI_car_next.setImageResource(R.mipmap.set_next6);
        }else{
            iv_AI_car.setImageResource(R.mipmap.car_detection_enabled);
            cl_AI_car.setBackgroundResource(R.drawable.blue_gradient_bg);
            tv_AI_car_activate.setTextColor(getResources().getColor(R.color.main_color));
            iv_AI_car_next.setImageResource(R.mipmap.set_next5);
        }
        if(aiSupportFlag.charAt(1) == '0'){
            iv_AI_fire_and_smoke.setImageResource(R.mipmap.fire_and_smoke_detection_disabled);
            cl_AI_fire_and_smoke.setBackgroundResource(R.drawable.gray_gradient_bg);
            tv_AI_fire_and_smoke_activate.setTextColor(getResources().getColor(R.color.gray_83));
            iv_AI_fire_and_smoke_next.setImageResource(R.mipmap.set_next6);
        }else{
            iv_AI_fire_and_smoke.setImageResource(R.mipmap.fire_and_smoke_detection_enabled);
            cl_AI_fire_and_smoke.setBackgroundResource(R.drawable.blue_gradient_bg);
            tv_AI_fire_and_smoke_activate.setTextColor(getResources().getColor(R.color.main_color));
            iv_AI_fire_and_smoke_next.setImageResource(R.mipmap.set_next5);
        }
        if(aiSupportFlag.charAt(2) == '0'){
            iv_AI_mask.setImageResource(R.mipmap.mask_detection_disabled);
            cl_AI_mask.setBackgroundResource(R.drawable.gray_gradient_bg);
            tv_AI_mask_activate.setTextColor(getResources().getColor(R.color.gray_83));
            iv_AI_mask_next.setImageResource(R.mipmap.set_next6);
        }else{
            iv_AI_mask.setImageResource(R.mipmap.mask_detection_enabled);
            cl_AI_mask.setBackgroundResource(R.drawable.blue_gradient_bg);
            tv_AI_mask_activate.setTextColor(getResources().getColor(R.color.main_color));
            iv_AI_mask_next.setImageResource(R.mipmap.set_next5);
        }
        if(aiSupportFlag.charAt(3) == '0'){
            iv_AI_person.setImageResource(R.mipmap.person_detection_disabled);
            cl_AI_person.setBackgroundResource(R.drawable.gray_gradient_bg);
            tv_AI_person_activate.setTextColor(getResources().getColor(R.color.gray_83));
            iv_AI_person_next.setImageResource(R.mipmap.set_next6);
        }else{
            iv_AI_person.setImageResource(R.mipmap.person_detection_enabled);
            cl_AI_person.setBackgroundResource(R.drawable.blue_gradient_bg);
            tv_AI_person_activate.setTextColor(getResources().getColor(R.color.main_color));
            iv_AI_person_next.setImageResource(R.mipmap.set_next5);
        }
        if(aiSupportFlag.charAt(4) == '0'){
            iv_AI_pet.setImageResource(R.mipmap.pet_recognition_disabled);
            cl_AI_pet.setBackgroundResource(R.drawable.gray_gradient_bg);
            tv_AI_pet_activate.setTextColor(getResources().getColor(R.color.gray_83));
            iv_AI_pet_next.setImageResource(R.mipmap.set_next6);
        }else{
            iv_AI_pet.setImageResource(R.mipmap.pet_recognition_enabled);
            cl_AI_pet.setBackgroundResource(R.drawable.blue_gradient_bg);
            tv_AI_pet_activate.setTextColor(getResources().getColor(R.color.main_color));
            iv_AI_pet_next.setImageResource(R.mipmap.set_next5);
        }
        if(aiSupportFlag.charAt(5) == '0'){
            iv_AI_package.setImageResource(R.mipmap.package_detection_disabled);
            cl_AI_package.setBackgroundResource(R.drawable.gray_gradient_bg);
            tv_AI_package_activate.setTextColor(getResources().getColor(R.color.gray_83));
            iv_AI_package_next.setImageResource(R.mipmap.set_next6);
        }else{
            iv_AI_package.setImageResource(R.mipmap.package_detection_enabled);
            cl_AI_package.setBackgroundResource(R.drawable.blue_gradient_bg);
            tv_AI_package_activate.setTextColor(getResources().getColor(R.color.main_color));
            iv_AI_package_next.setImageResource(R.mipmap.set_next5);
        }
        // Bird, e-bike and wildlife follow the same pattern as the first six indices; only the
        // drawable resources differ.
        if(aiSupportFlag.charAt(6) == '0'){
            iv_AI_bird.setImageResource(R.mipmap.bird_recognition_disabled);
            cl_AI_bird.setBackgroundResource(R.drawable.gray_gradient_bg);
            tv_AI_bird_activate.setTextColor(getResources().getColor(R.color.gray_83));
            iv_AI_bird_next.setImageResource(R.mipmap.set_next6);
        }else{
            iv_AI_bird.setImageResource(R.mipmap.bird_recognition_enabled);
            cl_AI_bird.setBackgroundResource(R.drawable.blue_gradient_bg);
            tv_AI_bird_activate.setTextColor(getResources().getColor(R.color.main_color));
            iv_AI_bird_next.setImageResource(R.mipmap.set_next5);
        }
        if(aiSupportFlag.charAt(7) == '0'){
            iv_AI_e_bike.setImageResource(R.mipmap.e_bike_detection_disabled);
            cl_AI_e_bike.setBackgroundResource(R.drawable.gray_gradient_bg);
            tv_AI_e_bike_activate.setTextColor(getResources().getColor(R.color.gray_83));
            iv_AI_e_bike_next.setImageResource(R.mipmap.set_next6);
        }else{
            iv_AI_e_bike.setImageResource(R.mipmap.e_bike_detection_enabled);
            cl_AI_e_bike.setBackgroundResource(R.drawable.blue_gradient_bg);
            tv_AI_e_bike_activate.setTextColor(getResources().getColor(R.color.main_color));
            iv_AI_e_bike_next.setImageResource(R.mipmap.set_next5);
        }
        // Index 8 is the last one read, and it pairs with suit id 14 in onClick.
        if(aiSupportFlag.charAt(8) == '0'){
            iv_AI_wildlife.setImageResource(R.mipmap.wildlife_recognition_disabled);
            cl_AI_wildlife.setBackgroundResource(R.drawable.gray_gradient_bg);
            tv_AI_wildlife_activate.setTextColor(getResources().getColor(R.color.gray_83));
            iv_AI_wildlife_next.setImageResource(R.mipmap.set_next6);
        }else{
            iv_AI_wildlife.setImageResource(R.mipmap.wildlife_recognition_enabled);
            cl_AI_wildlife.setBackgroundResource(R.drawable.blue_gradient_bg);
            tv_AI_wildlife_activate.setTextColor(getResources().getColor(R.color.main_color));
            iv_AI_wildlife_next.setImageResource(R.mipmap.set_next5);
        }
    }

    /**
     * Sets only the label text, reading deviceBean.aistatus in the same index order as initView. A
     * '0' shows the activate string, and any other character shows the renew string. It runs once
     * at start and again after each successful result. It leaves colours and icons alone, because
     * those follow support rather than purchase state.
     */
    private void refreshView() {
        // aistatus must be non-null and have at least nine characters, since indices 0 to 8 are
        // read.
        if(deviceBean.aistatus.charAt(0) == '0'){
            tv_AI_car_activate.setText(R.string.cloud_AI_purchase_activate);
        }else{
            tv_AI_car_activate.setText(R.string.cloud_AI_purchase_renew);
        }
        if(deviceBean.aistatus.charAt(1) == '0'){
            tv_AI_fire_and_smoke_activate.setText(R.string.cloud_AI_purchase_activate);
        }else{
            tv_AI_fire_and_smoke_activate.setText(R.string.cloud_AI_purchase_renew);
        }
        if(deviceBean.aistatus.charAt(2) == '0'){
            tv_AI_mask_activate.setText(R.string.cloud_AI_purchase_activate);
        }else{
            tv_AI_mask_activate.setText(R.string.cloud_AI_purchase_renew);
        }
        if(deviceBean.aistatus.charAt(3) == '0'){
            tv_AI_person_activate.setText(R.string.cloud_AI_purchase_activate);
        }else{
            tv_AI_person_activate.setText(R.string.cloud_AI_purchase_renew);
        }
        if(deviceBean.aistatus.charAt(4) == '0'){
            tv_AI_pet_activate.setText(R.string.cloud_AI_purchase_activate);
        }else{
            tv_AI_pet_activate.setText(R.string.cloud_AI_purchase_renew);
        }
        if(deviceBean.aistatus.charAt(5) == '0'){
            tv_AI_package_activate.setText(R.string.cloud_AI_purchase_activate);
        }else{
            tv_AI_package_activate.setText(R.string.cloud_AI_purchase_renew);
        }
        if(deviceBean.aistatus.charAt(6) == '0'){
            tv_AI_bird_activate.setText(R.string.cloud_AI_purchase_activate);
        }else{
            tv_AI_bird_activate.setText(R.string.cloud_AI_purchase_renew);
        }
        if(deviceBean.aistatus.charAt(7) == '0'){
            tv_AI_e_bike_activate.setText(R.string.cloud_AI_purchase_activate);
        }else{
            tv_AI_e_bike_activate.setText(R.string.cloud_AI_purchase_renew);
        }
        if(deviceBean.aistatus.charAt(8) == '0'){
            tv_AI_wildlife_activate.setText(R.string.cloud_AI_purchase_activate);
        }else{
            tv_AI_wildlife_activate.setText(R.string.cloud_AI_purchase_renew);
        }
    }

    /**
     * If a card's support flag is '0', onClick shows the host_jijian_open string through
     * IoCmd.showMesg and returns without launching. Otherwise it opens AIStorageActivity with the
     * camera id and the card's suit id. The result callback uses the returned suit id minus 6 as
     * the aistatus index.
     */
    @Override
    public void onClick(View v) {
        // A switch on R.id values needs them to be compile-time constants, which holds in an
        // application module.
        switch (v.getId()){
            case R.id.cv_AI_wildlife:
                // Wildlife checks flag index 8 and sends suit id 14, and 14 - 6 = 8 lands on the
                // same aistatus index in the result callback. If either number changes without the
                // other, a purchase marks the wrong card.
                if(aiSupportFlag.charAt(8) == '0'){
                    IoCmd.showMesg(this, getString(R.string.host_jijian_open));
                    return;
                }
                // Each case builds a fresh intent carrying only the "did" and "aiSuitId" extras.
                Intent intent9 = new Intent(this, AIStorageActivity.class);
                intent9.putExtra("did", DID);
                intent9.putExtra("aiSuitId", 14);
                AIResultLauncher.launch(intent9);
                break;
            case R.id.cv_AI_bird:
                // Bird: flag index 6, suit id 12 (12 - 6 = 6).
                if(aiSupportFlag.charAt(6) == '0'){
                    IoCmd.showMesg(this, getString(R.string.host_jijian_open));
                    return;
                }
                Intent intent7 = new Intent(this, AIStorageActivity.class);
                intent7.putExtra("did", DID);
                intent7.putExtra("aiSuitId", 12);
                AIResultLauncher.launch(intent7);
                break;
            case R.id.cv_AI_mask:
                // Mask: flag index 2, suit id 8 (8 - 6 = 2).
                if(aiSupportFlag.charAt(2) == '0'){
                    IoCmd.showMesg(this, getString(R.string.host_jijian_open));
                    return;
                }
                Intent intent3 = new Intent(this, AIStorageActivity.class);
                intent3.putExtra("did", DID);
                intent3.putExtra("aiSuitId", 8);
                AIResultLauncher.launch(intent3);
                break;
            case R.id.cv_AI_pet:
                // Pet: flag index 4, suit id 10 (10 - 6 = 4).
                if(aiSupportFlag.charAt(4) == '0'){
                    IoCmd.showMesg(this, getString(R.string.host_jijian_open));
                    return;
                }
                Intent intent5 = new Intent(this, AIStorageActivity.class);
                intent5.putExtra("did", DID);
                intent5.putExtra("aiSuitId", 10);
                AIResultLauncher.launch(intent5);
                break;
            case R.id.cv_AI_fire_and_smoke:
                // Fire and smoke: flag index 1, suit id 7 (7 - 6 = 1).
                if(aiSupportFlag.charAt(1) == '0'){
                    IoCmd.showMesg(this, getString(R.string.host_jijian_open));
                    return;
                }
                Intent intent2 = new Intent(this, AIStorageActivity.class);
                intent2.putExtra("did", DID);
                intent2.putExtra("aiSuitId", 7);
                AIResultLauncher.launch(intent2);
                break;
            case R.id.cv_AI_package:
                // Package: flag index 5, suit id 11 (11 - 6 = 5).
                if(aiSupportFlag.charAt(5) == '0'){
                    IoCmd.showMesg(this, getString(R.string.host_jijian_open));
                    return;
                }
                Intent intent6 = new Intent(this, AIStorageActivity.class);
                intent6.putExtra("did", DID);
                intent6.putExtra("aiSuitId", 11);
                AIResultLauncher.launch(intent6);
                break;
            case R.id.cv_AI_car:
                // Car: flag index 0, suit id 6, the lowest id, which maps to the first character
                // of aistatus.
                if(aiSupportFlag.charAt(0) == '0'){
                    IoCmd.showMesg(this, getString(R.string.host_jijian_open));
                    return;
                }
                Intent intent1 = new Intent(this, AIStorageActivity.class);
                intent1.putExtra("did", DID);
                intent1.putExtra("aiSuitId", 6);
                AIResultLauncher.launch(intent1);
                break;
            case R.id.cv_AI_person:
                // Person: flag index 3, suit id 9 (9 - 6 = 3).
                if(aiSupportFlag.charAt(3) == '0'){
                    IoCmd.showMesg(this, getString(R.string.host_jijian_open));
                    return;
                }
                Intent intent4 = new Intent(this, AIStorageActivity.class);
                intent4.putExtra("did", DID);
                intent4.putExtra("aiSuitId", 9);
                AIResultLauncher.launch(intent4);
                break;
            case R.id.cv_AI_e_bike:
                // E-bike: flag index 7, suit id 13 (13 - 6 = 7).
                if(aiSupportFlag.charAt(7) == '0'){
                    IoCmd.showMesg(this, getString(R.string.host_jijian_open));
                    return;
                }
                Intent intent8 = new Intent(this, AIStorageActivity.class);
                intent8.putExtra("did", DID);
                intent8.putExtra("aiSuitId", 13);
                AIResultLauncher.launch(intent8);
                break;
            // Any other view id is ignored, and nothing is launched.
            default:
                break;
        }
    }
}
