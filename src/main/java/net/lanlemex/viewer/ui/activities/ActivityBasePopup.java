/*
 * Base for popup screens: it sets the shared popup layout, keeps the window open when touched
 * outside on Honeycomb and later, reports start and stop to analytics, and swaps fragments into
 * the layout's single content container. Subclasses call super.onCreate first, so the container
 * exists before their first replaceFragment call.
 */
package net.lanlemex.viewer.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import net.lanlemex.viewer.LanlemexAnalytics;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.ui.fragments.IFragmentBaseListener;

public abstract class ActivityBasePopup extends SherlockFragmentActivity implements IFragmentBaseListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_popup);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setFinishOnTouchOutside(false);
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
        LanlemexAnalytics.activityStarted(this);
    }

    @Override
    protected void onStop() 
    {
        super.onStop();
        LanlemexAnalytics.activityStopped(this);
    }
    
    @Override
    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean clearBackStack)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.activity_base_popup_content, fragment);

        if(addToBackStack)
            ft.addToBackStack(fragment.getClass().getName());
        
        if(clearBackStack)
        {
            // popBackStack only queues a pop, so the count read on each pass stays the same and
            // one pop is queued per entry present when the loop starts.
            for(int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i ++)
                getSupportFragmentManager().popBackStack();
        }
        
        // Committing while allowing state loss lets the swap go through even after the state is
        // saved, at the risk that it is not restored.
        ft.commitAllowingStateLoss();
    }
}
