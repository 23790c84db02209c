/*
 * Shows ProtectBean icons in a RecyclerView and loads each bean's icon value into its row through
 * ImageUtils.loadImageNormal. setBeanList refills the adapter's own list and redraws every row.
 */
package com.talbevel.android.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talbevel.android.R;
import com.talbevel.android.bean.home.ProtectBean;
import com.talbevel.android.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 保护
 */
public class HomeProtectAdapter extends RecyclerView.Adapter<HomeProtectAdapter.MyViewHolder> {
    private Context context;
    private List<ProtectBean> beanList = new ArrayList<>();

    public HomeProtectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_* attributes on the item's root element are
        // not applied as RecyclerView layout params.
        View view = LinearLayout.inflate(context,R.layout.home_item_protect,null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The bean's icon value goes to ImageUtils unchanged. The adapter does no check of its
        // own.
        ImageUtils.loadImageNormal(context,beanList.get(position).icon,holder.icon);
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public void setBeanList(List<ProtectBean> beanList) {
        // Clears and refills the owned list in place, so later structural changes to the caller's
        // list do not affect the adapter.
        this.beanList.clear();
        this.beanList.addAll(beanList);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.protectIcon);
        }
    }
}
