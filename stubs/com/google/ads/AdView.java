// Stand-in for the AdMob ad view: the project only declares fields of this type.
package com.google.ads;

public class AdView {
}
