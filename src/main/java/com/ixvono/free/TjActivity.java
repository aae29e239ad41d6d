/*
 * An activity that only runs the base onCreate and sets no content view.
 */
package com.ixvono.free;

import android.app.Activity;
import android.os.Bundle;

public class TjActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
