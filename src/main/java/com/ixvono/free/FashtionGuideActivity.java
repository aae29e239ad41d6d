/*
 * Shows no layout of its own; onCreate only applies the Transparent style after the base call.
 */
package com.ixvono.free;

import android.app.Activity;
import android.os.Bundle;

public class FashtionGuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTheme(R.style.Transparent);
    }
}
