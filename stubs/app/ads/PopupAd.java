/*
 * Stand-in for the AdMob popup (interstitial) ad, which is not rebuilt here: it shows a plain
 * dialog naming the ad unit, with a Close button.
 */
package ads;

import android.app.AlertDialog;
import android.content.Context;

public class PopupAd {

    public static void show(Context context, String unitId) {
        new AlertDialog.Builder(context)
                .setTitle("Ad")
                .setMessage("Ad unit " + unitId)
                .setPositiveButton("Close", null)
                .show();
    }
}
