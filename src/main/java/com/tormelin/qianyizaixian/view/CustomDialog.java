/*
 * Builds a dialog from the inflated custom_dialog layout. The Builder collects a title, a content
 * view, button texts and listeners, and create() copies them into the layout, wires each button
 * and sets the layout as the dialog's content. Each setter returns the Builder so calls can be
 * chained, and nothing is read until create, so the order of the setter calls does not matter.
 */
package com.tormelin.qianyizaixian.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;

/**
 * 自定义对话框：标题、内容视图和两个按钮，用Builder构建。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Each create call builds a new CustomDialog from the current builder fields, so one builder
	 * can produce several dialogs.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 构建对话框；没有设置的按钮不显示，两个都没有时整个按钮栏隐藏。
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// This must come before setContentView below, because Android rejects window feature
			// requests once content has been set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			((FrameLayout) layout.findViewById(R.id.dialog_content)).addView(contentView);

			setButton(dialog, (Button) layout.findViewById(R.id.dialog_positive),
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.dialog_negative),
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			// This runs after both buttons are set up, so the bar is hidden only when neither text
			// was given; with only a negative text, the bar stays with one button.
			if (positiveButtonText == null && negativeButtonText == null) {
				layout.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			// The click only forwards the dialog and which to the listener and does not dismiss
			// the dialog, so a listener that should close it must do so itself.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
