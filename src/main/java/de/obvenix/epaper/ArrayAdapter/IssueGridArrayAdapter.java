/*
 * Shows issues in a RecyclerView grid. onCreateViewHolder inflates one issue_grid_item per cell,
 * and IssueHolder looks up the cell's cover, progress, name, date and delete views once.
 * onBindViewHolder then fills those views from the issue at that position. Each tap goes to the
 * IssueDelegate together with the holder's progress bar and cover, so the delegate can show its
 * work on that cell.
 */
package de.obvenix.epaper.ArrayAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.obvenix.epaper.Interfaces.IssueDelegate;
import de.obvenix.epaper.Models.IssuesModel;
import de.obvenix.epaper.R;

import java.util.LinkedList;

/**
 * A grid of issues, each with its name and date. A tap on an issue opens it (action 0), a tap on its
 * delete control deletes it (action 2).
 */
public class IssueGridArrayAdapter extends RecyclerView.Adapter<IssueGridArrayAdapter.IssueHolder> {

    private final Context mContext;
    private final LinkedList<IssuesModel> mIssues;
    private final IssueDelegate mDelegate;

    public IssueGridArrayAdapter(Context context, LinkedList<IssuesModel> issues, IssueDelegate delegate,
                                 boolean unusedA, boolean unusedB, boolean unusedC, boolean unusedD) {
        mContext = context;
        // The list is kept by reference, so changes to it reach the grid only after the
        // RecyclerView is notified.
        mIssues = issues;
        mDelegate = delegate;
    }

    static class IssueHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final ProgressBar progress;
        final TextView name;
        final TextView date;
        final View delete;

        IssueHolder(View item) {
            super(item);
            cover = item.findViewById(R.id.issue_cover);
            progress = item.findViewById(R.id.issue_progress);
            name = item.findViewById(R.id.issue_name);
            date = item.findViewById(R.id.issue_date);
            delete = item.findViewById(R.id.issue_delete);
        }
    }

    @Override
    public IssueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent is
        // passed so the layout's parameters apply.
        return new IssueHolder(LayoutInflater.from(mContext).inflate(R.layout.issue_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(IssueHolder holder, int position) {
        IssuesModel issue = mIssues.get(position);
        holder.name.setText(issue.name);
        holder.date.setText(issue.getDEFormattedPubDate());
        // Listeners are set anew on each bind because holders are recycled. Each lambda captures
        // this position's issue, so a reused holder reports its current issue, not an earlier one.
        holder.itemView.setOnClickListener(v -> mDelegate.onItemClick(issue, 0, holder.progress, holder.cover));
        holder.delete.setOnClickListener(v -> mDelegate.onItemClick(issue, 2, holder.progress, holder.cover));
    }

    @Override
    public int getItemCount() {
        return mIssues.size();
    }
}
