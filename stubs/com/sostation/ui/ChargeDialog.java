package com.sostation.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for the sostation SDK's charge dialog: shows the good's name and price, and its
 * confirm button calls the listener and finishes.
 */
public class ChargeDialog extends Activity {

	private static ChargeListener listener = null;

	public static void setChargeListener(ChargeListener chargeListener) {
		listener = chargeListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView goodName = new TextView(this);
		goodName.setText(extras.getString("goodname"));
		layout.addView(goodName);
		TextView price = new TextView(this);
		price.setText("价格：" + extras.getInt("price"));
		layout.addView(price);
		Button confirm = new Button(this);
		confirm.setText("确定");
		confirm.setOnClickListener(v -> {
			listener.onConfirm();
			finish();
		});
		layout.addView(confirm);
		setContentView(layout);
	}
}
