/* Stand-in for the Google Maps Android API's LatLngBounds: a south-west/north-east rectangle and its builder. */
package com.google.android.gms.maps.model;

/**
 * A rectangle in latitude/longitude. When it crosses the 180th meridian, southwest.longitude is
 * greater than northeast.longitude.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Grows the smallest rectangle that holds every included point. A point east or west of the
     * current longitude span extends the side that gives the narrower span, so points on both
     * sides of the 180th meridian make a rectangle across it rather than around the world.
     */
    public static final class Builder {
        private double mSouth = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY;
        private double mWest = Double.NaN;
        private double mEast = Double.NaN;

        public Builder() {
        }

        public Builder include(LatLng point) {
            mSouth = Math.min(mSouth, point.latitude);
            mNorth = Math.max(mNorth, point.latitude);

            double lng = point.longitude;
            if (Double.isNaN(mWest)) {
                mWest = lng;
                mEast = lng;
            } else if (!containsLongitude(lng)) {
                if (eastwardDegrees(lng, mWest) < eastwardDegrees(mEast, lng)) {
                    mWest = lng;
                } else {
                    mEast = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(mWest)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }

        private boolean containsLongitude(double lng) {
            if (mWest <= mEast) {
                return mWest <= lng && lng <= mEast;
            }
            return mWest <= lng || lng <= mEast;
        }

        /**
         * Degrees to go east from one longitude to the other, in [0, 360).
         */
        private static double eastwardDegrees(double from, double to) {
            return ((to - from) % 360d + 360d) % 360d;
        }
    }
}
