/*
 * Lets the user pick one of five color swatches in a grid, keeps the pick across launches, and
 * exposes it through static fields in Constant. onCreateView looks up the grid, then initDataList
 * loads the saved list from ShareUtils key "skinlist", or builds five defaults, and attaches the
 * adapter and click handler. After that, initJiankang and initMeibai each put a five-entry
 * SkinCodeBean list into Constant.skinMap. On a tap, the handler copies the list with only the
 * tapped entry checked, sets Constant.skin, persists the copy as JSON, marks entries in
 * Constant.selectBeans and forwards an index to the listener set through setItemClickLisener.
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
import com.talbevel.android.bean.home.SkinCodeBean;
import com.talbevel.android.inter.OnItemClickLisener;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class SkinFragment extends BaseFrag {
    private GridView gridView;
    private ColorAdapter colorAdapter;
    private List<SkinBean> skinBeans;
    /**
     * One static slot shared by all instances; setItemClickLisener overwrites it. It must be set
     * before the first tap, because the handler calls it without a null check.
     */
    public static OnItemClickLisener itemClickLisener;

    public static void setItemClickLisener(OnItemClickLisener itemClickLisener) {
        SkinFragment.itemClickLisener = itemClickLisener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: gridView is looked up before initDataList uses it, and the map
        // builders need no view, so they can come last.
        View view = inflater.inflate(R.layout.frag_color, null);
        initView(view);
        initDataList();
        initJiankang();
        initMeibai();
        return view;
    }

    private void initMeibai() {
        // Codes 0 to 4 follow the order of the default grid, and each title matches the grid entry
        // at the same position, so "Light Brown or Olive" has code 3 and is the fourth grid entry.
        // Each onCreateView replaces the list under this key with a new one.
        List<SkinCodeBean> skinCodeBeans = new ArrayList<>();
        SkinCodeBean skinCodeBean = new SkinCodeBean();
        skinCodeBean.title = "象牙白";
        skinCodeBean.title1 = "Ivory White";
        skinCodeBean.code = 0;
        skinCodeBeans.add(skinCodeBean);

        SkinCodeBean skinCodeBean2 = new SkinCodeBean();
        skinCodeBean2.title = "米色";
        skinCodeBean2.title1 = "Pale or Fair";
        skinCodeBean2.code = 1;
        skinCodeBeans.add(skinCodeBean2);

        SkinCodeBean skinCodeBean3 = new SkinCodeBean();
        skinCodeBean3.title = "黄色";
        skinCodeBean3.title1 = "Fair to Beige with Golden Undertones";
        skinCodeBean3.code = 2;
        skinCodeBeans.add(skinCodeBean3);

        SkinCodeBean skinCodeBean4 = new SkinCodeBean();
        skinCodeBean4.title = "棕色";
        skinCodeBean4.title1 = "Light Brown or Olive";
        skinCodeBean4.code = 3;
        skinCodeBeans.add(skinCodeBean4);

        SkinCodeBean skinCodeBean5 = new SkinCodeBean();
        skinCodeBean5.title = "深棕色";
        skinCodeBean5.title1 = "Dare Brown or Black";
        skinCodeBean5.code = 4;
        skinCodeBeans.add(skinCodeBean5);
        Constant.skinMap.put("健康+美白", skinCodeBeans);
    }

    private void initJiankang() {
        // Identical titles and codes to initMeibai, stored as a separate list under the other
        // skinMap key.
        List<SkinCodeBean> skinCodeBeans = new ArrayList<>();
        SkinCodeBean skinCodeBean = new SkinCodeBean();
        skinCodeBean.title = "象牙白";
        skinCodeBean.title1 = "Ivory White";
        skinCodeBean.code = 0;
        skinCodeBeans.add(skinCodeBean);

        SkinCodeBean skinCodeBean2 = new SkinCodeBean();
        skinCodeBean2.title = "米色";
        skinCodeBean2.title1 = "Pale or Fair";
        skinCodeBean2.code = 1;
        skinCodeBeans.add(skinCodeBean2);

        SkinCodeBean skinCodeBean3 = new SkinCodeBean();
        skinCodeBean3.title = "黄色";
        skinCodeBean3.title1 = "Fair to Beige with Golden Undertones";
        skinCodeBean3.code = 2;
        skinCodeBeans.add(skinCodeBean3);

        SkinCodeBean skinCodeBean4 = new SkinCodeBean();
        skinCodeBean4.title = "棕色";
        skinCodeBean4.title1 = "Light Brown or Olive";
        skinCodeBean4.code = 3;
        skinCodeBeans.add(skinCodeBean4);

        SkinCodeBean skinCodeBean5 = new SkinCodeBean();
        skinCodeBean5.title = "深棕色";
        skinCodeBean5.title1 = "Dare Brown or Black";
        skinCodeBean5.code = 4;
        skinCodeBeans.add(skinCodeBean5);
        Constant.skinMap.put("健康", skinCodeBeans);
    }

    private void initDataList() {
        // Empty list for the default branch to fill; the saved branch discards it for the
        // deserialized list.
        skinBeans = new ArrayList<>();
        // Key written by the click handler below; the empty-string default covers a first run with
        // nothing saved.
        String skinlist = (String) ShareUtils.getParam(getActivity(), "skinlist", "");
        if (!TextUtils.isEmpty(skinlist)) {
            Gson gson = new Gson();
            skinBeans = gson.fromJson(skinlist, new TypeToken<List<SkinBean>>() {
            }.getType());
            // Sets Constant.skin to the title of the checked entry; with no checked entry it keeps
            // its previous value, and with several checked the last one in the list wins.
            for (int i = 0; i < skinBeans.size(); i++) {
                if (skinBeans.get(i).isCheck) {
                    Constant.skin = skinBeans.get(i).title;
                }
            }
        } else {
            // Default entries in fixed order with swatch images; isCheck is not set, so none
            // starts selected and Constant.skin stays untouched until a tap.
            SkinBean xiangyabai = new SkinBean();
            xiangyabai.title = "象牙白";
            xiangyabai.title1 = "Ivory White";
            xiangyabai.color = R.mipmap.xiangyabai;
            skinBeans.add(xiangyabai);

            SkinBean mise = new SkinBean();
            mise.title = "米色";
            mise.title1 = "Pale or Fair";
            mise.color = R.mipmap.mise;
            skinBeans.add(mise);

            SkinBean huangse = new SkinBean();
            huangse.title = "黄色";
            huangse.title1 = "Fair to Beige with Golden Undertones";
            huangse.color = R.mipmap.huangse;
            skinBeans.add(huangse);

            SkinBean zhongse = new SkinBean();
            zhongse.title = "棕色";
            zhongse.title1 = "Light Brown or Olive";
            zhongse.color = R.mipmap.zhongse;
            skinBeans.add(zhongse);

            SkinBean shenzhong = new SkinBean();
            shenzhong.title = "深棕色";
            shenzhong.title1 = "Dare Brown or Black";
            shenzhong.color = R.mipmap.shenzong;
            skinBeans.add(shenzhong);
        }
        colorAdapter = new ColorAdapter(getActivity());
        gridView.setAdapter(colorAdapter);
        // The adapter starts with the field's own list object; every tap later replaces it with a
        // new copy.
        colorAdapter.setSkinBeans(skinBeans);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies title, title1 and color from the startup list into new beans, so
                // skinBeans itself never changes. Only the bean at the tapped position is checked,
                // for example a tap at position 0 checks only the first entry and sets
                // Constant.skin to its title.
                List<SkinBean> skinBeans1 = new ArrayList<>();
                for (int i = 0; i < skinBeans.size(); i++) {
                    SkinBean skinBean = new SkinBean();
                    skinBean.title = skinBeans.get(i).title;
                    skinBean.title1 = skinBeans.get(i).title1;
                    skinBean.color = skinBeans.get(i).color;
                    if (i == position) {
                        skinBean.isCheck = true;
                        Constant.skin = skinBeans.get(i).title;
                    } else {
                        skinBean.isCheck = false;
                    }
                    skinBeans1.add(skinBean);
                }
                // The same copy drives the grid and is saved under "skinlist", so a later
                // initDataList sees exactly what is shown now.
                colorAdapter.setSkinBeans(skinBeans1);
                Gson gson = new Gson();
                String skingson = gson.toJson(skinBeans1);
                ShareUtils.setParam(getActivity(), "skinlist", skingson);
                // selectBeans needs at least three entries here. Entries 1 and 2 are flagged,
                // infoIndex becomes 2, and 2 is passed to the listener.
                Constant.selectBeans.get(2).isSelect = true;
                Constant.selectBeans.get(1).isSelect = true;
                Gson gson2 = new Gson();
                String skins = gson2.toJson(Constant.selectBeans);
                Constant.infoIndex = 2;
                itemClickLisener.onFragClick(2);
            }
        });
    }

    private void initView(View view) {
        gridView = view.findViewById(R.id.skin_grid);
    }
}
