package net.lanlemex.viewer.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.lanlemex.viewer.ui.fragments.FragmentPopupFeedback;

public class ActivityPopupFeedback extends ActivityBasePopup
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        Fragment fragment = new FragmentPopupFeedback();
        replaceFragment(fragment, false, false);
	}


}
