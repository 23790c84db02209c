/*
 * Presents five hair-color swatches in a grid, saves the user's choice, and shares it through
 * static fields in Constant. onCreateView finds the grid, then initDataList loads the JSON list
 * saved under ShareUtils key "tflist", or builds five defaults, and wires the adapter and item
 * click handler. Next, initJiankang and initMeibai each store a five-entry ToufaCodeBean list in
 * Constant.toufaMap. A tap copies the list with just the tapped swatch checked, sets
 * Constant.toufa, saves the copy, marks entries in Constant.selectBeans and reports an index to
 * the static listener.
 */
package com.talbevel.android.fragment.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talbevel.android.R;
import com.talbevel.android.adapter.home.ColorAdapter;
import com.talbevel.android.base.BaseFrag;
import com.talbevel.android.bean.home.SkinBean;
import com.talbevel.android.bean.home.ToufaCodeBean;
import com.talbevel.android.inter.OnItemClickLisener;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class ToufaFragment extends BaseFrag {
    private GridView gridView;
    private ColorAdapter colorAdapter;
    private List<SkinBean> skinBeans;
    /**
     * Static and shared across instances, so the most recent setItemClickLisener call decides who
     * is notified; a tap before any call throws NullPointerException.
     */
    public static OnItemClickLisener itemClickLisener;

    public static void setItemClickLisener(OnItemClickLisener itemClickLisener) {
        ToufaFragment.itemClickLisener = itemClickLisener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // gridView has to be found before initDataList attaches the adapter and click listener to
        // it; the two map builders run last and use no view.
        View view = inflater.inflate(R.layout.frag_color, null);
        initView(view);
        initDataList();
        initJiankang();
        initMeibai();
        return view;
    }

    private void initMeibai() {
        // Codes 0 to 4 line up with the default grid order and its titles, so "Blonde" gets code 1
        // and is the second swatch. Calling this again on a later onCreateView replaces the stored
        // list.
        List<ToufaCodeBean> skinCodeBeans = new ArrayList<>();
        ToufaCodeBean skinCodeBean = new ToufaCodeBean();
        skinCodeBean.title = "浅金色或红色";
        skinCodeBean.title1 = "Light Brown or Red";
        skinCodeBean.code = 0;
        skinCodeBeans.add(skinCodeBean);
        ToufaCodeBean skinCodeBean2 = new ToufaCodeBean();
        skinCodeBean2.title = "金发";
        skinCodeBean2.title1 = "Blonde";
        skinCodeBean2.code = 1;
        skinCodeBeans.add(skinCodeBean2);
        ToufaCodeBean skinCodeBean3 = new ToufaCodeBean();
        skinCodeBean3.title = "深金色或浅棕色";
        skinCodeBean3.title1 = "Dark Blonde or Light Brown";
        skinCodeBean3.code = 2;
        skinCodeBeans.add(skinCodeBean3);
        ToufaCodeBean skinCodeBean4 = new ToufaCodeBean();
        skinCodeBean4.title = "深棕色";
        skinCodeBean4.title1 = "Dare Brown or Black";
        skinCodeBean4.code = 3;
        skinCodeBeans.add(skinCodeBean4);
        ToufaCodeBean skinCodeBean5 = new ToufaCodeBean();
        skinCodeBean5.title = "黑色";
        skinCodeBean5.title1 = "Black";
        skinCodeBean5.code = 4;
        skinCodeBeans.add(skinCodeBean5);
        Constant.toufaMap.put("健康+美白", skinCodeBeans);
    }

    private void initJiankang() {
        // Same five titles and codes as initMeibai in a separate list, stored under the other
        // toufaMap key.
        List<ToufaCodeBean> skinCodeBeans = new ArrayList<>();
        ToufaCodeBean skinCodeBean = new ToufaCodeBean();
        skinCodeBean.title = "浅金色或红色";
        skinCodeBean.title1 = "Light Brown or Red";
        skinCodeBean.code = 0;
        skinCodeBeans.add(skinCodeBean);
        ToufaCodeBean skinCodeBean2 = new ToufaCodeBean();
        skinCodeBean2.title = "金发";
        skinCodeBean2.title1 = "Blonde";
        skinCodeBean2.code = 1;
        skinCodeBeans.add(skinCodeBean2);
        ToufaCodeBean skinCodeBean3 = new ToufaCodeBean();
        skinCodeBean3.title = "深金色或浅棕色";
        skinCodeBean3.title1 = "Dark Blonde or Light Brown";
        skinCodeBean3.code = 2;
        skinCodeBeans.add(skinCodeBean3);
        ToufaCodeBean skinCodeBean4 = new ToufaCodeBean();
        skinCodeBean4.title = "深棕色";
        skinCodeBean4.title1 = "Dare Brown or Black";
        skinCodeBean4.code = 3;
        skinCodeBeans.add(skinCodeBean4);
        ToufaCodeBean skinCodeBean5 = new ToufaCodeBean();
        skinCodeBean5.title = "黑色";
        skinCodeBean5.title1 = "Black";
        skinCodeBean5.code = 4;
        skinCodeBeans.add(skinCodeBean5);
        Constant.toufaMap.put("健康", skinCodeBeans);
    }

    private void initDataList() {
        // Empty list that the default branch fills; the saved branch swaps it for the list Gson
        // builds.
        skinBeans = new ArrayList<>();
        // Holds the JSON written by the click handler; a missing value yields the empty default
        // and the five built-in swatches.
        String skinlist = (String) ShareUtils.getParam(getActivity(), "tflist", "");
        if (!TextUtils.isEmpty(skinlist)) {
            Gson gson = new Gson();
            skinBeans = gson.fromJson(skinlist, new TypeToken<List<SkinBean>>() {
            }.getType());
            // Restores Constant.toufa from the saved checked entry; no checked entry leaves it as
            // it was, and several checked entries leave the last one's title.
            for (int i = 0; i < skinBeans.size(); i++) {
                if (skinBeans.get(i).isCheck) {
                    Constant.toufa = skinBeans.get(i).title;
                }
            }
        } else {
            // Built-in swatches in fixed order with their images, none checked, so Constant.toufa
            // is not set until the user taps.
            SkinBean xiangyabai = new SkinBean();
            xiangyabai.title = "浅金色或红色";
            xiangyabai.title1 = "Light Brown or Red";
            xiangyabai.color = R.mipmap.qianjinse;
            skinBeans.add(xiangyabai);

            SkinBean mise = new SkinBean();
            mise.title = "金发";
            mise.title1 = "Blonde";
            mise.color = R.mipmap.jinfa;
            skinBeans.add(mise);

            SkinBean huangse = new SkinBean();
            huangse.title = "深金色或浅棕色";
            huangse.title1 = "Dark Blonde or Light Brown";
            huangse.color = R.mipmap.shenjinse;
            skinBeans.add(huangse);

            SkinBean zhongse = new SkinBean();
            zhongse.title = "深棕色";
            zhongse.title1 = "Dare Brown or Black";
            zhongse.color = R.mipmap.szs;
            skinBeans.add(zhongse);

            SkinBean shenzhong = new SkinBean();
            shenzhong.title = "黑色";
            shenzhong.title1 = "Black";
            shenzhong.color = R.mipmap.heise;
            skinBeans.add(shenzhong);
        }
        colorAdapter = new ColorAdapter(getActivity());
        gridView.setAdapter(colorAdapter);
        // The adapter first shows the field's list object itself; taps later give it copies.
        colorAdapter.setSkinBeans(skinBeans);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Makes new beans instead of editing skinBeans, so the startup list stays as
                // loaded and only the copies carry the new flags. A tap at position 4 checks only
                // the last swatch and sets Constant.toufa to its title.
                List<SkinBean> skinBeans1 = new ArrayList<>();
                for (int i = 0; i < skinBeans.size(); i++) {
                    SkinBean skinBean = new SkinBean();
                    skinBean.title = skinBeans.get(i).title;
                    skinBean.title1 = skinBeans.get(i).title1;
                    skinBean.color = skinBeans.get(i).color;
                    if (i == position) {
                        skinBean.isCheck = true;
                        Constant.toufa = skinBeans.get(i).title;
                    } else {
                        skinBean.isCheck = false;
                    }
                    skinBeans1.add(skinBean);
                }
                // Shows the copy, then saves that same copy under "tflist" so a later initDataList
                // restores this selection.
                colorAdapter.setSkinBeans(skinBeans1);
                Gson gson = new Gson();
                String skingson = gson.toJson(skinBeans1);
                ShareUtils.setParam(getActivity(), "tflist", skingson);
                // selectBeans needs at least four entries here. Entries 2 and 3 are flagged,
                // infoIndex becomes 3, and 3 is passed to the listener.
                Constant.selectBeans.get(3).isSelect = true;
                Constant.selectBeans.get(2).isSelect = true;
                Gson gson2 = new Gson();
                String skins = gson2.toJson(Constant.selectBeans);
                Constant.infoIndex = 3;
                itemClickLisener.onFragClick(3);
            }
        });
    }

    private void initView(View view) {
        gridView = view.findViewById(R.id.skin_grid);
    }
}
