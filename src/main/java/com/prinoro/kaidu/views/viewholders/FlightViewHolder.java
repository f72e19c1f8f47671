/*
 * Fills one flight list row: the constructor finds the child views once, and bindToFlight writes a
 * flight's id, status, times and drone into them. The status colour and label wording follow the
 * flight's flags, status and timing. The drone comes from the shared AuthUser singleton.
 */
package com.prinoro.kaidu.views.viewholders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoro.kaidu.R;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.network.AuthUser;

import java.text.DateFormat;

public class FlightViewHolder extends RecyclerView.ViewHolder {
  private TextView flightNumber;
  private TextView flightStatus;
  private TextView flightStart;
  private TextView flightEnd;
  private TextView droneName;
  private TextView droneSerial;
  private TextView endLabel;
  private TextView startLabel;

  public FlightViewHolder(View itemView) {
    super(itemView);

    flightNumber = (TextView) itemView.findViewById(R.id.flight_number);
    flightStatus = (TextView) itemView.findViewById(R.id.flight_status);
    flightStart = (TextView) itemView.findViewById(R.id.flight_started_date);
    flightEnd = (TextView) itemView.findViewById(R.id.flight_ended_date);
    droneName = (TextView) itemView.findViewById(R.id.flight_drone_name);
    endLabel = (TextView) itemView.findViewById(R.id.flight_ended_label);
    startLabel = (TextView) itemView.findViewById(R.id.flight_started_label);
    droneIcon = (ImageView) itemView.findViewById(R.id.flight_drone_icon);
  }

  /**
   * Each bind resets every written view, since a recycled holder may still show an earlier
   * flight's values.
   */
  public void bindToFlight(Context ctx, Flight flight) {
    flightNumber.setText(flight.id);
    flightStatus.setText(flight.getStatusStringRes());
    // Green is the default. A warning turns it red and takes precedence over info, which turns it
    // orange.
    flightStatus.setTextColor(ContextCompat.getColor(ctx, R.color.green_light));
    if (flight.hasWarning()) flightStatus.setTextColor(ContextCompat.getColor(ctx, R.color.red));
    else if (flight.hasInfo()) flightStatus.setTextColor(ContextCompat.getColor(ctx, R.color.orange));

    // A flight that is not yet past, whether running or upcoming, reads "ends".
    if (!flight.isPast()) {
      endLabel.setText(R.string._ends);
    } else {
      endLabel.setText(R.string._ended);
    }

    // Only a future flight reads "starts", so a running flight shows "started" with "ends".
    if (flight.isFuture()) {
      startLabel.setText(R.string._starts);
    } else {
      startLabel.setText(R.string._started);
    }

    // This runs after the warning and info checks, so an erased flight always ends up dark grey.
    if (flight.status == Zone.ZoneStatus.ERASED) {
      flightStatus.setTextColor(ContextCompat.getColor(ctx, R.color.grey_dark2));
    }

    // The date is short and the time is medium, in the device's default locale.
    flightStart.setText(
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
            .format(flight.from));
    flightEnd.setText(
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
            .format(flight.till));
    // A drone missing from AuthUser shows a fallback string. Otherwise the drone's product is
    // shown rather than its name.
    Drone currentDrone = AuthUser.getInstance().getDrone(flight.getDroneId());
    if (currentDrone != null) {
      droneName.setText(currentDrone.product);
    } else {
      droneName.setText(R.string.unknown_drone);
    }
  }

  private ImageView droneIcon;
}
