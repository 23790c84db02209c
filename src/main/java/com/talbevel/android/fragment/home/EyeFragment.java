/*
 * Shows a grid of five eye-colour choices and keeps the chosen one across launches. The list is
 * restored from the JSON under "eyelist" in ShareUtils with its check flags, or else built from
 * built-in defaults. A tap rebuilds the list with only the tapped entry checked, saves it, sets
 * Constant.eye to that title, marks selectBeans entries 3 and 4, sets infoIndex to 4 and calls the
 * static listener with 4. onCreateView also fills Constant.eyeMap under two keys with the same
 * five titles coded 0 to 4 in grid order. initView must run before initDataList, which uses the
 * grid.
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
import com.talbevel.android.bean.home.EyeCodeBean;
import com.talbevel.android.bean.home.SkinBean;
import com.talbevel.android.inter.OnItemClickLisener;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EyeFragment extends BaseFrag {
    private List<SkinBean> skinBeans;
    private ColorAdapter colorAdapter;
    private GridView gridView;
    /**
     * Static and shared by every instance; it must be set before a grid item is tapped, which
     * calls it with 4.
     */
    public static OnItemClickLisener itemClickLisener;

    public static void setItemClickLisener(OnItemClickLisener itemClickLisener) {
        EyeFragment.itemClickLisener = itemClickLisener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_color, null);
        initView(view);
        initDataList();
        initJiankang();
        initMeibai();
        return view;

    }

    /**
     * Stores five entries under "健康+美白", with codes 0 to 4 matching the grid order of the default
     * titles; the list is identical to the one initJiankang stores under "健康".
     */
    private void initMeibai() {
        List<EyeCodeBean> list = new ArrayList<>();
        EyeCodeBean eye1 = new EyeCodeBean();
        eye1.title = "浅蓝色、浅绿色或浅灰色";
        eye1.title1 = "Light Blue, Light Green, or Light Grey";
        eye1.code = 0;
        list.add(eye1);
        EyeCodeBean eye2 = new EyeCodeBean();
        eye2.title = "蓝色、灰色或绿色";
        eye2.title1 = "Blue, Grey, or Green";
        eye2.code = 1;
        list.add(eye2);
        EyeCodeBean eye3 = new EyeCodeBean();
        eye3.title = "淡褐色或浅棕色";
        eye3.title1 = "Hazel or Light Brown";
        eye3.code = 2;
        list.add(eye3);
        EyeCodeBean eye4 = new EyeCodeBean();
        eye4.title = "深棕色";
        eye4.title1 = "Dare Brown or Black";
        eye4.code = 3;
        list.add(eye4);
        EyeCodeBean eye5 = new EyeCodeBean();
        eye5.title = "棕黑色";
        eye5.title1 = "Brownish Black";
        eye5.code = 4;
        list.add(eye5);
        Constant.eyeMap.put("健康+美白", list);
    }

    /**
     * Stores the same five title and code entries under "健康".
     */
    private void initJiankang() {
        List<EyeCodeBean> list = new ArrayList<>();
        EyeCodeBean eye1 = new EyeCodeBean();
        eye1.title = "浅蓝色、浅绿色或浅灰色";
        eye1.title1 = "Light Blue, Light Green, or Light Grey";
        eye1.code = 0;
        list.add(eye1);
        EyeCodeBean eye2 = new EyeCodeBean();
        eye2.title = "蓝色、灰色或绿色";
        eye2.title1 = "Blue, Grey, or Green";
        eye2.code = 1;
        list.add(eye2);
        EyeCodeBean eye3 = new EyeCodeBean();
        eye3.title = "淡褐色或浅棕色";
        eye3.title1 = "Hazel or Light Brown";
        eye3.code = 2;
        list.add(eye3);
        EyeCodeBean eye4 = new EyeCodeBean();
        eye4.title = "深棕色";
        eye4.title1 = "Dare Brown or Black";
        eye4.code = 3;
        list.add(eye4);
        EyeCodeBean eye5 = new EyeCodeBean();
        eye5.title = "棕黑色";
        eye5.title1 = "Brownish Black";
        eye5.code = 4;
        list.add(eye5);
        Constant.eyeMap.put("健康", list);
    }

    private void initDataList() {
        skinBeans = new ArrayList<>();
        // On a saved list, Constant.eye becomes the title of the last entry with isCheck set; if
        // none is checked, Constant.eye keeps its earlier value.
        String string = (String) ShareUtils.getParam(getActivity(), "eyelist", "");
        if (!TextUtils.isEmpty(string)) {
            Type type = new TypeToken<List<SkinBean>>() {
            }.getType();
            skinBeans = new Gson().fromJson(string, type);
            for (int i = 0; i < skinBeans.size(); i++) {
                if (skinBeans.get(i).isCheck) {
                    Constant.eye = skinBeans.get(i).title;
                }
            }
        } else {
            // The defaults never set isCheck, so no entry starts as chosen and Constant.eye is not
            // touched on this path.
            SkinBean skinBean = new SkinBean();
            skinBean.title = "浅蓝色、浅绿色或浅灰色";
            skinBean.title1 = "Light Blue, Light Green, or Light Grey";
            skinBean.color = R.mipmap.qianlanse;
            skinBeans.add(skinBean);
            SkinBean skinBean1 = new SkinBean();
            skinBean1.title = "蓝色、灰色或绿色";
            skinBean1.title1 = "Blue, Grey, or Green";
            skinBean1.color = R.mipmap.lhuise;
            skinBeans.add(skinBean1);
            SkinBean skinBean2 = new SkinBean();
            skinBean2.title = "淡褐色或浅棕色";
            skinBean2.title1 = "Hazel or Light Brown";
            skinBean2.color = R.mipmap.danhese;
            skinBeans.add(skinBean2);
            SkinBean skinBean3 = new SkinBean();
            skinBean3.title = "深棕色";
            skinBean3.title1 = "Dare Brown or Black";
            skinBean3.color = R.mipmap.shenzs;
            skinBeans.add(skinBean3);
            SkinBean skinBean4 = new SkinBean();
            skinBean4.title = "棕黑色";
            skinBean4.title1 = "Brownish Black";
            skinBean4.color = R.mipmap.zheise;
            skinBeans.add(skinBean4);
        }
        // The adapter is attached to the grid before it is given the list.
        colorAdapter = new ColorAdapter(getActivity());
        gridView.setAdapter(colorAdapter);
        colorAdapter.setSkinBeans(skinBeans);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds fresh copies of all five entries rather than changing skinBeans, taking
                // title, title1 and color from each and checking only the tapped position. For
                // example, tapping position 2 checks the third entry and sets Constant.eye to
                // "淡褐色或浅棕色". skinBeans keeps its old flags, but later taps read only its titles,
                // title1 and colors, so the checked entry always follows the tapped position.
                List<SkinBean> adList = new ArrayList<>();
                for (int i = 0; i < skinBeans.size(); i++) {
                    SkinBean bean = new SkinBean();
                    bean.title = skinBeans.get(i).title;
                    bean.title1 = skinBeans.get(i).title1;
                    bean.color = skinBeans.get(i).color;
                    if (i == position) {
                        bean.isCheck = true;
                        Constant.eye = skinBeans.get(i).title;
                    } else {
                        bean.isCheck = false;
                    }
                    adList.add(bean);
                }
                colorAdapter.setSkinBeans(adList);
                String s = new Gson().toJson(adList);
                // Saving the rebuilt list lets initDataList restore this choice and Constant.eye
                // on the next creation.
                ShareUtils.setParam(getActivity(), "eyelist", s);
                //设置选中
                Constant.selectBeans.get(4).isSelect=true;
                Constant.selectBeans.get(3).isSelect=true;
                new Gson().toJson(Constant.selectBeans);
                Constant.infoIndex = 4;
                itemClickLisener.onFragClick(4);
            }
        });
    }

    private void initView(View view) {
        gridView = view.findViewById(R.id.skin_grid);
    }
}
