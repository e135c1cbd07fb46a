/*
 * Opens the phone dialer with a given number, and shows a long toast instead when there is no
 * telephony service or the dial request fails.
 */
package net.lanlemex.viewer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import net.lanlemex.viewer.citygid.R;

public class DialUtils {

    public static void performCall(Context context, String targetNumber) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Log.v("TM= " + telephonyManager);
            if (telephonyManager != null) {
                try {
                    Log.i("Output URL", targetNumber);
                    // The string is parsed as a whole URI, so it needs its own scheme such as
                    // tel:. ACTION_DIAL only fills in the dialer and does not place the call.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(targetNumber));
                    context.startActivity(dialIntent);
                } catch (Exception e) {
                    Toast.makeText(context, R.string.no_calls_supports_message,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, R.string.no_calls_supports_message, Toast.LENGTH_LONG)
                        .show();
            }

        } catch (Exception e) {
            // Catches failures before the dial request, such as getSystemService throwing, and
            // shows the same toast.
            Toast.makeText(context, R.string.no_calls_supports_message, Toast.LENGTH_LONG).show();
        }
    }

}
