/*
 * Checks on a background thread whether a remote revision string differs from the one stored in
 * private shared preferences, and tells native code through SDLActivity.nativeMoreGamesUpdate when
 * there is something to show. A changed revision is saved with the visited flag reset before
 * notifying. An unchanged one notifies only while the flag is false. Network or read errors are
 * logged and handled as an unchanged revision.
 */
package awem.libsdl.app.sd3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

class BackgroundTask extends AsyncTask<Void, Void, Void> {

  @Override
	protected Void doInBackground(Void... params) {
		SharedPreferences preferences = SDLActivity.getInstance().getSharedPreferences("AwemMoreGamesUpdate", Activity.MODE_PRIVATE);
		boolean isAlreadyVisited = preferences.getBoolean("isAlreadyVisited", false);
		String revision = preferences.getString("Revision", "Not available");
		
		// Starts equal to the stored value, so any failure before a line is read falls into the
		// unchanged branch.
		String currentRevision = revision;
		
		try {
		    URL url = new URL("http://www.games-host.example/android_games/need_to_update.php?rev=0");
		    URLConnection connection = url.openConnection();
		    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		    try {
		        String line = in.readLine();
		        // An empty response keeps the stored revision
		        if (line != null)
		            currentRevision = line;
		    } finally {
		        in.close();
		    }
		} catch (Exception e) {
			Log.e("SD", "Error retriving update for MoreGames - " + e.toString());
		}
		// Example: stored "7", server "8" saves "8" and notifies; stored "7", server "7", visited
		// true sends nothing.
		if(currentRevision.equals(revision))
		{
			if(!isAlreadyVisited)
				SDLActivity.nativeMoreGamesUpdate(true);
		}
		else
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("Revision", currentRevision);
			editor.putBoolean("isAlreadyVisited", false);
			// commit writes synchronously, which is acceptable here because this runs off the UI
			// thread.
			editor.commit();
			
			SDLActivity.nativeMoreGamesUpdate(true);
		}

		return null;
	}

  @Override
  protected void onPostExecute(Void result) {}

  @Override
  protected void onPreExecute() {}
}
