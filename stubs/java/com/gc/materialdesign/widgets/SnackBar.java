/*
 * Stand-in for the MaterialDesign library's SnackBar, which is not served here: a bar at the
 * bottom of the activity with the text and an optional button that runs the listener. It goes
 * after a few seconds, or when its button is pressed.
 */
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar {
	private final Activity activity;
	private final String text;
	private final String buttonText;
	private final View.OnClickListener onClick;

	public SnackBar(Activity activity, String text) {
		this(activity, text, null, null);
	}

	public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClick) {
		this.activity = activity;
		this.text = text;
		this.buttonText = buttonText;
		this.onClick = onClick;
	}

	public void show() {
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		final LinearLayout bar = new LinearLayout(activity);
		bar.setBackgroundColor(0xFF323232);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView message = new TextView(activity);
		message.setText(text);
		message.setTextColor(0xFFFFFFFF);
		message.setPadding(24, 24, 24, 24);
		bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (buttonText != null) {
			Button button = new Button(activity);
			button.setText(buttonText);
			button.setOnClickListener(v -> {
				content.removeView(bar);
				if (onClick != null) {
					onClick.onClick(v);
				}
			});
			bar.addView(button);
		}
		content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		bar.postDelayed(() -> content.removeView(bar), 3000);
	}
}
