package de.obvenix.epaper.CostomControls;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens. mObject carries what the screen is opened with, such as an issue.
 */
public class M31FragmentExt extends Fragment {
    public Object mObject;
}
