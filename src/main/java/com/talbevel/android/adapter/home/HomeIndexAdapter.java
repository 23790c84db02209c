/*
 * Feeds a RecyclerView a title list that scrolls as if endless. The item count is
 * Integer.MAX_VALUE, and each adapter position maps back into the data by modulo. The saved
 * "setManage" setting chooses the English or the default title.
 */
package com.talbevel.android.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbevel.android.R;
import com.talbevel.android.bean.home.IndexBean;
import com.talbevel.android.utils.ShareUtilss;

import java.util.List;

/**
 * 循环显示的标题列表
 */
public class HomeIndexAdapter extends RecyclerView.Adapter<HomeIndexAdapter.MyViewHolder> {
    private Context context;
    private List<IndexBean.DataBean> data;

    public HomeIndexAdapter(Context context, List<IndexBean.DataBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_item_index, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Modulo wraps any position into the list: with 3 items, position 7 shows item 7 % 3 = 1.
        // The list must not be empty, since a size of 0 makes the modulo throw
        // ArithmeticException.
        IndexBean.DataBean dataBean = data.get(position % data.size());

        // 3 selects title_en and 1 selects title. Any other value sets no text, so a recycled row
        // keeps its previous title.
        int setN = (int) ShareUtilss.getParam(context,"setManage",1);
        if (setN == 3){
            holder.textTitle.setText(dataBean.title_en);
        } else if (setN == 1){
            holder.textTitle.setText(dataBean.title);
        }

    }

    //无限循环
    @Override
    public int getItemCount() {
        // The largest int lets scrolling practically never reach an end. Positions only mean
        // something after the modulo in onBindViewHolder.
        return Integer.MAX_VALUE;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;

        public MyViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.item_title);
        }
    }
}
