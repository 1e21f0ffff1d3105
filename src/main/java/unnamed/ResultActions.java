/*
 * Shows a one-time hint, remembered as a boolean in the default shared preferences under
 * Impirial_mainactivity.prefFirstTimeKey.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.gardanex.searchimage.Impirial_mainactivity;

/**
 * Runs once after the first result page opens on this install: tells the user how to save an
 * image.
 */
public class ResultActions {
    public static boolean shouldRun(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(Impirial_mainactivity.prefFirstTimeKey, false);
    }

    public static void run(Context context) {
        // The flag is written before the toast, so shouldRun is false from then on; callers check
        // shouldRun before calling this.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(Impirial_mainactivity.prefFirstTimeKey, true).apply();
        Toast.makeText(context, "Long press an image to save it", Toast.LENGTH_LONG).show();
    }
}
