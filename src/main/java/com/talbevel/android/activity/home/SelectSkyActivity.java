/*
 * Lets the user search for a city and pick one. Each text change in mSkyEdit sends a search with
 * the full current text. Each reply to handler rebuilds the list with a new SelectCityAdapter. A
 * tap on an item comes back through getIndex, which stores the city id and a shortened name in
 * Constant and saves lat and lng as preferences before closing.
 */
package com.talbevel.android.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talbevel.android.R;
import com.talbevel.android.adapter.home.SelectCityAdapter;
import com.talbevel.android.base.BaseActivity;
import com.talbevel.android.bean.home.SelectCityBean;
import com.talbevel.android.http.API;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;

import java.util.List;

public class SelectSkyActivity extends BaseActivity implements View.OnClickListener, SelectCityAdapter.OnItemClickListener {

    private EditText mSkyEdit;
    private RelativeLayout mSkyCancle;
    private RecyclerView mSkyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sky);
        // Registers this activity through a static setter on the adapter class, before any adapter
        // exists.
        SelectCityAdapter.setClickListener(this);
        initView();
    }

    private void initView() {
        //地址输入
        mSkyEdit = findViewById(R.id.sky_edit);
        //取消
        mSkyCancle = findViewById(R.id.sky_cancle);
        mSkyCancle.setOnClickListener(this);
        //列表
        mSkyList = findViewById(R.id.sky_list);
        mSkyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // One request per edit, tagged 1000, carrying the whole field text rather than
                // only the change.
                Message msg = handler.obtainMessage();
                msg.arg2 = 1000;
                msg.setTarget(handler);
                Log.e("skylog","API.getSelectCity："+editable.toString());
                API.getSelectCity(msg, editable.toString());
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case API.REQUEST_SUCCESS:
                    switch (msg.arg2) {
                        case 1000: //返回请求
                            Log.e("skylog", "case:1000 被调用");
                            // Each reply builds a fresh layout manager and adapter, replacing the
                            // previous list. The adapter gets the field text as it reads when the
                            // reply arrives.
                            List<SelectCityBean.DataBean> data = ((SelectCityBean) msg.obj).data;
                            //创建线性布局管理类
                            LinearLayoutManager manager = new LinearLayoutManager(SelectSkyActivity.this);
                            //设置布局方向为纵向
                            manager.setOrientation(LinearLayoutManager.VERTICAL);
                            //给RecycleView设置布局管理类
                            mSkyList.setLayoutManager(manager);
                            SelectCityAdapter adapter = new SelectCityAdapter(SelectSkyActivity.this, data, mSkyEdit.getText().toString());
                            mSkyList.setAdapter(adapter);
                            break;
                    }

                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sky_cancle:  //取消
                finish();
                break;
        }
    }

    @Override
    public void getIndex(SelectCityBean.DataBean dataBean) {
        Constant.cityCode = dataBean.id;
        // The shortened name depends on the number of comma-separated parts. For example, "A,B"
        // becomes "A B", "A,B,C" becomes "B C" and "A,B,C,D,E" becomes "C D". If split returns no
        // parts, as with ",", the full name assigned below is kept.
        String[] split = dataBean.name.split(",");
        Constant.cityName = dataBean.name;
        if (split.length == 2) {
            Constant.cityName = split[0] + " " + split[1];
        } else if (split.length == 3) {
            Constant.cityName = split[1] + " " + split[2];
        } else if (split.length > 3) {
            Constant.cityName = split[2] + " " + split[3];
        }else if(split.length == 1){
            Constant.cityName = split[0];
        }

        //纬度lat         经度 lng
        ShareUtils.setParam(SelectSkyActivity.this,"lat",dataBean.lat);
        ShareUtils.setParam(SelectSkyActivity.this,"lng",dataBean.lng);

        finish();
    }
}
