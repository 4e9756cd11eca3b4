/*
 * Shows a dialog with no title and two buttons, whose listeners may be given before or after the
 * dialog is first created. Each setter stores its listener and, once onCreate has found the
 * buttons, also attaches it at once.
 */
package com.almenex.tickethoy.app.TH;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Asks whether the event should be added to the calendar, with a "Sí" and a "No" button.
 */
public class CustomDialog extends Dialog {

	private Button btnSi;
	private Button btnNo;
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;

	public CustomDialog(Activity a) {
		super(a);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		btnSi = (Button) findViewById(R.id.btnSiDialog);
		btnNo = (Button) findViewById(R.id.btnNoDialog);
		// Listeners set before onCreate are attached here; later ones in the setters.
		btnSi.setOnClickListener(positiveListener);
		btnNo.setOnClickListener(negativeListener);
	}

	public void setPositiveClickListener(View.OnClickListener listener) {
		positiveListener = listener;
		// btnSi stays null until onCreate has run.
		if (btnSi != null) {
			btnSi.setOnClickListener(listener);
		}
	}

	public void setNegativeClickListener(View.OnClickListener listener) {
		negativeListener = listener;
		if (btnNo != null) {
			btnNo.setOnClickListener(listener);
		}
	}
}
