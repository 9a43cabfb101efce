/*
 * Lists users as rows with an initial, a name and a mobile number, and reports taps and long
 * presses to a UserListClickListener. The touch listener is attached to the RecyclerView
 * separately from the adapter. It finds the row under each touch itself and passes back that row's
 * adapter position, which indexes the same list the adapter binds from.
 */
package in.weldato.teercounterapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.model.User;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter {
    ArrayList<User> users;

    /**
     * The raw ArrayList is stored unchecked as ArrayList<User>. An element that is not a User only
     * fails, with ClassCastException, when bindUser reads it.
     */
    public UserListAdapter(ArrayList users) {
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((UserViewHolder) holder, position);
    }

    public void bindUser(UserViewHolder holder, int position) {
        User user = users.get(position);
        // The label is the first character of the name as stored, with no case change. An empty
        // name makes substring(0, 1) throw.
        holder.nameLabelText.setText(user.getName().substring(0, 1));
        holder.nameText.setText(user.getName());
        holder.mobileText.setText(user.getMobile());
    }

    public UserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_list, parent, false);
        return new UserViewHolder(view);
    }

    public interface UserListClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    /**
     * Turns taps and long presses on rows into UserListClickListener calls. The row view and
     * rv.getChildAdapterPosition(child) are passed as the view and position.
     */
    public static class UserListTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private UserListClickListener clickListener;

        public UserListTouchListener(Context context, final RecyclerView recyclerView, final UserListClickListener clickListener) {
            this.clickListener = clickListener;
            // Because onSingleTapUp returns true, gestureDetector.onTouchEvent returns true on the
            // up event of a tap, and onInterceptTouchEvent checks for that. onLongPress is invoked
            // by the detector itself once the press lasts long enough.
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
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Because of the short-circuit order, the detector is only fed events over a row while
            // a listener is set. The position can be RecyclerView.NO_POSITION if the row has no
            // adapter position yet.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so the RecyclerView still scrolls and
            // onTouchEvent below is not called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        TextView nameLabelText, nameText, mobileText;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameLabelText = (TextView) itemView.findViewById(R.id.nameLabel);
            nameText = (TextView) itemView.findViewById(R.id.name);
            mobileText = (TextView) itemView.findViewById(R.id.mobile);
        }
    }
}
