/*
 * Shows PopUpBean rows, each with an icon loaded through ImageUtils and a title. Row taps are
 * reported by position to a statically held OnItemClickLisener. setBeanList replaces the contents
 * and redraws. The listener field is static and public, so the last value set serves every
 * instance, and it must be set before a row is tapped.
 */
package com.talbevel.android.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talbevel.android.R;
import com.talbevel.android.bean.home.PopUpBean;
import com.talbevel.android.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pop的适配器
 */
public class HomeRunAdapter extends RecyclerView.Adapter<HomeRunAdapter.MyViewHolder> {
    private Context context;
    private List<PopUpBean> beanList = new ArrayList<>();
    /**
     * Static and public: any code can replace it, and the value is shared by all instances.
     */
    public static OnItemClickLisener itemClickLisener;

    public static void setItemClickLisener(OnItemClickLisener itemClickLisener) {
        HomeRunAdapter.itemClickLisener = itemClickLisener;
    }


    public HomeRunAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the root layout_* attributes of the item XML are not applied inside
        // the RecyclerView.
        View view = LinearLayout.inflate(context, R.layout.pop_item_run, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ImageUtils.loadImageNormal(context, beanList.get(position).icon, holder.popIcon);
        holder.popText.setText(beanList.get(position).title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured when this row was bound. setBeanList rebinds
                // every row, so it stays current across full list replacements.
                itemClickLisener.onPopClick(position);

            }
        });

    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public void setBeanList(List<PopUpBean> beanList) {
        // Refills the adapter's own list in place rather than adopting the caller's list.
        this.beanList.clear();
        this.beanList.addAll(beanList);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView popIcon;
        TextView popText;

        public MyViewHolder(View itemView) {
            super(itemView);
            popIcon = itemView.findViewById(R.id.pop_icon);
            popText = itemView.findViewById(R.id.pop_text);

        }
    }

    /**
     * Tap callback. The position indexes the bean list the adapter last received through
     * setBeanList.
     */
    public interface OnItemClickLisener {
        void onPopClick(int position);

    }
}
