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
import in.weldato.teercounterapp.model.ChatRoom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChatRoomAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<ChatRoom> chatRooms;
    /**
     * Shared by every instance and by the static formatTimestamp. Each constructor call resets it
     * to the current date as yyyy-MM-dd.
     */
    private static String today;

    public ChatRoomAdapter(Context context, ArrayList<ChatRoom> chatRooms) {
        this.context = context;
        this.chatRooms = chatRooms;
        Calendar calendar = Calendar.getInstance();
        today = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Returns the time as "hh:mm a" when the shifted time falls on today's date, otherwise
     * as "dd LLL, hh:mm a". Returns "" when the input does not match yyyy-MM-dd HH:mm:ss. Relies
     * on a constructor call having set today first.
     */
    public static String formatTimestamp(String timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // today is a full yyyy-MM-dd date, so this padding leaves it unchanged.
        today = (today.length() < 2) ? "0" + today : today;
        try {
            Date date = sdf.parse(timestamp);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Shift the parsed time forward by 12 h 30 min before formatting
            cal.add(Calendar.MINUTE, 750);
            date = cal.getTime();
            // The whole date is compared. Example: 10:00:00 shifts to 22:30 on the same day and
            // shows as "10:30 PM". 14:00:00 shifts to 02:30 on the next day, so it takes the
            // dated format unless that date is today.
            if (sdfDate.format(date).equals(today)) {
                sdf = new SimpleDateFormat("hh:mm a");
            } else {
                sdf = new SimpleDateFormat("dd LLL, hh:mm a");
            }
            timestamp = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            timestamp = "";
        }
        return timestamp;
    }

    @Override
    public int getItemCount() {
        return chatRooms.size();
    }

    @Override
    public ChatRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChatRoom((ChatRoomViewHolder) holder, position);
    }

    public void bindChatRoom(ChatRoomViewHolder holder, int position) {
        ChatRoom chatRoom = chatRooms.get(position);
        holder.nameText.setText(chatRoom.getTitle()); // Title
        holder.messageText.setText(chatRoom.getDescription()); // Description
        // Both branches set visibility because recycled holders may still show a badge from an
        // earlier row.
        if (chatRoom.getCount() > 0) {
            holder.countText.setText(String.valueOf(chatRoom.getCount()));
            holder.countText.setVisibility(View.VISIBLE);
        } else {
            holder.countText.setVisibility(View.GONE);
        }
        // Requires a non-empty title, or substring throws.
        holder.nameLabelText.setText(chatRoom.getTitle().substring(0, 1).toUpperCase());
        // The value from getImageUrl() must be in yyyy-MM-dd HH:mm:ss form. Any other value shows
        // as an empty time.
        holder.timeText.setText(formatTimestamp(chatRoom.getImageUrl())); // Timestamp
    }

    public ChatRoomViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_room, parent, false);
        return new ChatRoomViewHolder(view);
    }

    public class ChatRoomViewHolder extends RecyclerView.ViewHolder {
        public TextView nameLabelText, nameText, messageText, timeText, countText;

        public ChatRoomViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            messageText = (TextView) itemView.findViewById(R.id.message);
            timeText = (TextView) itemView.findViewById(R.id.timestamp);
            countText = (TextView) itemView.findViewById(R.id.count);
            nameLabelText = (TextView) itemView.findViewById(R.id.nameLabel);
        }
    }

    public interface ChatRoomClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    /**
     * Turns taps and long presses on rows into ChatRoomClickListener calls. The row view and
     * rv.getChildAdapterPosition(child) are passed on as the view and position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ChatRoomClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ChatRoomClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                // Has no @Override, unlike onSingleTapUp. The detector calls it on a long press,
                // and nothing fires when the press is not over a row.
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
    }
}
