/*
 * Fetches a revision line from a server on a background thread and decides whether to tell the
 * native side that more-games content is new. The stored revision and the visited flag live in the
 * AwemMoreGamesUpdate preferences.
 */
package awem.libsdl.app.sd4;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

class BackgroundTask extends AsyncTask<Void, Void, Void> {

    protected void onPreExecute() {

    }

    protected Void doInBackground(Void... params) {		
			SharedPreferences prefs = SDLActivity.getInstance().getSharedPreferences("AwemMoreGamesUpdate", Context.MODE_PRIVATE);
			final boolean isAlreadyVisited = prefs.getBoolean("isAlreadyVisited", false);
			// When nothing is stored yet, this default is what gets compared, so any server reply
			// counts as a new revision.
			final String revision = prefs.getString("Revision", "Not available");
			String currentRevision = revision;
			
			try {				
        URL url = new URL("http://updates.example/android_games/need_to_update.php?rev=0");
        URLConnection connection = url.openConnection();
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        try {
            String line = in.readLine();
            // an empty response keeps the stored revision
            if (line != null) {
                currentRevision = line;
            }
        } finally {
            in.close();
        }
			} catch (Exception e){
				// A network or read failure leaves currentRevision equal to the stored value, so
				// it is handled like an unchanged revision.
				Log.e("SD","Error retriving update for MoreGames - "+e.toString());
			}
			
			if (currentRevision.equals(revision)) {
				if(isAlreadyVisited == false) {
					SDLActivity.nativeMoreGamesUpdate(true);	
				}
			} else {
				// For example, stored "4" and server "5": "5" is saved, isAlreadyVisited becomes
				// false, and the native side gets true.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("Revision", currentRevision);
				editor.putBoolean("isAlreadyVisited", false);
				editor.commit();					
				SDLActivity.nativeMoreGamesUpdate(true);
			}
			
			return null;
    }

    protected void onPostExecute(Void result) {

    }
  
}
