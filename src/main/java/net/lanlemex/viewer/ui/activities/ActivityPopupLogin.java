/*
 * Popup login screen: once the base class has set the popup layout, a login fragment fills the
 * content area.
 */
package net.lanlemex.viewer.ui.activities;

import android.os.Bundle;

import net.lanlemex.viewer.ui.fragments.FragmentPopupLogin;
import net.lanlemex.viewer.ui.fragments.IFragmentBaseListener;

public class ActivityPopupLogin extends ActivityBasePopup implements IFragmentBaseListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentPopupLogin fragmentLogin = new FragmentPopupLogin();
        // The launching intent's extras become the fragment's arguments, so whatever the caller
        // put in reaches it.
        fragmentLogin.setArguments(getIntent().getExtras());

        replaceFragment(fragmentLogin, false, false);
    }
}
