// Stand-in for the TinyPartners cross-promotion service: one manager per process that has no
// offer until a call in this package hands it one, and never offers a shown offer again.
package com.quaratra.tinypartners;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class TinyPartnersManager {

	private static final String TAG = "TinyPartnersManager";

	private static TinyPartnersManager shared = null;

	private TinyPartnersOffer offer = null;
	private final Set<TinyPartnersOffer> shownOffers =
			Collections.newSetFromMap(new IdentityHashMap<TinyPartnersOffer, Boolean>());

	private TinyPartnersManager() {
	}

	public static synchronized TinyPartnersManager shared(Context context) {
		if (shared == null) {
			shared = new TinyPartnersManager();
			Log.v(TAG, "shared: new manager for context=" + context);
		}
		return shared;
	}

	public synchronized void runPromotion() {
		Log.v(TAG, "runPromotion offer=" + (getOffer() == null ? "none" : getOffer().getAppBundle()));
	}

	// The current offer, or null when there is none or it was already shown.
	public synchronized TinyPartnersOffer getOffer() {
		if (offer == null || shownOffers.contains(offer)) {
			return null;
		}
		return offer;
	}

	public synchronized void offerShown(TinyPartnersOffer shownOffer) {
		Log.v(TAG, "offerShown offer=" + (shownOffer == null ? null : shownOffer.getAppBundle()));
		if (shownOffer != null) {
			shownOffers.add(shownOffer);
		}
	}

	// Hands the manager the offer getOffer returns (null takes it away).
	synchronized void setOffer(TinyPartnersOffer newOffer) {
		offer = newOffer;
	}
}
