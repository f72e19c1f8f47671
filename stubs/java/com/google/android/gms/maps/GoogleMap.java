/* Stand-in for the Google Maps Android API's GoogleMap: keeps the camera, zoom limits and the polygons, markers and tile overlays added; no rendering. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one SupportMapFragment. Camera changes take effect at once (an animation ends where
 * it would have ended) and then call the camera move listener. The projection follows from the
 * camera and the size of the fragment's view; while that view is missing or not laid out
 * (0 x 0), a 1080 x 1920 pixel view is assumed.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    static final int DEFAULT_WIDTH = 1080;
    static final int DEFAULT_HEIGHT = 1920;
    private static final float DEFAULT_MIN_ZOOM = 2f;
    private static final float DEFAULT_MAX_ZOOM = 21f;

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final SupportMapFragment mFragment;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();

    private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0d, 0d), DEFAULT_MIN_ZOOM);
    private float mMinZoom = DEFAULT_MIN_ZOOM;
    private float mMaxZoom = DEFAULT_MAX_ZOOM;

    private final List<Polygon> mPolygons = new ArrayList<>();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();

    private OnCameraMoveListener mOnCameraMoveListener;
    private OnMapLoadedCallback mOnMapLoadedCallback;

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(mCameraPosition, getWidth(), getHeight()));
    }

    public void animateCamera(CameraUpdate update) {
        setCamera(update.apply(mCameraPosition, getWidth(), getHeight()));
    }

    public Projection getProjection() {
        return new Projection(mCameraPosition, getWidth(), getHeight());
    }

    public void setMinZoomPreference(float minZoom) {
        mMinZoom = minZoom;
        if (mMaxZoom < minZoom) {
            mMaxZoom = minZoom;
        }
        if (mCameraPosition.zoom < mMinZoom || mCameraPosition.zoom > mMaxZoom) {
            setCamera(mCameraPosition);
        }
    }

    public void setMaxZoomPreference(float maxZoom) {
        mMaxZoom = maxZoom;
        if (mMinZoom > maxZoom) {
            mMinZoom = maxZoom;
        }
        if (mCameraPosition.zoom < mMinZoom || mCameraPosition.zoom > mMaxZoom) {
            setCamera(mCameraPosition);
        }
    }

    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, mPolygons);
        mPolygons.add(polygon);
        return polygon;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay tileOverlay = new TileOverlay(options, mTileOverlays);
        mTileOverlays.add(tileOverlay);
        return tileOverlay;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mOnCameraMoveListener = listener;
    }

    /**
     * Nothing is rendered, so the map counts as loaded once it has been handed over: the callback
     * is called once, from the main looper.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
        if (callback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnMapLoadedCallback == callback) {
                        mOnMapLoadedCallback = null;
                        callback.onMapLoaded();
                    }
                }
            });
        }
    }

    /**
     * With nothing drawn there are no clicks to report.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    /**
     * Stand-in accessor (not in the real API): the polygons on the map, in the order added.
     */
    public List<Polygon> getPolygons() {
        return new ArrayList<>(mPolygons);
    }

    /**
     * Stand-in accessor (not in the real API): the markers on the map, in the order added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /**
     * Stand-in accessor (not in the real API): the tile overlays on the map, in the order added.
     */
    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(mTileOverlays);
    }

    /**
     * Sets the camera, its zoom held within the zoom preferences and its target within the Web
     * Mercator square, and tells the camera move listener.
     */
    private void setCamera(CameraPosition camera) {
        float zoom = Math.max(mMinZoom, Math.min(mMaxZoom, camera.zoom));
        double latitude = Math.max(-Projection.MAX_LATITUDE, Math.min(Projection.MAX_LATITUDE, camera.target.latitude));
        mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(latitude, camera.target.longitude), zoom);
        if (mOnCameraMoveListener != null) {
            mOnCameraMoveListener.onCameraMove();
        }
    }

    private int getWidth() {
        View view = mFragment.getView();
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return DEFAULT_WIDTH;
        }
        return view.getWidth();
    }

    private int getHeight() {
        View view = mFragment.getView();
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return DEFAULT_HEIGHT;
        }
        return view.getHeight();
    }
}
