/*
 * Shows a Flight and its Drone on the activity_flight_detail layout through the Android data
 * binding library. inflate or bind check the root view's layout tag, and the constructor resolves
 * 27 view slots and then calls invalidateAll. setFlight and setDrone each store their model, set
 * their own dirty bit and request a rebind. executeBindings takes and clears the bits under the
 * lock and recomputes only the views tied to what changed. From the flight it fills the flight id,
 * the cancel or finish text and two metre values read from the zone feature. From the drone it
 * fills the drone name, or a fallback string when no drone is set.
 */
package com.prinoro.kaidu.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.prinoro.kaidu.R;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.ZoneFeature;
import com.prinoro.kaidu.models.ZoneFeatureHeight;

public class ActivityFlightDetailBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Views listed here go to slots 6 to 26; slots 0 to 5 are the root and the five text views
    // that executeBindings writes to.
    sViewsWithIds.put(R.id.flight_container, 6);
    sViewsWithIds.put(R.id.flight_number_label, 7);
    sViewsWithIds.put(R.id.flight_status, 8);
    sViewsWithIds.put(R.id.flight_started_label, 9);
    sViewsWithIds.put(R.id.flight_ended_label, 10);
    sViewsWithIds.put(R.id.flight_started_date, 11);
    sViewsWithIds.put(R.id.flight_ended_date, 12);
    sViewsWithIds.put(R.id.delimiter, 13);
    sViewsWithIds.put(R.id.flight_drone_icon, 14);
    sViewsWithIds.put(R.id.delimiter_second, 15);
    sViewsWithIds.put(R.id.location_container, 16);
    sViewsWithIds.put(R.id.radius_label, 17);
    sViewsWithIds.put(R.id.latitude_label, 18);
    sViewsWithIds.put(R.id.latitude_value, 19);
    sViewsWithIds.put(R.id.height_label, 20);
    sViewsWithIds.put(R.id.longitude_label, 21);
    sViewsWithIds.put(R.id.longitude_value, 22);
    sViewsWithIds.put(R.id.delimiter_third, 23);
    sViewsWithIds.put(R.id.log_label, 24);
    sViewsWithIds.put(R.id.delimiter_forth, 25);
    sViewsWithIds.put(R.id.flight_log_list, 26);
  }
  // views
  @NonNull
  public final android.view.View delimiter;
  @NonNull
  public final android.view.View delimiterForth;
  @NonNull
  public final android.view.View delimiterSecond;
  @NonNull
  public final android.view.View delimiterThird;
  @NonNull
  public final com.prinoro.kaidu.views.UnderlinedTextView flightCancel;
  @NonNull
  public final android.widget.RelativeLayout flightContainer;
  @NonNull
  public final android.widget.ImageView flightDroneIcon;
  @NonNull
  public final android.widget.TextView flightDroneName;
  @NonNull
  public final android.widget.TextView flightEndedDate;
  @NonNull
  public final android.widget.TextView flightEndedLabel;
  @NonNull
  public final android.support.v7.widget.RecyclerView flightLogList;
  @NonNull
  public final android.widget.TextView flightNumber;
  @NonNull
  public final android.widget.TextView flightNumberLabel;
  @NonNull
  public final android.widget.TextView flightStartedDate;
  @NonNull
  public final android.widget.TextView flightStartedLabel;
  @NonNull
  public final android.widget.TextView flightStatus;
  @NonNull
  public final android.widget.TextView gpsValue;
  @NonNull
  public final android.widget.TextView heightLabel;
  @NonNull
  public final android.widget.TextView latitudeLabel;
  @NonNull
  public final android.widget.TextView latitudeValue;
  @NonNull
  public final android.widget.LinearLayout locationContainer;
  @NonNull
  public final android.widget.TextView logLabel;
  @NonNull
  public final android.widget.TextView longitudeLabel;
  @NonNull
  public final android.widget.TextView longitudeValue;
  @NonNull
  private final android.widget.ScrollView mboundView0;
  @NonNull
  public final android.widget.TextView radiusLabel;
  @NonNull
  public final android.widget.TextView radiusValue;
  // variables
  @Nullable
  private Flight mFlight;
  @Nullable
  private Drone mDrone;
  /**
   * Bit 0x1 marks the flight, 0x2 the drone and 0x4 a full refresh. The initial -1 makes any check
   * made before invalidateAll report pending work.
   */
  private long mDirtyFlags = -1L;

  public ActivityFlightDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // The array size of 27 covers slots 0 through 26, and 26 is the highest index in
    // sViewsWithIds.
    final Object[] bindings = mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds);
    this.delimiter = (android.view.View) bindings[13];
    this.delimiterForth = (android.view.View) bindings[25];
    this.delimiterSecond = (android.view.View) bindings[15];
    this.delimiterThird = (android.view.View) bindings[23];
    this.flightCancel = (com.prinoro.kaidu.views.UnderlinedTextView) bindings[2];
    this.flightCancel.setTag(null);
    this.flightContainer = (android.widget.RelativeLayout) bindings[6];
    this.flightDroneIcon = (android.widget.ImageView) bindings[14];
    this.flightDroneName = (android.widget.TextView) bindings[3];
    this.flightDroneName.setTag(null);
    this.flightEndedDate = (android.widget.TextView) bindings[12];
    this.flightEndedLabel = (android.widget.TextView) bindings[10];
    this.flightLogList = (android.support.v7.widget.RecyclerView) bindings[26];
    this.flightNumber = (android.widget.TextView) bindings[1];
    this.flightNumber.setTag(null);
    this.flightNumberLabel = (android.widget.TextView) bindings[7];
    this.flightStartedDate = (android.widget.TextView) bindings[11];
    this.flightStartedLabel = (android.widget.TextView) bindings[9];
    this.flightStatus = (android.widget.TextView) bindings[8];
    this.gpsValue = (android.widget.TextView) bindings[5];
    this.gpsValue.setTag(null);
    this.heightLabel = (android.widget.TextView) bindings[20];
    this.latitudeLabel = (android.widget.TextView) bindings[18];
    this.latitudeValue = (android.widget.TextView) bindings[19];
    this.locationContainer = (android.widget.LinearLayout) bindings[16];
    this.logLabel = (android.widget.TextView) bindings[24];
    this.longitudeLabel = (android.widget.TextView) bindings[21];
    this.longitudeValue = (android.widget.TextView) bindings[22];
    this.mboundView0 = (android.widget.ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    this.radiusLabel = (android.widget.TextView) bindings[17];
    this.radiusValue = (android.widget.TextView) bindings[4];
    this.radiusValue.setTag(null);
    setRootTag(root);
    // Schedules the first bind, so all bound views are written even if neither model is ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 is included in both masks used later, 0x5 and 0x6, so a full refresh updates the
        // flight views and the drone name together.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Id 2 selects the flight and id 1 the drone; any other id returns false and nothing is
    // stored.
    if (2 == variableId) {
      setFlight((Flight) variable);
    }
    else if (1 == variableId) {
      setDrone((Drone) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setFlight(@Nullable Flight Flight) {
    this.mFlight = Flight;
    synchronized(this) {
      // Sets only the flight bit, so the next pass reruns only the blocks guarded by the 0x5 mask.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }
  @Nullable
  public Flight getFlight() {
    return mFlight;
  }

  public void setDrone(@Nullable Drone Drone) {
    this.mDrone = Drone;
    synchronized(this) {
      // Example: with only this bit set the flags are 0x2; 0x2 & 0x5 is 0, so the flight views are
      // left alone, while 0x2 & 0x6 is nonzero, so the drone name is rewritten.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  @Nullable
  public Drone getDrone() {
    return mDrone;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Clearing under the lock lets a setter that runs during this pass set a new bit and trigger
      // another pass instead of being dropped.
      mDirtyFlags = 0;
    }
    java.lang.String radiusValueAndroidStringMetersRadiusFeature = null;
    com.prinoro.kaidu.models.Flight flight = mFlight;
    int flightFeatureRadius = 0;
    java.lang.String droneProduct = null;
    java.lang.String flightCancelAndroidStringCancelFlightFlighttoCancel = null;
    java.lang.String droneName = null;
    ZoneFeature flightFeature = null;
    ZoneFeatureHeight flightFeatureHeight = null;
    int flightFeatureHeightTo = 0;
    java.lang.String gpsValueAndroidStringMetersHeightFeatureTo = null;
    boolean isFlightToCancel = false;
    com.prinoro.kaidu.models.Drone drone = mDrone;
    boolean droneNotNull = false;
    java.lang.String flightId = null;

    if ((dirtyFlags & 0x5L) != 0) {

        // A null flight leaves the feature null, isFlightToCancel false and flightId null, so the
        // number view gets null text and the button gets the finish string.
        if (flight != null) {
          // read flight.feature
          flightFeature = flight.feature;
          // read flight.isFuture()
          isFlightToCancel = flight.isFuture();
          // read flight.id
          flightId = flight.id;
        }
      // Records in the local copy of the flags which branch of flight.isFuture() applies in this
      // pass; mDirtyFlags is not touched.
      if((dirtyFlags & 0x5L) != 0) {
        if(isFlightToCancel) {
            dirtyFlags |= 0x10L;
        }
        else {
            dirtyFlags |= 0x8L;
        }
      }


        // A flight with no feature keeps the radius at 0 and the height null.
        if (flightFeature != null) {
          // read flightFeature.radius
          flightFeatureRadius = flightFeature.radius;
          flightFeatureHeight = flightFeature.height;
        }

        // read @string/meters with flightFeature.radius
        radiusValueAndroidStringMetersRadiusFeature = (radiusValue.getResources().getString(R.string.meters, flightFeatureRadius));
      // A missing height leaves the upper value at 0, which is still formatted below.
      if (flightFeatureHeight != null) {
        // read flightFeatureHeight.to
        flightFeatureHeightTo = flightFeatureHeight.to;
      }


      // read @string/meters with flightFeature.height.to
      gpsValueAndroidStringMetersHeightFeatureTo = (gpsValue.getResources().getString(R.string.meters, flightFeatureHeightTo));


      if((dirtyFlags & 0x5L) != 0) {
        // A future flight gets the _cancel_flight string; any other flight, including a null one,
        // gets main__finish_flying.
        if(isFlightToCancel) {
            // read flight.isFuture() ? @string/_cancel_flight : @string/main__finish_flying
            flightCancelAndroidStringCancelFlightFlighttoCancel = isFlightToCancel ? flightCancel.getResources().getString(R.string._cancel_flight) : flightCancel.getResources().getString(R.string.main__finish_flying);
        }
        else {
            // read flight.isFuture() ? @string/_cancel_flight : @string/main__finish_flying
            flightCancelAndroidStringCancelFlightFlighttoCancel = isFlightToCancel ? flightCancel.getResources().getString(R.string._cancel_flight) : flightCancel.getResources().getString(R.string.main__finish_flying);
        }
      }
    }
    if ((dirtyFlags & 0x6L) != 0) {
        // Whether a drone is present is recorded as bit 0x40 if it is and 0x20 if it is not; only
        // 0x40 is read again in this pass.
        droneNotNull = drone != null;
      if((dirtyFlags & 0x6L) != 0) {
        if(droneNotNull) {
            dirtyFlags |= 0x40L;
        }
        else {
            dirtyFlags |= 0x20L;
        }
      }
    }
    // drone.product is read only when the drone-present bit was set in this pass.
    if ((dirtyFlags & 0x40L) != 0) {
        if (drone != null) {
          droneProduct = drone.product;
        }
    }
    // Example: a null drone gives the unknown_drone string, and a drone whose product is set gives
    // that product. A drone whose product is null gives null text.
    if ((dirtyFlags & 0x6L) != 0) {
        // read drone != null ? drone.product : @string/unknown_drone
        droneName = droneNotNull ? droneProduct : flightDroneName.getResources().getString(R.string.unknown_drone);
    }
    // The flight views are written only when the flight bit or the full-refresh bit was set.
    if ((dirtyFlags & 0x5L) != 0) {

      android.databinding.adapters.TextViewBindingAdapter.setText(this.flightCancel, flightCancelAndroidStringCancelFlightFlighttoCancel);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.flightNumber, flightId);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.gpsValue, gpsValueAndroidStringMetersHeightFeatureTo);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.radiusValue, radiusValueAndroidStringMetersRadiusFeature);
    }
    // The drone name is written only when the drone bit or the full-refresh bit was set.
    if ((dirtyFlags & 0x6L) != 0) {

      android.databinding.adapters.TextViewBindingAdapter.setText(this.flightDroneName, droneName);
    }
  }
  @NonNull
  public static ActivityFlightDetailBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityFlightDetailBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // The parent and attachToRoot are passed straight through to DataBindingUtil, which creates
    // the binding for this layout.
    return (ActivityFlightDetailBinding)DataBindingUtil.<ActivityFlightDetailBinding>inflate(inflater, com.prinoro.kaidu.R.layout.activity_flight_detail, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ActivityFlightDetailBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityFlightDetailBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and leaves the layout tag check to bind.
    return bind(inflater.inflate(com.prinoro.kaidu.R.layout.activity_flight_detail, null, false), bindingComponent);
  }
  @NonNull
  public static ActivityFlightDetailBinding bind(@NonNull android.view.View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityFlightDetailBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
    // A root view from any other layout has a different tag, so the check throws before any cast
    // into the view fields.
    if (!"layout/activity_flight_detail_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ActivityFlightDetailBinding(bindingComponent, view);
  }
  /* flag mapping
      flag 0 (0x1L): flight
      flag 1 (0x2L): drone
      flag 2 (0x4L): null
      flag 3 (0x8L): flight.isFuture() false
      flag 4 (0x10L): flight.isFuture() true
      flag 5 (0x20L): drone == null
      flag 6 (0x40L): drone != null
    flag mapping end*/
}
