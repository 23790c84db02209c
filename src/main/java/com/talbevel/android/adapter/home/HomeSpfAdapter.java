/*
 * Shows SpfBean titles as selectable chips. A bean with isCheck set gets the bg_f65 background and
 * colorF65 text, and any other bean gets bg_white and colorWhite. Taps are only reported by
 * position to a static OnItemClickLisener, and the adapter never changes isCheck itself. The
 * listener therefore has to update the beans and call setBeanList for a new selection to show.
 */
package com.talbevel.android.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbevel.android.R;
import com.talbevel.android.bean.home.SpfBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Spf的适配器
 */
public class HomeSpfAdapter extends RecyclerView.Adapter<HomeSpfAdapter.MyViewHolder> {
    private Context context;
    private List<SpfBean> beanList = new ArrayList<>();
    /**
     * Static and public, so the last value set serves every instance. It must be set before any
     * chip is tapped.
     */
    public static OnItemClickLisener itemClickLisener;

    public static void setItemClickLisener(OnItemClickLisener itemClickLisener) {
        HomeSpfAdapter.itemClickLisener = itemClickLisener;
    }

    public HomeSpfAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LinearLayout.inflate(context, R.layout.home_item_spf, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (beanList.get(position).isCheck){
            // Both branches set the background and the text color, so a recycled chip never
            // carries another row's look.
            holder.title.setBackgroundResource(R.drawable.bg_f65);
            holder.title.setTextColor(context.getResources().getColor(R.color.colorF65));
        }else {
            holder.title.setBackgroundResource(R.drawable.bg_white);
            holder.title.setTextColor(context.getResources().getColor(R.color.colorWhite));
        }
        holder.title.setText(beanList.get(position).spfTitle);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured at bind time. setBeanList rebinds all rows, which
                // keeps that position current after a refill.
                itemClickLisener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public void setBeanList(List<SpfBean> beanList) {
        // Copies the bean references into the owned list. The isCheck flags live on the caller's
        // bean objects.
        this.beanList.clear();
        this.beanList.addAll(beanList);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.spf_title);
        }
    }

    /**
     * Receives the tapped chip's position in the list last passed to setBeanList.
     */
    public interface OnItemClickLisener {
        void onClick(int position);
    }
}
