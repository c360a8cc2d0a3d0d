/*
 * Reads both extras from the launching intent; openurl is read only when the button is clicked.
 */
package com.sostation.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for the sostation SDK's tip dialog: shows tiptext, and its button opens openurl
 * with ACTION_VIEW and finishes.
 */
public class TipDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tip = new TextView(this);
		tip.setText(extras.getString("tiptext"));
		layout.addView(tip);
		Button open = new Button(this);
		open.setText("确定");
		open.setOnClickListener(v -> {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("openurl"))));
			finish();
		});
		layout.addView(open);
		setContentView(layout);
	}
}
