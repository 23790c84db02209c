/*
 * Runs a six-step profile questionnaire and the avatar shown above it. Constant.selectBeans holds
 * one entry per step, and its isSelect flags drive the horizontal tab list. onFragClick shows the
 * matching fragment in the shared infoLayout container and saves the list as JSON under
 * "infolist", so a later launch resumes at the same step. onCreate registers this activity through
 * static setters, so the adapter and fragments call back into onFragClick, setLisener,
 * setAvatorIcon and the close listener. The avatar is fetched through API.getUserAva, or picked
 * and uploaded with OkHttp; both replies reach the UI through handler. The close button and the
 * back key step backwards through the selected steps.
 */
package com.talbevel.android.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talbevel.android.R;
import com.talbevel.android.adapter.home.InfoSelectAdapter;
import com.talbevel.android.base.BaseActivity;
import com.talbevel.android.bean.home.AvatorBean;
import com.talbevel.android.bean.home.GetImgBean;
import com.talbevel.android.bean.home.InfoSelectBean;
import com.talbevel.android.fragment.home.AgeFragment;
import com.talbevel.android.fragment.home.EyeFragment;
import com.talbevel.android.fragment.home.InfoFragment;
import com.talbevel.android.fragment.home.QuebanFragment;
import com.talbevel.android.fragment.home.SkinFragment;
import com.talbevel.android.fragment.home.ToufaFragment;
import com.talbevel.android.http.API;
import com.talbevel.android.inter.OnActivityCloseLisener;
import com.talbevel.android.inter.OnItemClickLisener;
import com.talbevel.android.inter.OnSetAvatorListener;
import com.talbevel.android.utils.ActivityTools;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.GlideLoader;
import com.talbevel.android.utils.LoadProgressDialog;
import com.talbevel.android.utils.ShareUtils;
import com.talbevel.android.utils.StatusBarUtil;
import com.talbevel.android.view.CircleImageView;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as the listener for the tab adapter, the step fragments, the InfoFragment close callback
 * and the AgeFragment avatar callback.
 */
public class InfoSetActivity extends BaseActivity implements View.OnClickListener, OnItemClickLisener,OnActivityCloseLisener,OnSetAvatorListener {
    private RelativeLayout mInfoClose;
    private TextView mInfoReset;
    private RelativeLayout mInfoSet;
    private RecyclerView mInfoList;
    private InfoSelectAdapter selectAdapter;
    private FragmentManager manager;
    private AgeFragment ageFragment;
    private FrameLayout mInfoLayout;
    private SkinFragment skinFragment;
    private ToufaFragment toufaFragment;
    private EyeFragment eyeFragment;
    private QuebanFragment queFragment;
    private InfoFragment infoFragment;
    private PopupWindow popview;
    private TextView mInfoModify;
    private CircleImageView mInfoAvator;
    /**
     * Holds "男" only until onCreate replaces it with the stored "gender" value, whose default is
     * empty.
     */
    private String gender="男";
    /**
     * An empty value and "男" both give avatoricon and "女" gives avatoricon1; any other string
     * leaves the current image as it is.
     */
    private void initSetAvator(String s) {
        if ("男".equals(s)||TextUtils.isEmpty(s)){
            mInfoAvator.setImageResource(R.mipmap.avatoricon);
        }else if ("女".equals(s)){
            mInfoAvator.setImageResource(R.mipmap.avatoricon1);
        }
    }

    /**
     * Request code for the image picker; it is kept apart from request code 1, which is used for
     * PurposeActivity.
     */
    private final int REQUEST_SELECT_IMAGES_CODE =3;
    /**
     * Cleared before each picker launch, then replaced by the list the picker returns.
     */
    private ArrayList<String> mImagePaths = new ArrayList<>();
    private TextView mInfoMsg;
    /**
     * Refreshed from the stored "title" on every onResume.
     */
    public String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_set);
        // These static setters must run before the fragments exist, so that clicks inside them
        // reach this instance from their first use.
        InfoSelectAdapter.setItemClickLisener(this);
        AgeFragment.setItemClickLisener(this);
        SkinFragment.setItemClickLisener(this);
        ToufaFragment.setItemClickLisener(this);
        EyeFragment.setItemClickLisener(this);
        QuebanFragment.setItemClickLisener(this);
        InfoFragment.setCloseLisener(this);
        AgeFragment.setAvatorListener(this);
        // Runs first because it sets manager, which onFragClick (called from initDataList) needs.
        initFragList();
        // Must run before initDataList and initSetAvator, because they use mInfoList and
        // mInfoAvator.
        initView();
        initDataList();
        gender = (String) ShareUtils.getParam(InfoSetActivity.this,"gender","");
        // Shows the gender-based default icon at once; if the server reply below carries an image
        // URL, that image replaces it later.
        initSetAvator(gender);
        Message message =handler.obtainMessage();
        // The tag 9999 lets handler tell this avatar fetch apart from other REQUEST_SUCCESS
        // replies.
        message.arg2 = 9999;
        message.setTarget(handler);
        API.getUserAva(message, (String) ShareUtils.getParam(InfoSetActivity.this,"uid",""));
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so handleMessage can touch views even when a message is sent from a network thread.
     */
    Handler handler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case API.REQUEST_SUCCESS:
                    if (msg.arg2 == 9999){
                        GetImgBean imgBean = (GetImgBean) msg.obj;
                        GetImgBean.DataBean imgData = imgBean.data;
                        // An empty headerimg means there is no stored avatar, so the default icon
                        // from initSetAvator stays.
                        if (!TextUtils.isEmpty(imgData.headerimg)){
                            Glide.with(getApplicationContext()).load(imgData.headerimg).into(mInfoAvator);
                        }
                    }
                    break;
                // Code 10 is the upload result posted by uploadAvatar; obj is null when the
                // response JSON could not be parsed, and code "0" counts as success.
                case 10:
                    AvatorBean bean = (AvatorBean) msg.obj;
                    AvatorBean.DataBean data = bean == null ? null : bean.data;
                    if (bean != null && "0".equals(bean.code)){
                        Glide.with(getApplicationContext()).load(data.headerimg).into(mInfoAvator);
                        Toast.makeText(InfoSetActivity.this,"上传成功",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * On the first call no fragment exists yet, so goneFragment commits an empty hide and
     * AgeFragment is added in its own transaction.
     */
    private void initFragList() {
        manager = getSupportFragmentManager();
        goneFragment();
        if (ageFragment==null){
            ageFragment = new AgeFragment();
            manager.beginTransaction().add(R.id.infoLayout,ageFragment).commit();
        }else manager.beginTransaction().show(ageFragment).commit();

    }

    /**
     * Rebuilds the step list, restoring it from "infolist" when stored, or else creating six
     * default entries with only the first one selected.
     */
    private void initDataList() {
        // A fresh list is made on every call; the reset option in the settings popup calls this
        // method again.
        Constant.selectBeans = new ArrayList<>();
        String infolist = (String) ShareUtils.getParam(InfoSetActivity.this, "infolist", "");
        if (!TextUtils.isEmpty(infolist)){
            Constant.selectBeans = new Gson().fromJson(infolist, new TypeToken<List<InfoSelectBean>>(){}.getType());
            // Leaves infoIndex at the last selected entry. For example, with entries 0, 1 and 2
            // selected, infoIndex becomes 2.
            for (int i=0;i<Constant.selectBeans.size();i++){
                if (Constant.selectBeans.get(i).isSelect==true){
                    Constant.infoIndex = i;
                }
            }

        }else {
            InfoSelectBean bean = new InfoSelectBean();
            bean.title = getResources().getString(R.string.sexage);
            bean.isSelect =true;
            Constant.selectBeans.add(bean);

            InfoSelectBean bean1 = new InfoSelectBean();
            bean1.title = getResources().getString(R.string.skin);
            bean1.isSelect = false;
            Constant.selectBeans.add(bean1);

            InfoSelectBean bean2 = new InfoSelectBean();
            bean2.title = getResources().getString(R.string.hair);
            bean2.isSelect = false;
            Constant.selectBeans.add(bean2);

            InfoSelectBean bean3 = new InfoSelectBean();
            bean3.title = getResources().getString(R.string.eye);
            bean3.isSelect = false;
            Constant.selectBeans.add(bean3);

            InfoSelectBean bean4 = new InfoSelectBean();
            bean4.title = getResources().getString(R.string.queban);
            bean4.isSelect =false;
            Constant.selectBeans.add(bean4);

            InfoSelectBean bean5 = new InfoSelectBean();
            bean5.title = getResources().getString(R.string.info);
            bean5.isSelect = false;
            Constant.selectBeans.add(bean5);
            // A new default list always starts on the sex/age step.
            Constant.infoIndex = 0;
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mInfoList.setLayoutManager(linearLayoutManager);
        // Each call creates a new adapter, so after a reset the tabs are bound to the newly built
        // list.
        selectAdapter = new InfoSelectAdapter(this);
        mInfoList.setAdapter(selectAdapter);
        selectAdapter.setBeanList(Constant.selectBeans);
        if (Constant.selectBeans!=null||Constant.selectBeans.size()>0){
            // Calls onFragClick for every selected index in order. Each call hides all fragments
            // first, so the last selected step ends up visible; with 0, 1 and 2 selected,
            // ToufaFragment stays shown. Each call also saves the list again.
            for (int i=0;i<Constant.selectBeans.size();i++){
                if (Constant.selectBeans.get(i).isSelect){
                    onFragClick(i);
                }
            }
        }

    }

    private void initView() {
        mInfoClose = findViewById(R.id.info_close);
        mInfoReset = findViewById(R.id.info_resetting);
        mInfoModify = findViewById(R.id.photo_modify);
        mInfoClose.setOnClickListener(this);
        mInfoReset.setOnClickListener(this);
        mInfoSet = findViewById(R.id.info_set);
        mInfoSet.setOnClickListener(this);
        mInfoAvator = findViewById(R.id.info_avator);
        mInfoAvator.setOnClickListener(this);
        mInfoMsg = findViewById(R.id.info_msg);
        mInfoMsg.setOnClickListener(this);
        mInfoList = findViewById(R.id.info_list);
        mInfoLayout = findViewById(R.id.infoLayout);

        // String.valueOf turns whatever type is stored into text before the empty check.
        String uid = String.valueOf(ShareUtils.getParam(InfoSetActivity.this,"uid",""));
        if(TextUtils.isEmpty(uid)){
            //未检测到登录状态
           mInfoModify.setVisibility(View.GONE);
        }else {
            //登录后的状态
            mInfoModify.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so the label shows the latest choice after returning from
        // PurposeActivity.
        this.title = (String) ShareUtils.getParam(this,"title","");
        if (!TextUtils.isEmpty(title)){
            // "健康" shows the healthy text, and any other non-empty title shows jianmei; an empty
            // title leaves the label and background from the layout.
            if (title.equals("健康")){
                mInfoMsg.setText(R.string.healthy);
            }else {
                mInfoMsg.setText(R.string.jianmei);
            }
            mInfoMsg.setBackgroundResource(R.drawable.jiankang);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_close:
                // Finishes only on the first step, meaning entry 0 is selected and entry 1 is not.
                // Otherwise it clears the current step, shows the remaining selected steps again,
                // and moves infoIndex back one step.
                if(Constant.selectBeans.get(0).isSelect &&Constant.selectBeans.get(1).isSelect != true){
                    finish();
                }else {
                    // Example: with 0, 1 and 2 selected and infoIndex 2, entry 2 is cleared,
                    // SkinFragment ends up shown and infoIndex becomes 1. The next press clears
                    // entry 1, shows AgeFragment and sets infoIndex to 0. The press after that
                    // finishes the activity.
                    Constant.selectBeans.get(Constant.infoIndex).isSelect = false;
                    if (Constant.selectBeans!=null||Constant.selectBeans.size()>0){
                        for (int i=0;i<Constant.selectBeans.size();i++){
                            if (Constant.selectBeans.get(i).isSelect){
                                onFragClick(i);
                            }
                        }
                    }
                    Constant.infoIndex--;
                    // When the index lands on 1, entry 0 is forced back to selected, which keeps
                    // the first-step test above working.
                    if(Constant.infoIndex == 1){
                        Constant.selectBeans.get(0).isSelect = true;
                    }
                }

                break;
            case R.id.info_resetting:
                initSetDialog();
                break;
            case R.id.info_msg:
                // Passes the four stored seek values (0 when unset) to PurposeActivity; if it
                // returns result 1, onActivityResult finishes this activity too.
                Bundle bundle = new Bundle();
                bundle.putInt("seek1", (int) ShareUtils.getParam(this,"seek1",0));
                bundle.putInt("seek2", (int) ShareUtils.getParam(this,"seek2",0));
                bundle.putInt("seek3", (int) ShareUtils.getParam(this,"seek3",0));
                bundle.putInt("seek4", (int) ShareUtils.getParam(this,"seek4",0));
                ActivityTools.goNextActivityForResult(this,PurposeActivity.class,bundle,1);
                break;
            case R.id.info_set:
                ActivityTools.goNextActivity(this,SettingActivity.class);
                break;
            case R.id.info_avator:
                initAvatorPopup();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is handled, using the same stepping as the
        // close button. Returning true consumes it, so the system does not finish the activity
        // unless the first-step test holds.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if(Constant.selectBeans.get(0).isSelect &&Constant.selectBeans.get(1).isSelect != true){
                finish();
            }else {
                Constant.selectBeans.get(Constant.infoIndex).isSelect = false;
                if (Constant.selectBeans!=null||Constant.selectBeans.size()>0){
                    for (int i=0;i<Constant.selectBeans.size();i++){
                        if (Constant.selectBeans.get(i).isSelect){
                            onFragClick(i);
                        }
                    }
                }
                Constant.infoIndex--;
                if(Constant.infoIndex == 1){
                    Constant.selectBeans.get(0).isSelect = true;
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Full-screen popup with a transparent background, raised by the navigation bar height;
     * tapping outside the panel or Cancel dismisses it.
     */
    private void initSetDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_setting, null);
        // Stored in the shared popview field, which the inner listeners dismiss through; the
        // avatar popup reuses the same field.
        popview= new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        popview.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popview.setFocusable(true);
        popview.setOutsideTouchable(true);
        popview.setClippingEnabled(false);
        popview.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//一定要在show之前调用，否则会无效
        popview.showAtLocation(view, Gravity.BOTTOM, 0, StatusBarUtil.getNavigationBarHeight(this));
        RelativeLayout relativeLayout = view.findViewById(R.id.relativeLayout);
        TextView popup_setting  = view.findViewById(R.id.popup_setting);
        TextView popup_chongzhi = view.findViewById(R.id.popup_chongzhi);
        TextView popup_cancel = view.findViewById(R.id.popup_cancel);
        popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popview.dismiss();
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popview.dismiss();
            }
        });
        popup_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("seek1", (int) ShareUtils.getParam(InfoSetActivity.this,"seek1",0));
                bundle.putInt("seek2", (int) ShareUtils.getParam(InfoSetActivity.this,"seek2",0));
                bundle.putInt("seek3", (int) ShareUtils.getParam(InfoSetActivity.this,"seek3",0));
                bundle.putInt("seek4", (int) ShareUtils.getParam(InfoSetActivity.this,"seek4",0));
                // Does the same as the info_msg button, then closes the popup.
                ActivityTools.goNextActivityForResult(InfoSetActivity.this,PurposeActivity.class,bundle,1);
                popview.dismiss();
            }
        });
        popup_chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears every stored step list, the seek values, the title, the gender and
                // the age keys. Because "infolist" is now empty, initDataList rebuilds the default
                // six steps and shows the sex/age step, which saves the default list again.
                ShareUtils.setParam(InfoSetActivity.this,"infolist","");
                ShareUtils.setParam(InfoSetActivity.this,"skinlist","");
                ShareUtils.setParam(InfoSetActivity.this,"tflist","");
                ShareUtils.setParam(InfoSetActivity.this,"eyelist","");
                ShareUtils.setParam(InfoSetActivity.this,"quelist","");
                ShareUtils.setParam(InfoSetActivity.this,"seek1",0);
                ShareUtils.setParam(InfoSetActivity.this,"seek2",0);
                ShareUtils.setParam(InfoSetActivity.this,"seek3",0);
                ShareUtils.setParam(InfoSetActivity.this,"seek4",0);

                ShareUtils.setParam(InfoSetActivity.this,"title","");
                ShareUtils.setParam(InfoSetActivity.this,"gender","");
                ShareUtils.setParam(InfoSetActivity.this,"code",0);
                ShareUtils.setParam(InfoSetActivity.this,"ageItem",0);
                ShareUtils.setParam(InfoSetActivity.this,"age","");
                initDataList();
                popview.dismiss();
            }
        });
    }

    /**
     * Same popup setup as initSetDialog, using the photo layout with a single "pick photo" action.
     */
    private void initAvatorPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_photo, null);
        popview= new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        popview.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popview.setFocusable(true);
        popview.setOutsideTouchable(true);
        popview.setClippingEnabled(false);
        popview.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//一定要在show之前调用，否则会无效
        popview.showAtLocation(view, Gravity.BOTTOM, 0, StatusBarUtil.getNavigationBarHeight(this));
        RelativeLayout relativeLayout = view.findViewById(R.id.relativeLayout);
        TextView popup_photo  = view.findViewById(R.id.popup_photo);
        TextView popup_cancel = view.findViewById(R.id.popup_cancel);

        popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popview.dismiss();
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popview.dismiss();
            }
        });

        popup_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows one image at most, camera capture, and no video. The result arrives in
                // onActivityResult under REQUEST_SELECT_IMAGES_CODE.
                mImagePaths.clear();
                ImagePicker.getInstance()
                        .setTitle("标题")
                        .showCamera(true)
                        .showImage(true)
                        .showVideo(false)
                        .setMaxCount(1)
                        .setImageLoader(new GlideLoader())
                        .start(InfoSetActivity.this, REQUEST_SELECT_IMAGES_CODE);
                popview.dismiss();
            }
        });


    }
    /**
     * Created in onActivityResult just before uploadAvatar and dismissed from the OkHttp
     * callbacks, so it is set whenever those callbacks run.
     */
    private LoadProgressDialog loadProgressDialog;
    /**
     * Sends the file as the multipart field "face" and puts the stored uid in the userid query
     * parameter. The request is queued without waiting; its result reaches the UI only through
     * handler.
     */
    private void uploadAvatar(File file){
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body;
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        requestBodyBuilder.addFormDataPart("face",file.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), file));
        body = requestBodyBuilder.build();
        Request request = new Request.Builder().url("http://app.example/index.php?g=api&m=Users&a=user_upface&userid="+ShareUtils.getParam(InfoSetActivity.this,"uid","")).post(body).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadProgressDialog.dismiss();
                // OkHttp callbacks run on a background thread, so the error toast is posted with
                // runOnUiThread.
                runOnUiThread(() -> Toast.makeText(InfoSetActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status; a parse failure leaves avatorBean
                // null, and handler skips the update in that case.
                String responseData = response.body().string();
                Gson gson = new Gson();
                AvatorBean avatorBean = null;
                try {
                    avatorBean = gson.fromJson(responseData,AvatorBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                Message message = handler.obtainMessage();
                message.what = 10;
                message.obj = avatorBean;
                // Hands the result to the main thread, where Glide and the toast are used.
                handler.sendMessage(message);
                loadProgressDialog.dismiss();
            }
        });
    }
    @Override
    public void onFragClick(int position) {
        // Uses a separate transaction from the hide that goneFragment commits. Each fragment is
        // created on its first visit and only shown afterwards, so its state is kept between
        // switches.
        FragmentTransaction transaction = manager.beginTransaction();
        goneFragment();
        // Positions 0 to 5 map to Age, Skin, Toufa, Eye, Queban and Info; any other position
        // leaves every fragment hidden.
        if (position==0){
            if (ageFragment==null){
                ageFragment = new AgeFragment();
                transaction.add(R.id.infoLayout,ageFragment).commit();
            }else transaction.show(ageFragment).commit();
        }else if (1==position){
            if (skinFragment==null){
                skinFragment = new SkinFragment();
                transaction.add(R.id.infoLayout,skinFragment).commit();
            }else transaction.show(skinFragment).commit();
        }else if (2==position){
            if (toufaFragment==null){
                toufaFragment = new ToufaFragment();
                transaction.add(R.id.infoLayout,toufaFragment).commit();
            }else transaction.show(toufaFragment).commit();
        }else if (3==position){
            if (eyeFragment==null){
                eyeFragment = new EyeFragment();
                transaction.add(R.id.infoLayout,eyeFragment).commit();
            }else transaction.show(eyeFragment).commit();
        }else if (4==position){
            if (queFragment==null){
                queFragment = new QuebanFragment();
                transaction.add(R.id.infoLayout,queFragment).commit();
            }else transaction.show(queFragment).commit();
        }else if (5==position){
            if (infoFragment==null){
                infoFragment = new InfoFragment();
                transaction.add(R.id.infoLayout,infoFragment).commit();
            }else transaction.show(infoFragment).commit();
        }
        // Does not change any isSelect flag itself; it saves the flags as they stand and refreshes
        // the tabs so their highlight follows them.
        ShareUtils.setParam(InfoSetActivity.this,"infolist",new Gson().toJson(Constant.selectBeans));
        selectAdapter.notifyDataSetChanged();
    }

    /**
     * Hides every fragment created so far in one transaction; null ones are skipped, so a call
     * before any fragment exists commits an empty transaction.
     */
    private void goneFragment() {
        FragmentTransaction transaction = manager.beginTransaction();
        if (ageFragment!=null){
            transaction.hide(ageFragment);
        }
        if (skinFragment!=null){
            transaction.hide(skinFragment);
        }
        if (toufaFragment!=null){
            transaction.hide(toufaFragment);
        }
        if (eyeFragment!=null){
            transaction.hide(eyeFragment);
        }
        if (queFragment!=null){
            transaction.hide(queFragment);
        }
        if (infoFragment!=null){
            transaction.hide(infoFragment);
        }
        transaction.commit();
    }
    @Override
    public void setLisener(int seek1, int seek2, int seek3, int seek4) {
        ShareUtils.setParam(this,"seek1",seek1);
        ShareUtils.setParam(this,"seek2",seek2);
        ShareUtils.setParam(this,"seek3",seek3);
        ShareUtils.setParam(this,"seek4",seek4);


        Bundle bundle = new Bundle();
        bundle.putInt("seek1", seek1);
        bundle.putInt("seek2", seek2);
        bundle.putInt("seek3", seek3);
        bundle.putInt("seek4", seek4);
        ActivityTools.goNextActivityForResult(this,PurposeActivity.class,bundle,1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PurposeActivity returning result 1 closes this activity as well.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
        // Only a confirmed pick triggers an upload; a cancelled picker is ignored.
        if (requestCode == REQUEST_SELECT_IMAGES_CODE && resultCode == RESULT_OK) {
            loadProgressDialog = new LoadProgressDialog(this,false);
            loadProgressDialog.show();
            loadProgressDialog.setMessage("上传中。。。");

            mImagePaths = data.getStringArrayListExtra("selectItems");
            // setMaxCount(1) limits the "selectItems" list to one path, so its first entry is the
            // chosen image.
            String path = mImagePaths.get(0);
            uploadAvatar(new File(path));
        }
    }

    /**
     * Called from AgeFragment through setAvatorListener. For "男", "女" or an empty value, the new
     * icon replaces whatever avatar was shown, including one loaded from the server.
     */
    @Override
    public void setAvatorIcon(String gender) {
        initSetAvator(gender);
    }
}
