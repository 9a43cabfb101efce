/*
 * Shows previous results, one row_previous_result row per FeedItem. onCreateViewHolder inflates
 * the row and builds a holder that looks up its five TextViews once. onBindViewHolder casts the
 * holder and hands it, with the position, to bindResult, which copies the item's fields into those
 * views.
 */
package in.weldato.teercounterapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.model.FeedItem;
import in.weldato.teercounterapp.e.DateUtils;

import java.util.List;

public class PreviousResultAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so getItemCount and each bind read the caller's current list. After
     * changing the list, the caller must notify the adapter.
     */
    private List<FeedItem> results;

    public PreviousResultAdapter(List<FeedItem> results) {
        this.results = results;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public PreviousResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindResult((PreviousResultViewHolder) holder, position);
    }

    /**
     * Sets every field on each bind, so recycled holders show nothing left over from an earlier
     * row. The date text is whatever DateUtils.formatDate returns for getSubtitle().
     */
    public void bindResult(PreviousResultViewHolder holder, int position) {
        FeedItem feedItem = results.get(position);
        // The large label is the title's first char, so a title of "Alpha" shows "A". An empty
        // title makes charAt(0) throw StringIndexOutOfBoundsException.
        holder.cityLargeText.setText(feedItem.getTitle().charAt(0) + "");
        holder.cityText.setText(feedItem.getTitle());
        holder.dateText.setText(DateUtils.formatDate(feedItem.getSubtitle()));
        holder.firstRoundText.setText(feedItem.getUrl());
        holder.secondRoundText.setText(feedItem.getAuthor());
    }

    public PreviousResultViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_previous_result, parent, false);
        return new PreviousResultViewHolder(view);
    }

    public class PreviousResultViewHolder extends RecyclerView.ViewHolder {
        TextView cityLargeText, cityText, dateText, firstRoundText, secondRoundText;

        public PreviousResultViewHolder(View view) {
            super(view);
            cityLargeText = (TextView) view.findViewById(R.id.cityLarge);
            cityText = (TextView) view.findViewById(R.id.city);
            dateText = (TextView) view.findViewById(R.id.date);
            firstRoundText = (TextView) view.findViewById(R.id.firstRound);
            secondRoundText = (TextView) view.findViewById(R.id.secondRound);
        }
    }
}
