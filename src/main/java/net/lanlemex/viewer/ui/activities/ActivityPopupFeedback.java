/*
 * Popup screen that, once the base popup layout is set, shows a new feedback fragment in its
 * content area.
 */
package net.lanlemex.viewer.ui.activities;

import android.os.Bundle;

import net.lanlemex.viewer.ui.fragments.FragmentPopupFeedback;

public class ActivityPopupFeedback extends ActivityBasePopup
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        replaceFragment(new FragmentPopupFeedback(), false, false);
	}


}
