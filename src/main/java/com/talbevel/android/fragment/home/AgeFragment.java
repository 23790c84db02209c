/*
 * Drives the age-and-gender step of a multi-step form: it fills Constant.ageMap with one
 * seven-entry age table per gender, then restores the saved gender and wheel position from
 * ShareUtils. Taps on either gender layout and turns of the age wheel are written back to
 * ShareUtils at once, so the next creation shows them again. The submit button marks the first two
 * entries of Constant.selectBeans, sets Constant.infoIndex to 1 and reports through the two static
 * listeners. Views must be bound in initView before initSetAge runs, because setLayoutCheck and
 * setSeletion act on those views.
 */
package com.talbevel.android.fragment.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talbevel.android.R;
import com.talbevel.android.base.BaseFrag;
import com.talbevel.android.bean.home.AgeBean;
import com.talbevel.android.inter.OnItemClickLisener;
import com.talbevel.android.inter.OnSetAvatorListener;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;
import com.talbevel.android.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AgeFragment extends BaseFrag {
    /**
     * Wheel labels in the same order as the AgeBean lists built below, so a wheel index also
     * indexes the matching entry in either ageMap list; the wheel's index is stored as "ageItem"
     * and its label text as "age".
     */
    private final static String[]AGE_LABELS=new String[]{"0-9","10s","20s","30s","40s","50s","60+"};
    private WheelView ageWheel;
    private ImageView  ageType1, ageType2;
    private RelativeLayout ageLayout1, ageLayout2;
    private TextView submit;
    /**
     * The saved gender restored by initSetAge, then whatever the two gender taps set.
     */
    private String gender;
    /**
     * Static, so it is shared by every instance and must be set before submit is tapped; submit
     * calls it with 1.
     */
    public static OnItemClickLisener itemClickLisener;
    public static void setItemClickLisener(OnItemClickLisener itemClickLisener) {
        AgeFragment.itemClickLisener = itemClickLisener;
    }
    /**
     * Also static; submit hands it the current gender field value.
     */
    public static OnSetAvatorListener avatorListener;
    public static void setAvatorListener(OnSetAvatorListener avatorListener) {
        AgeFragment.avatorListener = avatorListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_age, null);
        initView(view);
        initNvData();
        initNanData();
        // On a first launch the defaults are written first, so initSetAge shows them.
        boolean isEmpty = TextUtils.isEmpty((String) ShareUtils.getParam(getActivity(), "gender", ""));
        if (isEmpty) {
            ShareUtils.setParam(getActivity(), "gender", "男");//默认
            ShareUtils.setParam(getActivity(), "age", "0-9");//默认
            ShareUtils.setParam(getActivity(), "ageItem", 0);//默认

        }
        initSetAge();
        return view;
    }


    /**
     * Copies the saved gender into the field and highlights the matching layout; for example, a
     * saved "女" with ageItem 3 highlights the second layout and moves the wheel to "30s". Any
     * other saved gender value leaves both layouts and the wheel untouched, but the field still
     * takes that value.
     */
    private void initSetAge() {
        String gender = (String) ShareUtils.getParam(getContext(), "gender", "");
        int ageItem = (int) ShareUtils.getParam(getContext(), "ageItem", 0);
        this.gender = gender;
        if ("男".equals(gender)) {
            setLayoutCheck(ageLayout1, ageType1, ageLayout2, ageType2);
            ageWheel.setSeletion(ageItem);
        } else if ("女".equals(gender)) {
            setLayoutCheck(ageLayout2, ageType2, ageLayout1, ageType1);
            ageWheel.setSeletion(ageItem);
        }


    }

    /**
     * Builds the seven-entry table for "女" and replaces whatever Constant.ageMap held for that
     * key, on every creation of the fragment.
     */
    private void initNvData() {
        List<AgeBean>ageBeans=new ArrayList<>();
        AgeBean age1=new AgeBean();
        age1.age="0-9";
        age1.number=0.80;
        ageBeans.add(age1);
        AgeBean age2=new AgeBean();
        age2.age="10s";
        age2.number=1.000;
        ageBeans.add(age2);
        AgeBean age3=new AgeBean();
        age3.age="20s";
        age3.number=0.925;
        ageBeans.add(age3);
        AgeBean age4=new AgeBean();
        age4.age="30s";
        age4.number=0.825;
        ageBeans.add(age4);
        AgeBean age5=new AgeBean();
        age5.age="40s";
        age5.number=0.725;
        ageBeans.add(age5);
        AgeBean age6=new AgeBean();
        age6.age="50s";
        age6.number=0.625;
        ageBeans.add(age6);
        AgeBean age7=new AgeBean();
        age7.age="60+";
        age7.number=0.525;
        ageBeans.add(age7);
        Constant.ageMap.put("女",ageBeans);
    }

    /**
     * Same labels and order as the "女" table, with the same first two numbers; from "20s" on the
     * numbers differ, for example 0.950 here against 0.925 there.
     */
    private void initNanData() {
        List<AgeBean>ageBeans=new ArrayList<>();
        AgeBean age1=new AgeBean();
        age1.age="0-9";
        age1.number=0.80;
        ageBeans.add(age1);
        AgeBean age2=new AgeBean();
        age2.age="10s";
        age2.number=1.000;
        ageBeans.add(age2);
        AgeBean age3=new AgeBean();
        age3.age="20s";
        age3.number=0.950;
        ageBeans.add(age3);
        AgeBean age4=new AgeBean();
        age4.age="30s";
        age4.number=0.875;
        ageBeans.add(age4);
        AgeBean age5=new AgeBean();
        age5.age="40s";
        age5.number=0.800;
        ageBeans.add(age5);
        AgeBean age6=new AgeBean();
        age6.age="50s";
        age6.number=0.725;
        ageBeans.add(age6);
        AgeBean age7=new AgeBean();
        age7.age="60+";
        age7.number=0.650;
        ageBeans.add(age7);
        Constant.ageMap.put("男",ageBeans);
    }

    private void initView(View view) {
        submit = view.findViewById(R.id.age_submit);
        ageLayout1 = view.findViewById(R.id.age_layout1);
        ageType1 = view.findViewById(R.id.age_type1);
        ageLayout2 = view.findViewById(R.id.age_layout2);
        ageType2 = view.findViewById(R.id.age_type2);
        ageWheel = view.findViewById(R.id.age_wheel);
        // Marks selectBeans entries 0 and 1, makes step 1 current, then notifies both listeners in
        // that order.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置选中
                Constant.selectBeans.get(1).isSelect=true;
                Constant.selectBeans.get(0).isSelect=true;
                new Gson().toJson(Constant.selectBeans);
                Constant.infoIndex = 1;
                itemClickLisener.onFragClick(1);
                avatorListener.setAvatorIcon(gender);
            }
        });
        // A gender tap saves only "gender"; the saved age and wheel position stay as they were.
        ageLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "男";
                setLayoutCheck(ageLayout1, ageType1, ageLayout2, ageType2);
                ShareUtils.setParam(getActivity(), "gender", "男");

            }
        });
        ageLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "女";
                setLayoutCheck(ageLayout2, ageType2, ageLayout1, ageType1);
                ShareUtils.setParam(getActivity(), "gender", "女");
            }
        });

        ageWheel.setOffset(1);
        ageWheel.setItems(Arrays.asList(AGE_LABELS));
        // Both the label and its index are saved, so initSetAge can restore the wheel position by
        // index.
        ageWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                ShareUtils.setParam(getActivity(), "age", item);
                ShareUtils.setParam(getActivity(), "ageItem", selectedIndex);
            }

        });
    }

    /**
     * Gives the first layout and icon the selected drawables and the second pair the unselected
     * ones; callers swap the argument pairs to select the other gender.
     */
    public void setLayoutCheck(RelativeLayout layout1, ImageView img1, RelativeLayout
            layout2, ImageView img2) {
        layout1.setBackgroundResource(R.drawable.bg_tian_f65);
        img1.setImageResource(R.drawable.xuanze);
        layout2.setBackgroundResource(R.drawable.bg_f6f);
        img2.setImageResource(R.drawable.grayyuan);
    }
}
