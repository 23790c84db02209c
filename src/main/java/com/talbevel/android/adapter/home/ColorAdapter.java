/*
 * Shows SkinBean rows in a BaseAdapter list, each with a color image, a title and a checked or
 * unchecked marker. setSkinBeans copies the given beans into the adapter's own list and redraws.
 * getView reuses row views through a holder kept in the view tag. It reads the saved "setManage"
 * value through ShareUtilss on every bind to choose which title field to show.
 */
package com.talbevel.android.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevel.android.R;
import com.talbevel.android.bean.home.SkinBean;
import com.talbevel.android.utils.ShareUtilss;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤的适配器
 */
public class ColorAdapter extends BaseAdapter {
    private Context context;
    /**
     * The adapter owns this list. setSkinBeans refills it in place, so later structural changes to
     * the caller's list do not reach the adapter.
     */
    private List<SkinBean> skinBeans = new ArrayList<>();

    public ColorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return skinBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return skinBeans.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyViewHolder myViewHolder = null;
        // A new row inflates the layout once and caches its four child views in the tag. A
        // recycled row reads them back, so the tag of any row view passed in must hold a
        // MyViewHolder.
        if (view == null) {
            myViewHolder = new MyViewHolder();
            view = LinearLayout.inflate(context, R.layout.info_item_skin, null);
            myViewHolder.color = view.findViewById(R.id.skin_color);
            myViewHolder.layout = view.findViewById(R.id.skin_layout);
            myViewHolder.type = view.findViewById(R.id.skin_type);
            myViewHolder.title = view.findViewById(R.id.skin_title);
            view.setTag(myViewHolder);
        } else {
            myViewHolder = (MyViewHolder) view.getTag();
        }

        // The value defaults to 1 when unset. Only 1 and 3 set a title, so any other value leaves
        // the text the recycled row last showed.
        int setManage = (int) ShareUtilss.getParam(context, "setManage", 1);
        if (setManage == 1) {
            myViewHolder.title.setText(skinBeans.get(i).title);

        } else if (setManage == 3) {
            myViewHolder.title.setText(skinBeans.get(i).title1);

        }

        myViewHolder.color.setImageResource(skinBeans.get(i).color);
        // Each branch sets both the marker image and the background, so a recycled row never keeps
        // another row's check state.
        if (skinBeans.get(i).isCheck) {
            myViewHolder.type.setImageResource(R.drawable.xuanze);
            myViewHolder.layout.setBackgroundResource(R.drawable.bg_small_f65);
        } else {
            myViewHolder.type.setImageResource(R.drawable.grayyuan);
            myViewHolder.layout.setBackgroundResource(R.drawable.bg_small_eee);
        }

        return view;
    }

    public void setSkinBeans(List<SkinBean> skinBeans) {
        this.skinBeans.clear();
        this.skinBeans.addAll(skinBeans);
        notifyDataSetChanged();
    }

    class MyViewHolder {
        ImageView color;
        RelativeLayout layout;
        ImageView type;
        TextView title;
    }
}
