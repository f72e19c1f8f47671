/* Stand-in for the Google Maps Android API's Projection: screen pixels <-> LatLng by Web Mercator for a camera and view size. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * A snapshot of the map's camera and view size, taken by GoogleMap.getProjection. The world is a
 * Web Mercator square of 256 * 2^zoom pixels; the camera target is at the centre of the view, and
 * screen x grows east, y south, from the view's top-left corner.
 */
public final class Projection {
    /**
     * Width of the world in pixels at zoom 0.
     */
    static final double TILE_SIZE = 256d;
    /**
     * Latitude of the top and bottom edges of the Web Mercator square.
     */
    static final double MAX_LATITUDE = 85.05112877980659d;

    private final double mCenterX;
    private final double mCenterY;
    private final double mScale;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCenterX = worldX(camera.target.longitude);
        mCenterY = worldY(camera.target.latitude);
        mScale = TILE_SIZE * Math.pow(2d, camera.zoom);
        mWidth = width;
        mHeight = height;
    }

    /**
     * The pixel at which location appears (the copy of the world nearest the view's centre).
     */
    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - mCenterX;
        dx -= Math.floor(dx + 0.5d);
        double dy = worldY(location.latitude) - mCenterY;
        return new Point((int) Math.round(mWidth / 2d + dx * mScale),
                (int) Math.round(mHeight / 2d + dy * mScale));
    }

    /**
     * The place shown at the given pixel.
     */
    public LatLng fromScreenLocation(Point point) {
        double x = mCenterX + (point.x - mWidth / 2d) / mScale;
        double y = mCenterY + (point.y - mHeight / 2d) / mScale;
        return new LatLng(latitude(y), longitude(x));
    }

    /**
     * The places at the view's bottom corners (near = bottom edge).
     */
    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, mHeight));
        LatLng nearRight = fromScreenLocation(new Point(mWidth, mHeight));
        return new VisibleRegion(nearLeft, nearRight);
    }

    /**
     * Web Mercator x of a longitude, as a fraction of the world's width (0 at 180 W).
     */
    static double worldX(double longitude) {
        return (longitude + 180d) / 360d;
    }

    /**
     * Web Mercator y of a latitude, as a fraction of the world's height (0 at the top edge).
     */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360d - 180d;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * worldY))));
    }
}
