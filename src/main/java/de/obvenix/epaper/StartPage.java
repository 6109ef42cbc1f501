package de.obvenix.epaper;

import de.obvenix.epaper.CostomControls.M31FragmentExt;

/**
 * A screen that MainActivity opens; its content is not part of this code.
 */
public class StartPage extends M31FragmentExt {
}
