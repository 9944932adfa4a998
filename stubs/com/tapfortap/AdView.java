// Stand-in for the Tap for Tap ad view: the project only declares fields of this type.
package com.tapfortap;

public class AdView {
}
