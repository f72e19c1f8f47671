/*
 * Caches the name, serial and icon views of one drone list row so an adapter can fill them without
 * searching the layout again.
 */
package com.prinoro.kaidu.views.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoro.kaidu.R;

public class DroneViewHolder extends RecyclerView.ViewHolder {
  public TextView droneName;
  public TextView droneSerial;
  public ImageView droneIcon;

  public DroneViewHolder(View itemView) {
    super(itemView);

    // Each lookup runs once per holder, and the cast assumes the row layout defines these ids with
    // matching view types.
    droneName = (TextView) itemView.findViewById(R.id.drone_name);
    droneSerial = (TextView) itemView.findViewById(R.id.drone_serial);
    droneIcon = (ImageView) itemView.findViewById(R.id.drone_icon);
  }
}
