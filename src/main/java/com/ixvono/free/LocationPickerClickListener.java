/*
 * Applies a choice from one of four list dialogs on the location screen: it stores the picked
 * index on the activity, then redraws all four labels from the PhoneCodes tables.
 */
package com.ixvono.free;

import android.content.DialogInterface;

import unnamed.PhoneCodes;

class LocationPickerClickListener implements DialogInterface.OnClickListener {

	final QLocationActivity activity;
	/**
	 * 1 sets the province index, 2 the city, 3 the carrier and 4 the brand; any other value
	 * changes no index but still refreshes the labels.
	 */
	final int pickerType;
	
	/**
	 * @param owner 所属界面
	 * @param type 选择类型
	 */
	LocationPickerClickListener(QLocationActivity owner, int type) {
	    activity = owner;
	    pickerType = type;
    }
	
	/**
	 * 单击事件响应
	 * @param dialog DialogInterface
	 * @param wichButton int
	 */
	@Override
	public void onClick(DialogInterface dialog, int wichButton) {
        if (pickerType == 1) {
            activity.provinceIndex = wichButton;
            // A new province resets the city to its first entry, so the old province's city index
            // is not reused; a new carrier resets the brand the same way.
            activity.cityIndex = 0;
        } else if (pickerType == 2) {
            activity.cityIndex = wichButton;
        } else if (pickerType == 3) {
            activity.carrierIndex = wichButton;
            activity.brandIndex = 0;
        } else if (pickerType == 4) {
            activity.brandIndex = wichButton;
        }
        activity.provinceView.getLabel().setText(PhoneCodes.provinceAreaCodes[activity.provinceIndex][1]);
        // City and brand rows hold pairs with the label at odd positions, so city index 2 reads
        // column 5.
        activity.cityView.getLabel().setText(PhoneCodes.cityAreaCodes[activity.provinceIndex][activity.cityIndex*2+1]);
        activity.carrierView.getLabel().setText(PhoneCodes.operatorCodes[activity.carrierIndex][1]);
        activity.brandView.getLabel().setText(PhoneCodes.operatorPlans[activity.carrierIndex][activity.brandIndex*2+1]);
        dialog.dismiss();
	}
}
