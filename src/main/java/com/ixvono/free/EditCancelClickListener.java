package com.ixvono.free;

import android.content.DialogInterface;

import com.flurry.android.u;

class EditCancelClickListener implements DialogInterface.OnClickListener {
	
	final MainMessageHandler owner;
	
	EditCancelClickListener(MainMessageHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		u.a("click_cancel_edit", false);
		// cancel() also runs any cancel listener on the dialog.
		dialog.cancel();
	}

}
