/*
 * Wraps a shared partners manager for cross-promotion: either the manager runs its own promotion,
 * or manualPromo builds a custom dialog for an offer. manualPromo fetches an offer, picks an image
 * by its bundle, shows a dialog on the SDLActivityFree instance, and then reports the offer as
 * shown. Both dialog buttons finish that activity.
 */
package awem.libsdl.app.sd3.free;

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

public class TinyPartners
{
  /**
   * Set once in the constructor from the manager's shared accessor; both promotion paths use it.
   */
  private TinyPartnersManager partnersManager;
  private static final String monstersBundle = "com.quaratra.monsters";
  private static final String villageBundle  = "com.quaratra.village";

  public TinyPartners( Context context )
  {
    partnersManager = TinyPartnersManager.shared( context );
  }

  public void autoPromo()
  {
    partnersManager.runPromotion();
  }

  /**
   * Returns true only when a dialog was built, shown and reported. Returns false when there is no
   * offer, or when the offer's bundle matches neither constant.
   */
  public boolean manualPromo()
  {
    boolean shownOffer = false;

    // Final so the positive button's listener can still read its URL after this method has
    // returned.
    final TinyPartnersOffer offer = partnersManager.getOffer();

    if ( offer == null )
    {
      Log.e("TCSPExampleActivity::manualPromo", "No offer available");
    }
    else
    {
      LayoutInflater inflater = (LayoutInflater) SDLActivityFree.getInstance().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
      View layout = inflater.inflate( R.layout.tiny_offer_layout, null );
      AlertDialog.Builder builder = new AlertDialog.Builder( SDLActivityFree.getInstance() );

      builder.setTitle( "Go Play " + offer.getAppName() + "!" );
      // Back presses and outside touches cannot dismiss the dialog, so it closes only through one
      // of the two buttons.
      builder.setCancelable( false );
      builder.setView( layout );

      // setup text
      TextView text = (TextView)layout.findViewById( R.id.text );
      text.setText( "Go play this new game from QuaraTra! We think you'd love it." );
      
      ImageView image = (ImageView)layout.findViewById( R.id.image );
      // setup icon
      if ( offer.getAppBundle().equals( monstersBundle ) )
      {
        Log.d("asd", "monsters!!!" );
        image.setImageResource( R.drawable.tinymonstersico ); 
      }
      else if ( offer.getAppBundle().equals( villageBundle ) ) 
      {
        Log.d("asd", "village!!!" );
        try 
        {
          InputStream stream = SDLActivityFree.getInstance().getAssets().open("300x250_sabretooth.jpg");
          Bitmap bitmap = BitmapFactory.decodeStream(stream);
          stream.close();
          image.setImageBitmap(bitmap);
        }
        catch (IOException e) 
        {
          // A failed open or decode only prints the trace, and the dialog still appears with the
          // image view as the layout defines it.
          e.printStackTrace();
        }

      }
      else
      {
        Log.d("asd", "Nothing!" );
        return false;
      }

      // Add the buttons
      builder.setPositiveButton( "Let's Do It!",
        new DialogInterface.OnClickListener()
        {
          public void onClick( DialogInterface dialog, int which )
          {
            // Opens the offer URL in whatever app handles it. The new-task flag starts it in its
            // own task, and the game activity is then finished.
            Intent i = new Intent( Intent.ACTION_VIEW );
            i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            i.setData( Uri.parse( offer.getURL() ) );
            SDLActivityFree.getInstance().startActivity( i );
            SDLActivityFree.getInstance().finish();
          }
        }
      );

      builder.setNegativeButton( "I'm Not Cool Like That", 
        new DialogInterface.OnClickListener()
        {
          public void onClick( DialogInterface dialog, int which )
          {
            SDLActivityFree.getInstance().finish();
          }
        }
      );

      // Create the AlertDialog
      AlertDialog alert = builder.create();

      // add the popup
      alert.show();

      // Let TP know that we showed the offer
      partnersManager.offerShown( offer );
      
      shownOffer = true;
    }

    return shownOffer;
	}
}
