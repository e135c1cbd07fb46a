/*
 * Builds and checks activity intents: one asks the package manager whether any activity handles an
 * intent, the other picks the journal list screen from the build's app type.
 */
package net.lanlemex.viewer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.ui.activities.MagazineListActivity;
import net.lanlemex.viewer.ui.activities.SingleMagazineActivity;

public class IntentUtils {

  /**
   * True when at least one activity resolves; MATCH_DEFAULT_ONLY counts only those accepting the
   * default category.
   */
  public static boolean isIntentAvailable(Context context, Intent intent) {
    final PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> list = packageManager.queryIntentActivities(
        intent,
        PackageManager.MATCH_DEFAULT_ONLY);
    return list.size() > 0;
  }

  /**
   * Viewer and Brand share the list screen; an unlisted app type throws.
   */
  public static Intent getJournalsListActivityIntent(Context context) {
    Intent intent;
    switch (BuildConfiguration.appType) {
      case Viewer:
      case Brand:
        intent = new Intent(context, MagazineListActivity.class);
        break;

      case Single:
        intent = new Intent(context, SingleMagazineActivity.class);
        break;

      default:
        throw new IllegalStateException();
    }
    return intent;
  }
}
