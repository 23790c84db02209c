/*
 * Lists HistoryBean entries in a RecyclerView and marks the row whose position is saved under the
 * "history" key as in use. Tapping a row's make view finds every SpfPaBean whose name equals the
 * row title. For each match it passes the title, an icon resource, the msg flag and that bean's
 * aDouble to the static OnSetListener. It then shows a toast, saves several preference values and
 * redraws so the in-use marker moves to the tapped row. The listener is static, so one value
 * serves every instance, and it must be set before any tap.
 */
package com.talbevel.android.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.talbevel.android.R;
import com.talbevel.android.bean.home.HistoryBean;
import com.talbevel.android.bean.home.SpfPaBean;
import com.talbevel.android.inter.OnSetListener;
import com.talbevel.android.utils.Constant;
import com.talbevel.android.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页内容适配器
 */
public class HomeHistoryAdapter extends RecyclerView.Adapter<HomeHistoryAdapter.MyViewHolder> {
    private Context context;
    private List<HistoryBean> beanList = new ArrayList<>();
    private List<SpfPaBean> spfMap;
    /**
     * Static field: the last call to setOnSetListener applies to all instances of this adapter.
     */
    private static OnSetListener onSetListener;

    public static void setOnSetListener(OnSetListener onSetListener) {
        HomeHistoryAdapter.onSetListener = onSetListener;
    }


    public HomeHistoryAdapter(Context context, List<SpfPaBean> spfMap) {
        this.context = context;

        // Kept by reference, not copied, so the caller's later changes to this list are seen at
        // the next tap.
        this.spfMap = spfMap;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_item_history, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        //判断当前的颜色是哪个
        if (position == (int) ShareUtils.getParam(context, "history", -1)) {
            // The saved index defaults to -1 when unset. No position can equal -1, so before any
            // tap every row takes the other branch.
            holder.type.setText(context.getResources().getString(R.string.shiyongz));
            // 0x50FFFFFF is white with alpha 0x50 (80 of 255), a semi-transparent tint. The
            // 0xFFFFFF below has alpha 0, so other rows get a fully transparent background.
            holder.bg.setBackgroundColor(0x50FFFFFF);
        } else {
            holder.type.setText(context.getResources().getString(R.string.yishiyong));
            holder.bg.setBackgroundColor(0xFFFFFF);
        }
        holder.title.setText(beanList.get(position).title);
        if (beanList.get(position).msg) {
            holder.msg.setText(context.getResources().getString(R.string.proof));
        } else {
            holder.msg.setText(context.getResources().getString(R.string.proofno));

        }
        holder.make.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.isClick = true;

                // Every SpfPaBean with a matching name runs the listener, toast and saves. With
                // duplicate names this happens once per match, and with no match the tap does
                // nothing.
                for (int i = 0; i < spfMap.size(); i++) {
                    if (spfMap.get(i).name.equals(beanList.get(position).title)) {
                        onSetListener.setTextData(beanList.get(position).title, R.mipmap.home_time, beanList.get(position).msg, spfMap.get(i).aDouble);
                        Toast.makeText(context, context.getResources().getString(R.string.shiyong), Toast.LENGTH_SHORT).show();

                        // onBindViewHolder compares positions against this saved value, so saving
                        // it and then calling notifyDataSetChanged moves the in-use text and tint
                        // to this row.
                        ShareUtils.setParam(context, "history", position);
                        ShareUtils.setParam(context, "true", "false");
                        ShareUtils.setParam(context, "reset", "false");
                        Constant.isShow = true;
                        ShareUtils.setParam(context, "timeTitle", beanList.get(position).title);

                        notifyDataSetChanged();
                    }

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    /**
     * Refills the owned list in place and rebinds every row, which also refreshes the positions
     * captured by the click listeners.
     */
    public void setBeanList(List<HistoryBean> beanList) {
        this.beanList.clear();
        this.beanList.addAll(beanList);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, msg, make, type;
        LinearLayout bg;

        public MyViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.waterTitle);
            msg = itemView.findViewById(R.id.waterMsg);
            make = itemView.findViewById(R.id.waterMake);
            type = itemView.findViewById(R.id.waterType);
            bg = itemView.findViewById(R.id.waterBg);



        }
    }
}
