/*
 * Binds a Drone's text fields onto the views of the activity_drone_detail layout through the
 * Android data binding library. A binding is made by inflate or bind, which check the root view's
 * layout tag and then run the constructor. The constructor resolves the layout's views into fields
 * and calls invalidateAll so that a first bind is scheduled. setDrone stores the model, sets a
 * dirty bit and requests a rebind. The framework then calls executeBindings, which takes and
 * clears the dirty bits under the object's lock and copies four strings from the drone into four
 * text views.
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

public class ActivityDroneDetailBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps each listed view id to its slot in the bindings array so that mapBindings can place it;
    // slots 0 to 4 hold the root and the four text views, whose tags the constructor clears with
    // setTag(null).
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.drone_icon, 5);
    sViewsWithIds.put(R.id.delimiter, 6);
    sViewsWithIds.put(R.id.drone_registration_number_label, 7);
    sViewsWithIds.put(R.id.delimiter_second, 8);
    sViewsWithIds.put(R.id.flight_list_link, 9);
    sViewsWithIds.put(R.id.delimiter_third, 10);
    sViewsWithIds.put(R.id.drone_description_container, 11);
    sViewsWithIds.put(R.id.drone_remove, 12);
  }
  // views
  @NonNull
  public final android.view.View delimiter;
  @NonNull
  public final android.view.View delimiterSecond;
  @NonNull
  public final android.view.View delimiterThird;
  @NonNull
  public final android.widget.ScrollView droneDescriptionContainer;
  @NonNull
  public final android.widget.ImageView droneIcon;
  @NonNull
  public final android.widget.TextView droneManufacturer;
  @NonNull
  public final android.widget.TextView droneName;
  @NonNull
  public final android.widget.TextView droneRegistrationNumberLabel;
  @NonNull
  public final android.widget.Button droneRemove;
  @NonNull
  public final android.widget.TextView flightListLink;
  @NonNull
  private final android.support.constraint.ConstraintLayout mboundView0;
  @NonNull
  private final android.widget.TextView mboundView3;
  @NonNull
  private final android.widget.TextView mboundView4;
  // variables
  @Nullable
  private Drone mDrone;
  /**
   * Starts with every bit set, so hasPendingBindings reports work even before the constructor's
   * invalidateAll; bit 0x1 marks the drone as changed and bit 0x2 marks a full refresh.
   */
  private long mDirtyFlags = -1L;

  public ActivityDroneDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    // The array size of 13 covers slots 0 through 12, and 12 is the highest index placed in
    // sViewsWithIds.
    final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
    this.delimiter = (android.view.View) bindings[6];
    this.delimiterSecond = (android.view.View) bindings[8];
    this.delimiterThird = (android.view.View) bindings[10];
    this.droneDescriptionContainer = (android.widget.ScrollView) bindings[11];
    this.droneIcon = (android.widget.ImageView) bindings[5];
    this.droneManufacturer = (android.widget.TextView) bindings[2];
    this.droneManufacturer.setTag(null);
    this.droneName = (android.widget.TextView) bindings[1];
    this.droneName.setTag(null);
    this.droneRegistrationNumberLabel = (android.widget.TextView) bindings[7];
    this.droneRemove = (android.widget.Button) bindings[12];
    this.flightListLink = (android.widget.TextView) bindings[9];
    this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView3 = (android.widget.TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (android.widget.TextView) bindings[4];
    this.mboundView4.setTag(null);
    setRootTag(root);
    // Schedules the first bind so the four text views are filled from mDrone even if setDrone is
    // never called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // A plain assignment is enough here because executeBindings tests the mask 0x3, which
        // already includes 0x2.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit counts as pending, including the -1 left from construction.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Variable id 1 is the only one this layout accepts; any other id returns false so the caller
    // can tell the value was ignored.
    if (1 == variableId) {
      setDrone((Drone) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setDrone(@Nullable Drone Drone) {
    // Only the dirty bits are guarded by the lock; the model reference itself is written outside
    // it.
    this.mDrone = Drone;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Observers of property id 1 are told first, and the rebind that pushes the new values into
    // the views comes after.
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  @Nullable
  public Drone getDrone() {
    return mDrone;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so a field change never forces a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Clearing the bits under the lock means a setDrone call that arrives during this pass sets
      // a fresh bit and causes another pass, so the change is not lost.
      mDirtyFlags = 0;
    }
    java.lang.String droneRegistrationNumber = null;
    java.lang.String droneProduct = null;
    java.lang.String droneModelNumber = null;
    java.lang.String droneManufacturerName = null;
    Drone drone = mDrone;

    if ((dirtyFlags & 0x3L) != 0) {

        // A null drone leaves all four strings null, so the views are overwritten with null text
        // and no earlier values remain.
        if (drone != null) {
          // read drone.registrationNumber
          droneRegistrationNumber = drone.registrationNumber;
          // read drone.product
          droneProduct = drone.product;
          // read drone.modelNumber
          droneModelNumber = drone.modelNumber;
          // read drone.manufacturer
          droneManufacturerName = drone.manufacturer;
        }
    }
    // Both triggers pass the 0x3 mask: after setDrone the flags are 0x1, and after invalidateAll
    // they are 0x2.
    if ((dirtyFlags & 0x3L) != 0) {

      android.databinding.adapters.TextViewBindingAdapter.setText(this.droneManufacturer, droneManufacturerName);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.droneName, droneProduct);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, droneRegistrationNumber);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, droneModelNumber);
    }
  }
  @NonNull
  public static ActivityDroneDetailBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityDroneDetailBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // The parent and attachToRoot are passed straight through to DataBindingUtil, which creates
    // the binding for this layout.
    return (ActivityDroneDetailBinding)DataBindingUtil.<ActivityDroneDetailBinding>inflate(inflater, com.prinoro.kaidu.R.layout.activity_drone_detail, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ActivityDroneDetailBinding inflate(@NonNull android.view.LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityDroneDetailBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent, then relies on bind to check the layout tag.
    return bind(inflater.inflate(com.prinoro.kaidu.R.layout.activity_drone_detail, null, false), bindingComponent);
  }
  @NonNull
  public static ActivityDroneDetailBinding bind(@NonNull android.view.View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityDroneDetailBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
    // A view inflated from any other layout carries a different tag, so this throws rather than
    // casting the wrong views into the fields.
    if (!"layout/activity_drone_detail_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ActivityDroneDetailBinding(bindingComponent, view);
  }
  /* flag mapping
      flag 0 (0x1L): drone
      flag 1 (0x2L): null
    flag mapping end*/
}
