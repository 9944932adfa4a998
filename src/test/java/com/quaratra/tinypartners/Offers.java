package com.quaratra.tinypartners;

/** Test helper: hands the cross-promotion manager an offer of bundle (null: no offer). */
public class Offers {
	public static TinyPartnersOffer give(String bundle) {
		TinyPartnersOffer offer = null;
		if (bundle != null) {
			offer = new TinyPartnersOffer();
			offer.m_appName = "Partner";
			offer.m_appBundle = bundle;
			offer.m_url = "http://partner.example/" + bundle;
		}
		TinyPartnersManager.shared(null).setOffer(offer);
		return offer;
	}
}
