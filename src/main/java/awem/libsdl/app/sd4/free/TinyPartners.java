/*
 * Wraps a shared partner-promotion manager built from a context. autoPromo hands the whole flow to
 * the manager. manualPromo fetches an offer and builds a non-cancelable alert dialog from an
 * inflated layout, picking the image by the offer's bundle id. Its two buttons either open the
 * offer URL or decline, and both finish the running activity. The offer is marked shown as soon as
 * the dialog is displayed.
 */
package awem.libsdl.app.sd4.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import awem.libsdl.app.sd4.R;

import com.quaratra.tinypartners.TinyPartnersManager;
import com.quaratra.tinypartners.TinyPartnersOffer;

import java.io.IOException;
import java.io.InputStream;

public class TinyPartners {
	
	private TinyPartnersManager partnersManager;
	private static final String villageBundle = "com.quaratra.village";
	private static final String monstersBundle = "com.quaratra.monsters";
	
	public TinyPartners(Context context) {
		partnersManager = TinyPartnersManager.shared(context);
	}
	
	public void autoPromo() {
		partnersManager.runPromotion();
	}
	
	/**
	 * Returns false when no offer is available or its bundle matches neither known id; returns
	 * true only after the dialog is shown.
	 */
	public boolean manualPromo() {
		final TinyPartnersOffer offer = partnersManager.getOffer();
		if(offer == null) {
			Log.e("TCSPExampleActivity::manualPromo", "No offer available");
			return false;
		}
		
		LayoutInflater inflater = (LayoutInflater)SDLActivityFree.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.tiny_offer_layout, null); 
        
        // Use the title and description for the offer 
        AlertDialog.Builder builder = new AlertDialog.Builder(SDLActivityFree.getInstance());
        builder.setTitle("Go Play "+offer.getAppName()+"!");
        // Without a cancel path, the dialog closes only through its buttons, and each button
        // finishes the activity.
        builder.setCancelable(false);
        builder.setView(layout);
        
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText("Go play this new game from QuaraTra! We think you'd love it.");
        
        // Show the game's image
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        // An unknown bundle returns before the buttons are set, so no dialog appears and the offer
        // is not marked shown.
        if(offer.getAppBundle().equals(monstersBundle)) {
        	Log.d("asd","monsters!!!");
        	image.setImageResource(R.drawable.tinymonstersico);
        } else if(offer.getAppBundle().equals(villageBundle)) {
        	Log.d("asd","village!!!");
        	try {
        		// If the asset cannot be opened or closed, the exception is only printed and the
        		// dialog still shows, possibly without an image.
        		InputStream stream = SDLActivityFree.getInstance().getAssets().open("300x250_sabretooth.jpg");
        		Bitmap bitmap = BitmapFactory.decodeStream(stream);
        		stream.close();
        		image.setImageBitmap(bitmap);
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        } else {
        	Log.d("asd","Nothing!");
        	return false;
        }
        
        // Let's show and give the user an option to install the new app
        builder.setPositiveButton("Let's Do It!", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The view intent is started from an activity that is finished on the next line,
				// so it is launched in a new task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				i.setData(Uri.parse(offer.getURL())); 
				SDLActivityFree.getInstance().startActivity(i);
				SDLActivityFree.getInstance().finish();
			}
		});
		
		// Allow the user to decline
		builder.setNegativeButton("I'm Not Cool Like That", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SDLActivityFree.getInstance().finish();
			}
		});
		
		AlertDialog alert = builder.create();
        alert.show();
        
		// Mark the offer shown
        partnersManager.offerShown(offer);
        return true;
	}
}
