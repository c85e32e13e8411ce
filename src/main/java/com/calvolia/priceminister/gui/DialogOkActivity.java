package com.calvolia.priceminister.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvolia.priceminister.R;

/**
 * Shows a reminder while the app runs: the extras "title" and "msg" with an OK button that closes
 * it.
 */
public class DialogOkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_ok);

		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tvMessage)).setText(getIntent().getStringExtra("msg"));
		((Button) findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
