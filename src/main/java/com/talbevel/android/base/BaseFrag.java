/*
 * Fragment base that switches the activity's resource locale each time a view is created. It reads
 * the saved setManage preference: 1 selects Chinese, 3 selects English, and any other value leaves
 * the current locale unchanged. It then hands off to Fragment's default view creation.
 */
package com.talbevel.android.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talbevel.android.utils.ShareUtilss;

import java.util.Locale;

public class BaseFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int setmanage = (int) ShareUtilss.getParam(getActivity(), "setManage", 1);
        //获取resources
        Configuration configuration = getActivity().getResources().getConfiguration();
        Resources resources = getActivity().getResources();
        //更新语言环境
        if (setmanage == 1) {
            //中文
            configuration.locale = Locale.CHINESE;
        } else if (setmanage == 3) {
            //英文
            configuration.locale = Locale.ENGLISH;
        }
        //更新应用配置
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());



        // The base Fragment inflates only a layout id passed to its constructor and otherwise
        // returns null, so subclasses normally override this; the locale change above stays on the
        // shared Resources either way.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
