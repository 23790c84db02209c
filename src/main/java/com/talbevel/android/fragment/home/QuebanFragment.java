/*
 * Shows a grid of five image choices, remembers which one the user picked, and publishes that pick
 * through static state in Constant. onCreateView binds the grid first. Then initDataList restores
 * the list saved in ShareUtils under "quelist", or builds defaults if nothing is saved. Finally
 * initJiankang and initMeibai store two code lists in Constant.queMap. A tap rebuilds the list
 * with only the tapped entry checked, stores its title in Constant.que, saves the list back as
 * JSON, flags entries in Constant.selectBeans and passes an index to the static listener, which
 * must be registered through setItemClickLisener beforehand.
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
import com.talbevel.android.bean.home.QueCodeBean;
import com.talbevel.android.bean.home.SkinBean;
import com.talbevel.android.inter.OnItemClickLisener;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class QuebanFragment extends BaseFrag {
    private GridView gridView;
    private ColorAdapter colorAdapter;
    private List<SkinBean> skinBeans;
    /**
     * Static, so every instance shares it and the last value passed to setItemClickLisener wins;
     * it stays null until set, and a tap while it is null throws NullPointerException at the
     * onFragClick call.
     */
    public static OnItemClickLisener itemClickLisener;

    public static void setItemClickLisener(OnItemClickLisener itemClickLisener) {
        QuebanFragment.itemClickLisener = itemClickLisener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView has to run before initDataList, because initDataList sets the adapter and click
        // listener on gridView; the two code-list builders run after it and do not touch the view.
        View view = inflater.inflate(R.layout.frag_color, null);
        initView(view);
        initDataList();
        initJiankang();
        initMeibai();
        return view;
    }

    private void initMeibai() {
        // Builds five None-to-Many entries with codes 0 to 4 in the same order and with the same
        // titles as the default grid, so a code equals the default grid position of its title; for
        // example "Moderate" gets code 2 and sits third in the grid. put replaces any list stored
        // by an earlier onCreateView.
        List<QueCodeBean> skinCodeBeans = new ArrayList<>();
        QueCodeBean skinCodeBean = new QueCodeBean();
        skinCodeBean.title = "没有";
        skinCodeBean.title1 = "None";
        skinCodeBean.code = 0;
        skinCodeBeans.add(skinCodeBean);
        QueCodeBean skinCodeBean2 = new QueCodeBean();
        skinCodeBean2.title = "很少";
        skinCodeBean2.title1 = "Few";
        skinCodeBean2.code = 1;
        skinCodeBeans.add(skinCodeBean2);
        QueCodeBean skinCodeBean3 = new QueCodeBean();
        skinCodeBean3.title = "几个";
        skinCodeBean3.title1 = "Moderate";
        skinCodeBean3.code = 2;
        skinCodeBeans.add(skinCodeBean3);
        QueCodeBean skinCodeBean4 = new QueCodeBean();
        skinCodeBean4.title = "多个";
        skinCodeBean4.title1 = "Multiple";
        skinCodeBean4.code = 3;
        skinCodeBeans.add(skinCodeBean4);
        QueCodeBean skinCodeBean5 = new QueCodeBean();
        skinCodeBean5.title = "许多";
        skinCodeBean5.title1 = "Many";
        skinCodeBean5.code = 4;
        skinCodeBeans.add(skinCodeBean5);
        Constant.queMap.put("健康+美白", skinCodeBeans);
    }

    private void initJiankang() {
        // Same titles and codes as initMeibai, built as a separate list object; only the queMap
        // key differs.
        List<QueCodeBean> skinCodeBeans = new ArrayList<>();
        QueCodeBean skinCodeBean = new QueCodeBean();
        skinCodeBean.title = "没有";
        skinCodeBean.title1 = "None";
        skinCodeBean.code = 0;
        skinCodeBeans.add(skinCodeBean);
        QueCodeBean skinCodeBean2 = new QueCodeBean();
        skinCodeBean2.title = "很少";
        skinCodeBean2.title1 = "Few";
        skinCodeBean2.code = 1;
        skinCodeBeans.add(skinCodeBean2);
        QueCodeBean skinCodeBean3 = new QueCodeBean();
        skinCodeBean3.title = "几个";
        skinCodeBean3.title1 = "Moderate";
        skinCodeBean3.code = 2;
        skinCodeBeans.add(skinCodeBean3);
        QueCodeBean skinCodeBean4 = new QueCodeBean();
        skinCodeBean4.title = "多个";
        skinCodeBean4.title1 = "Multiple";
        skinCodeBean4.code = 3;
        skinCodeBeans.add(skinCodeBean4);
        QueCodeBean skinCodeBean5 = new QueCodeBean();
        skinCodeBean5.title = "许多";
        skinCodeBean5.title1 = "Many";
        skinCodeBean5.code = 4;
        skinCodeBeans.add(skinCodeBean5);
        Constant.queMap.put("健康", skinCodeBeans);
    }

    private void initDataList() {
        // Starts as an empty list so the default branch can append to it; the saved-data branch
        // replaces it with the list Gson returns.
        skinBeans = new ArrayList<>();
        // Reads the JSON that the click handler saves under "quelist"; a missing value falls back
        // to the empty-string default and sends control to the default branch.
        String skinlist = (String) ShareUtils.getParam(getActivity(), "quelist", "");
        if (!TextUtils.isEmpty(skinlist)) {
            Gson gson = new Gson();
            skinBeans = gson.fromJson(skinlist, new TypeToken<List<SkinBean>>() {
            }.getType());
            // Restores Constant.que from the entry saved as checked; if no entry is checked the
            // value is left unchanged, and if several were checked the last one wins.
            for (int i = 0; i < skinBeans.size(); i++) {
                if (skinBeans.get(i).isCheck) {
                    Constant.que = skinBeans.get(i).title;
                }
            }
        } else {
            // First run: five entries in fixed order with their images and none checked, so
            // Constant.que is not set until the first tap.
            SkinBean que = new SkinBean();
            que.title = "没有";
            que.title1 = "None";
            que.color = R.mipmap.meiyou;
            skinBeans.add(que);

            SkinBean que2 = new SkinBean();
            que2.title = "很少";
            que2.title1 = "Few";
            que2.color = R.mipmap.henshao;
            skinBeans.add(que2);

            SkinBean que3 = new SkinBean();
            que3.title = "几个";
            que3.title1 = "Moderate";
            que3.color = R.mipmap.jige;
            skinBeans.add(que3);

            SkinBean que4 = new SkinBean();
            que4.title = "多个";
            que4.title1 = "Multiple";
            que4.color = R.mipmap.duoge;
            skinBeans.add(que4);

            SkinBean que5 = new SkinBean();
            que5.title = "许多";
            que5.title1 = "Many";
            que5.color = R.mipmap.xuduo;
            skinBeans.add(que5);
        }
        colorAdapter = new ColorAdapter(getActivity());
        gridView.setAdapter(colorAdapter);
        // The adapter first gets the same list object that the field holds; each tap later passes
        // it a fresh copy instead.
        colorAdapter.setSkinBeans(skinBeans);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a new list instead of editing skinBeans, which keeps the list loaded at
                // startup; only the copies' isCheck flags follow the tap. For a tap at position 2,
                // entries 0, 1, 3 and 4 get false, entry 2 gets true, and Constant.que becomes the
                // third title.
                List<SkinBean> skinBeans1 = new ArrayList<>();
                for (int i = 0; i < skinBeans.size(); i++) {
                    SkinBean skinBean = new SkinBean();
                    skinBean.title = skinBeans.get(i).title;
                    skinBean.title1 = skinBeans.get(i).title1;
                    skinBean.color = skinBeans.get(i).color;
                    if (i == position) {
                        skinBean.isCheck = true;
                        Constant.que = skinBeans.get(i).title;
                    } else {
                        skinBean.isCheck = false;
                    }
                    skinBeans1.add(skinBean);
                }
                // Refreshes the grid with the copy, then saves the same copy under "quelist" so
                // the next initDataList restores the checked entry.
                colorAdapter.setSkinBeans(skinBeans1);
                Gson gson = new Gson();
                String skingson = gson.toJson(skinBeans1);
                ShareUtils.setParam(getActivity(), "quelist", skingson);
                // selectBeans needs at least six entries here. Entries 4 and 5 are flagged,
                // infoIndex becomes 5, and 5 is passed to the listener.
                Constant.selectBeans.get(5).isSelect = true;
                Constant.selectBeans.get(4).isSelect = true;
                Gson gson2 = new Gson();
                String skins = gson2.toJson(Constant.selectBeans);
                Constant.infoIndex = 5;
                itemClickLisener.onFragClick(5);
            }
        });
    }

    private void initView(View view) {
        gridView = view.findViewById(R.id.skin_grid);
    }
}
