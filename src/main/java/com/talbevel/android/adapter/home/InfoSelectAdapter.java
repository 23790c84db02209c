/*
 * Shows the steps of an info form as icons with labels, with a selection that covers every step up
 * to the tapped one. Each label comes from a string resource chosen by exact match of the bean's
 * title against six fixed strings. The icon and dot images are chosen by row position 0 to 5. A
 * tap updates the isSelect flags in both the shared Constant.selectBeans list and the adapter's
 * beanList, sets Constant.infoIndex, redraws, and then calls onFragClick on a static listener.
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
import com.talbevel.android.bean.home.InfoSelectBean;
import com.talbevel.android.inter.OnItemClickLisener;
import com.talbevel.android.utils.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息的显示
 */
public class InfoSelectAdapter extends RecyclerView.Adapter<InfoSelectAdapter.MyViewHolder> {
    private Context context;
    private List<InfoSelectBean> beanList = new ArrayList<>();
    /**
     * Static and public, so one listener serves all instances and must be set before the first
     * tap.
     */
    public static OnItemClickLisener itemClickLisener;

    public static void setItemClickLisener(OnItemClickLisener itemClickLisener) {
        InfoSelectAdapter.itemClickLisener = itemClickLisener;
    }


    public InfoSelectAdapter(Context context) {
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item root's layout_* attributes are not applied in
        // the RecyclerView.
        View view = LinearLayout.inflate(context, R.layout.info_item_select, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The title is matched exactly against six fixed strings. A title matching none of them
        // leaves the recycled label unchanged.
        if ("性别年龄".equals(beanList.get(position).title)){
            holder.title.setText(context.getResources().getString(R.string.sexage));
        }else
        if ("皮肤".equals(beanList.get(position).title)){
            holder.title.setText(context.getResources().getString(R.string.skin));
        }else
        if ("头发".equals(beanList.get(position).title)){
            holder.title.setText(context.getResources().getString(R.string.hair));
        }else
        if ("眼睛".equals(beanList.get(position).title)){
            holder.title.setText(context.getResources().getString(R.string.eye));
        }else
        if ("雀斑".equals(beanList.get(position).title)){
            holder.title.setText(context.getResources().getString(R.string.queban));
        }else
        if ("详细信息".equals(beanList.get(position).title)){
            holder.title.setText(context.getResources().getString(R.string.info));
        }
        // Both branches for row 0 set the same icon and the selected dot, so the first step always
        // looks selected.
        if (position == 0) {
            if (beanList.get(position).isSelect) {
                holder.icon.setImageResource(R.mipmap.age1);
                holder.dian.setImageResource(R.drawable.selectdian);
            } else {
                holder.icon.setImageResource(R.mipmap.age1);
                holder.dian.setImageResource(R.drawable.selectdian);

            }
            holder.dian.setVisibility(View.VISIBLE);
        } else if (1 == position) {
            if (beanList.get(position).isSelect) {
                holder.icon.setImageResource(R.mipmap.skin1);
                holder.dian.setImageResource(R.drawable.selectdian);
            } else {
                holder.icon.setImageResource(R.mipmap.skin2);
                holder.dian.setImageResource(R.drawable.dian2);

            }
            holder.dian.setVisibility(View.VISIBLE);
        } else if (2 == position) {
            if (beanList.get(position).isSelect) {
                holder.icon.setImageResource(R.mipmap.toufa1);
                holder.dian.setImageResource(R.drawable.selectdian);

            } else {
                holder.icon.setImageResource(R.mipmap.toufa2);
                holder.dian.setImageResource(R.drawable.dian2);

            }
            holder.dian.setVisibility(View.VISIBLE);
        } else if (3 == position) {
            if (beanList.get(position).isSelect) {
                holder.icon.setImageResource(R.mipmap.eye1);
                holder.dian.setImageResource(R.drawable.selectdian);

            } else {
                holder.icon.setImageResource(R.mipmap.eye2);
                holder.dian.setImageResource(R.drawable.dian2);

            }
            holder.dian.setVisibility(View.VISIBLE);
        } else if (4 == position) {
            if (beanList.get(position).isSelect) {
                holder.icon.setImageResource(R.mipmap.queban1);
                holder.dian.setImageResource(R.drawable.selectdian);

            } else {
                holder.icon.setImageResource(R.mipmap.queban2);
                holder.dian.setImageResource(R.drawable.dian2);

            }
            holder.dian.setVisibility(View.VISIBLE);
        } else if (5 == position) {
            // Row 5 picks its images like rows 1 to 4 but hides its dot. Positions above 5 match
            // no branch, so they set no icon and keep the recycled dot visibility.
            if (beanList.get(position).isSelect) {
                holder.icon.setImageResource(R.mipmap.info1);
                holder.dian.setImageResource(R.drawable.selectdian);

            } else {
                holder.icon.setImageResource(R.mipmap.info2);
                holder.dian.setImageResource(R.drawable.dian2);

            }
            holder.dian.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loop runs over Constant.selectBeans and indexes beanList with the same i, so
                // beanList must be at least as long. Rows up to and including the tapped one are
                // marked selected in both lists and later rows are cleared. For example, tapping
                // position 2 of 6 selects rows 0 to 2 and clears rows 3 to 5.
                for (int i = 0; i < Constant.selectBeans.size(); i++) {
                    if (i <= position) {
                        Constant.selectBeans.get(i).isSelect = true;
                        beanList.get(i).isSelect = true;
                    } else {
                        Constant.selectBeans.get(i).isSelect = false;
                        beanList.get(i).isSelect = false;

                    }
                    // Row 0 always satisfies 0 <= position, so when selectBeans is non-empty
                    // infoIndex always ends equal to the tapped position.
                    if (Constant.selectBeans.get(i).isSelect) {
                        Constant.infoIndex = position;

                    }
                }
                // The flags in both lists are already updated here, so the listener reads the new
                // selection when onFragClick runs.
                notifyDataSetChanged();

                itemClickLisener.onFragClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    /**
     * Copies the bean references. The isSelect flags changed on tap are on the caller's bean
     * objects, but the list itself is separate.
     */
    public void setBeanList(List<InfoSelectBean> beanList) {
        this.beanList.clear();
        this.beanList.addAll(beanList);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon, dian;
        TextView title;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_text);
            dian = itemView.findViewById(R.id.item_dian);

        }
    }
}
