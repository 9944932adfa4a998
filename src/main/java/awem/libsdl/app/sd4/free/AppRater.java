package awem.libsdl.app.sd4.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the player to rate the app once it has been launched often enough, until the player says
 * "No, thanks". The launches are counted in the "apprater" preferences.
 */
public class AppRater {
	private static final int LAUNCHES_UNTIL_PROMPT = 5;

	private static String mAppTitle;
	private static String mPackageName;

	/**
	 * Counts this launch and says whether to ask now.
	 */
	public static boolean app_launched(Context context, String appTitle, String packageName) {
		mAppTitle = appTitle;
		mPackageName = packageName;

		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return false;
		}
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		prefs.edit().putLong("launch_count", launchCount).commit();
		return launchCount >= LAUNCHES_UNTIL_PROMPT;
	}

	/**
	 * Shows the dialog on the main thread, whichever thread asks (the game asks from its own).
	 * Rate opens the app's store page; "No, thanks" stops further asks through the editor, when
	 * one is given.
	 */
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				showRateDialogNow(context, editor);
			}
		});
	}

	private static void showRateDialogNow(final Context context, final SharedPreferences.Editor editor) {
		final String title = mAppTitle != null ? mAppTitle
				: context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		final String packageName = mPackageName != null ? mPackageName : context.getPackageName();

		new AlertDialog.Builder(context)
			.setTitle("Rate " + title)
			.setMessage("If you enjoy playing " + title + ", please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate " + title, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				}
			})
			.setNeutralButton("Remind me later", null)
			.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (editor != null) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
				}
			})
			.show();
	}
}
