package net.lanlemex.viewer;

import android.app.Application;

import com.parse.Parse;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.utils.FileChannelHelper;
import net.lanlemex.viewer.utils.Log;

public class MagazineApplication extends Application {

    private static MagazineApplication instance;

    public static MagazineApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set first: classes read resources through the instance as soon as they load.
        instance = this;
        super.onCreate();

        Log.setApplicationContext(this);
        // The channel id is taken from the asset named channel_<n>.
        FileChannelHelper.getInstance().parseChannelFile(this);
        // Counts the launch that Settings.showRateMeDialog() reads.
        Settings.incrementRateMeCount();
        // Push: the keys come from the manifest meta-data com.parse.APPLICATION_ID / CLIENT_KEY.
        Parse.initialize(this);
    }

    public int getChannelId() {
        return FileChannelHelper.getInstance().getFileChannelId();
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isTwoPagesPerScreenSupported() {
        return BuildConfiguration.twoPagesPerScreen != BuildConfiguration.TwoPagesPerScreen.NONE;
    }
}
