/* Stand-in for the Google Maps Android API's Polygon: a polygon on a map (its points and colours), removable; not drawn. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A polygon added with GoogleMap.addPolygon. It keeps a copy of the options' points and colours
 * as they were when added.
 */
public final class Polygon {
    private final List<LatLng> mPoints;
    private final int mFillColor;
    private final int mStrokeColor;
    private final List<Polygon> mMapPolygons;

    /**
     * Made by GoogleMap.addPolygon; mapPolygons is the map's list of polygons, which remove()
     * takes this polygon out of.
     */
    public Polygon(PolygonOptions options, List<Polygon> mapPolygons) {
        mPoints = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        mFillColor = options.getFillColor();
        mStrokeColor = options.getStrokeColor();
        mMapPolygons = mapPolygons;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void remove() {
        mMapPolygons.remove(this);
    }
}
