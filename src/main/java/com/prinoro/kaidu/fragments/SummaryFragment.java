/*
 * Shows the final summary page of the guide. It reads position and license URL the same way as its
 * parent, but always inflates the fifth guide layout through data binding. It adds a second button
 * that opens the drone-adding screen. Both buttons share one click handler that first runs the
 * parent's handler.
 */
package com.prinoro.kaidu.fragments;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prinoro.kaidu.DroneAddActivity;
import com.prinoro.kaidu.R;
import com.prinoro.kaidu.databinding.FragmentGuide5Binding;

public class SummaryFragment extends LicenseFragment {
    protected FragmentGuide5Binding mBinding;
    protected Button mAddDroneButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
            mLicenseUrl = savedInstanceState.getString(ARG_LICENCE_URL);
        } else {
            Bundle args = getArguments(); // Get the arguments of the fragment
            mCurrentPosition = args.getInt(ARG_POSITION);
            mLicenseUrl = args.getString(ARG_LICENCE_URL);
        }

        // The position does not affect the layout here; the binding is kept in mBinding.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_guide_5, container, false);
        View v = mBinding.getRoot();

        mAgreeButton = v.findViewById(R.id.agree_button);
        mAgreeButton.setOnClickListener(this);

        mAddDroneButton = (Button) v.findViewById(R.id.add_drone);
        mAddDroneButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // The parent runs first for every click, so pressing the add-drone button also reports
        // onAgreePushed with the current position before the activity is started.
        super.onClick(v);
        if(v.getId() == R.id.add_drone) {
            startActivity(DroneAddActivity.startIntent(getActivity()));
        }
    }
}
