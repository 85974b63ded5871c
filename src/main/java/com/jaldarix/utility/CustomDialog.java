package com.jaldarix.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The quiz's wrong-answer dialog: it shows the definition the player picked beside the correct
 * one, with the positive button alone: the dialog's layout has no pair of buttons.
 */
public class CustomDialog extends Dialog
{
	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder
	{
		private Context context;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		// The quiz passes only placeholder texts here; the dialog shows the two answers instead.
		public Builder setTitle(String title) {
			return this;
		}

		public Builder setMessage(String message) {
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		// The dialog has no Cancel; Confirm alone moves the quiz on.
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			return this;
		}

		/** wrong and right are definitions, rendered as HTML like the quiz's options. */
		public CustomDialog create(String wrong, String right) {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Only Confirm moves the quiz on, so Back does not close the dialog.
			dialog.setCancelable(false);

			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(pad, pad, pad, pad);
			addText(layout, "Your answer", true);
			addText(layout, wrong, false);
			addText(layout, "Correct answer", true);
			addText(layout, right, false);

			Button confirm = new Button(context);
			confirm.setText(positiveButtonText);
			confirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			LinearLayout.LayoutParams below = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			below.topMargin = pad;
			layout.addView(confirm, below);

			dialog.setContentView(layout);
			return dialog;
		}

		private void addText(LinearLayout layout, String text, boolean heading) {
			TextView view = new TextView(context);
			if (heading) {
				view.setText(text);
				view.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				view.setText(Html.fromHtml(text == null ? "" : text));
			}
			layout.addView(view);
		}
	}
}
