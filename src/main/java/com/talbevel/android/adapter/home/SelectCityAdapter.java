/*
 * Lists city search results. FindUtil.findSearch highlights the search key in blue within each
 * city name, and a tap passes that row's data bean to a static OnItemClickListener. The saved
 * "setManage" setting decides the shown name: 1 uses name and 3 uses name_en. The data list and
 * key string are set only in the constructor.
 */
package com.talbevel.android.adapter.home;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbevel.android.R;
import com.talbevel.android.bean.home.SelectCityBean;
import com.talbevel.android.utils.FindUtil;
import com.talbevel.android.utils.ShareUtilss;

import java.util.List;

/**
 * 选择城市列表适配器
 */

public class SelectCityAdapter extends RecyclerView.Adapter<SelectCityAdapter.MyViewHolder> {
    private Context context;
    /**
     * Kept by reference, not copied. getItemCount reads this same list, so the caller must notify
     * the adapter after changing it.
     */
    private List<SelectCityBean.DataBean> data;
    private String keyString;
    /**
     * Static and public, so one listener serves all instances. It must be set before a row is
     * tapped.
     */
    public static OnItemClickListener itemClickListener;

    public static void setClickListener(OnItemClickListener itemClickListener) {
        SelectCityAdapter.itemClickListener = itemClickListener;
    }


    public SelectCityAdapter(Context context, List<SelectCityBean.DataBean> data, String keyString) {
        this.context = context;
        this.data = data;
        this.keyString = keyString;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_text, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectCityAdapter.MyViewHolder holder, int position) {
        int setN = (int) ShareUtilss.getParam(context, "setManage", 1);
        // The value defaults to 1 when unset. Any value other than 1 or 3 sets no text, so a
        // recycled row keeps its old name.
        if (setN == 1) {
            holder.cityName.setText(FindUtil.findSearch(Color.BLUE, data.get(position).name, keyString));
        }else if (setN == 3){
            holder.cityName.setText(FindUtil.findSearch(Color.BLUE, data.get(position).name_en, keyString));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the bean at the position captured when this row was bound.
                itemClickListener.getIndex(data.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cityName;

        public MyViewHolder(View itemView) {
            super(itemView);

            cityName = itemView.findViewById(R.id.city_name);
        }
    }

    /**
     * Receives the whole tapped data bean, not just its index.
     */
    public interface OnItemClickListener {

        void getIndex(SelectCityBean.DataBean data);
    }

}
