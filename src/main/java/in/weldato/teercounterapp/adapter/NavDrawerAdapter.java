/*
 * Fills navigation drawer rows from a list of DrawerItem, each with a title, an icon resource and
 * a count badge. RecyclerView calls onCreateViewHolder, which inflates row_nav_drawer through the
 * inflater made once in the constructor. It then calls onBindViewHolder, which casts the holder
 * and passes it to bindItem to fill the row.
 */
package in.weldato.teercounterapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.model.DrawerItem;

import java.util.Collections;
import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, but the constructor always replaces it with the caller's list. That list is
     * kept by reference, so later changes to it show once the adapter is notified.
     */
    List<DrawerItem> items = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public NavDrawerAdapter(Context context, List<DrawerItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public NavDrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NavDrawerViewHolder) holder, position);
    }

    public void bindItem(NavDrawerViewHolder holder, int position) {
        DrawerItem item = items.get(position);
        holder.titleText.setText(item.getTitle());
        holder.iconImage.setImageResource(item.getIcon());
        // Badge rule: zero or negative hides the badge, 1 to 99 shows the number, and above 99
        // shows "99+". For example, 7 shows "7" and 150 shows "99+". Each branch sets visibility
        // because a recycled holder may have been hidden for an earlier row.
        if (item.getCount() <= 0) {
            holder.countText.setVisibility(View.GONE);
        } else {
            if (item.getCount() > 99) {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText("99+");
            } else {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText("" + item.getCount());
            }
        }
    }

    public NavDrawerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_nav_drawer, parent, false);
        return new NavDrawerViewHolder(view);
    }

    class NavDrawerViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView countText;
        ImageView iconImage;

        public NavDrawerViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            iconImage = (ImageView) itemView.findViewById(R.id.icon);
            countText = (TextView) itemView.findViewById(R.id.count);
        }
    }
}
