/*
 * Shows a screen built only from the activity_acercade layout, with no other logic.
 */
package com.weldavel.saludintegral;

import android.app.Activity;
import android.os.Bundle;

public class AcercaDeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acercade);
	}

}
