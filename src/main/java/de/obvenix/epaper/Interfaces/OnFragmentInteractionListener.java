package de.obvenix.epaper.Interfaces;

import android.net.Uri;

import de.obvenix.epaper.Models.IssuesModel;

/**
 * What the screens ask of the activity that holds them.
 */
public interface OnFragmentInteractionListener {
    void runFragment(Class fragment_class, int arg1, int arg2, Object pObj);

    void openLoginDialog();

    void openAboDialog(IssuesModel pIssue);

    void onFragmentInteraction(Uri uri);
}
