package de.obvenix.epaper.Interfaces;

import android.widget.ImageView;
import android.widget.ProgressBar;

import de.obvenix.epaper.Models.IssuesModel;

/**
 * A tap in an issue grid. action 0 opens the issue, 2 deletes it.
 */
public interface IssueDelegate {
    void onItemClick(IssuesModel issue, Integer action, ProgressBar progressBar, ImageView imageView);
}
