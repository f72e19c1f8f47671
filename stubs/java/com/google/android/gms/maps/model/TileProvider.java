/* Stand-in for the Google Maps Android API's TileProvider: the source of a tile overlay's tiles. */
package com.google.android.gms.maps.model;

public interface TileProvider {
}
