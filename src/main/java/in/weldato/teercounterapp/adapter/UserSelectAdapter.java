/*
 * Lists SelectableItem entries as rows showing the wrapped item's name and mobile, with an icon
 * shown for selected entries. Selection state lives in each SelectableItem, not in the adapter.
 * bindUser only reads isSelected, so a caller that toggles it must notify the adapter for the icon
 * to change. UserSelectTouchListener reports taps and long presses with adapter positions into the
 * same list.
 */
package in.weldato.teercounterapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.model.SelectableItem;

import java.util.ArrayList;

public class UserSelectAdapter extends RecyclerView.Adapter {
    /**
     * Holds the raw list from the constructor unchecked. An element that is not a SelectableItem
     * throws ClassCastException when it is bound.
     */
    ArrayList<SelectableItem> selectableUsers;

    public UserSelectAdapter(ArrayList selectableUsers) {
        this.selectableUsers = selectableUsers;
    }

    @Override
    public int getItemCount() {
        return selectableUsers.size();
    }

    @Override
    public SelectableUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((SelectableUserViewHolder) holder, position);
    }

    public void bindUser(SelectableUserViewHolder holder, int position) {
        SelectableItem selectableItem = selectableUsers.get(position);
        holder.nameText.setText(selectableItem.getItem().getName());
        holder.mobileText.setText(selectableItem.getItem().getMobile());
        // INVISIBLE rather than GONE keeps the icon's space, so the row lays out the same whether
        // or not it is selected. Both states are set explicitly because holders are recycled.
        holder.selectIcon.setVisibility(selectableItem.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }

    public SelectableUserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_select, parent, false);
        return new SelectableUserViewHolder(view);
    }

    public interface UserSelectClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    /**
     * Same tap and long-press handling as the other list adapters. It reports to
     * UserSelectClickListener with the row view and rv.getChildAdapterPosition(child).
     */
    public static class UserSelectTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private UserSelectClickListener clickListener;

        public UserSelectTouchListener(Context context, final RecyclerView recyclerView, final UserSelectClickListener clickListener) {
            this.clickListener = clickListener;
            // A tap is reported only through onSingleTapUp's true result, which makes the
            // detector's onTouchEvent return true on the finger's up event. A long press is
            // delivered by the detector's own callback, and the row is looked up again from the
            // press's coordinates.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // With no row under the touch or no listener set, the event is not passed to the
            // detector at all. So a gesture whose down event lands off a row is not tracked.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false leaves the gesture to the RecyclerView, so scrolling still works and
            // onTouchEvent is never routed here.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public class SelectableUserViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, mobileText;
        ImageView selectIcon;

        public SelectableUserViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            selectIcon = (ImageView) itemView.findViewById(R.id.selectIcon);
            mobileText = (TextView) itemView.findViewById(R.id.mobile);
        }
    }
}
