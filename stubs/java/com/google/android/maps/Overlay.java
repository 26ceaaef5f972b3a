/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): something laid over a MapView.
 */
package com.google.android.maps;

public abstract class Overlay {
}
