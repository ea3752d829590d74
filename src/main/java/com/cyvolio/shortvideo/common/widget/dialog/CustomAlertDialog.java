/*
 * Provides an alert-style dialog whose content and key handling are delegated to an
 * AlertController. The nested Builder collects title, message, buttons, items, custom view and
 * listeners into AlertController.AlertParams. create builds the dialog and applies those params to
 * its controller. The controller installs its content in onCreate, which runs when the dialog is
 * first shown, and it gets first refusal on key events. A theme id of 0 falls back to the current
 * theme's alertDialogTheme.
 */
package com.cyvolio.shortvideo.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;

public class CustomAlertDialog extends Dialog implements DialogInterface {
	private AlertController controller;

	public static class Builder {
		private final AlertController.AlertParams params;
		private int theme;

		public Builder(Context context) {
			this(context, resolveDialogTheme(context, 0));
		}

		/**
		 * The params context is wrapped in the resolved theme, so getText and getTextArray calls
		 * in the setters read through that theme.
		 */
		public Builder(Context context, int theme) {
			params = new AlertController.AlertParams(new ContextThemeWrapper(
					context, resolveDialogTheme(context, theme)));
			// The raw id, possibly 0, is kept; the dialog constructor resolves it again in the
			// same way.
			this.theme = theme;
		}

		public Builder setMessage(int messageId) {
			params.message = params.context.getText(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			params.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId,
				final OnClickListener listener) {
			params.positiveButtonText = params.context.getText(textId);
			params.positiveButtonListener = listener;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener onCancelListener) {
			params.onCancelListener = onCancelListener;
			return this;
		}

		public Builder setView(View view) {
			params.view = view;
			// Marks that no explicit spacing was given for the custom view.
			params.viewSpacingSpecified = false;
			return this;
		}

		public Builder setTitle(CharSequence title) {
			params.title = title;
			return this;
		}

		public Builder setItems(CharSequence[] items, OnClickListener listener) {
			params.items = items;
			params.onClickListener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(
					params.context, theme);
			// Params go to the controller before cancel and key settings, which apply to the
			// dialog itself.
			params.apply(dialog.controller);
			// A cancelable dialog is also cancelled by touching outside; a non-cancelable one
			// keeps the default outside-touch behaviour.
			dialog.setCancelable(params.cancelable);
			if (params.cancelable) {
				dialog.setCanceledOnTouchOutside(true);
			}
			dialog.setOnCancelListener(params.onCancelListener);
			// Only a non-null key listener is set, so none is replaced with null.
			if (params.onKeyListener != null) {
				dialog.setOnKeyListener(params.onKeyListener);
			}
			return dialog;
		}

		public Builder setTitleResource(int titleId) {
			params.title = params.context.getText(titleId);
			return this;
		}

		public Builder setNegativeButton(int textId, OnClickListener listener) {
			params.negativeButtonText = params.context.getText(textId);
			params.negativeButtonListener = listener;
			return this;
		}

		public Builder setItemsResource(int itemsId, OnClickListener listener) {
			params.items = params.context.getResources().getTextArray(itemsId);
			params.onClickListener = listener;
			return this;
		}
	}

	/**
	 * Creates the dialog with the default alert dialog theme.
	 */
	protected CustomAlertDialog(Context context) {
		// Passing the resolved id means the other constructor sees a non-zero id when the theme
		// defines one.
		this(context, resolveDialogTheme(context, 0));
	}

	protected CustomAlertDialog(Context context, int theme) {
		super(context, resolveDialogTheme(context, theme));
		// The controller uses getContext(), the dialog's theme-wrapped context, plus this window,
		// so the content it builds later follows the dialog theme.
		controller = new AlertController(getContext(), this, getWindow());
	}

	/**
	 * Returns resid when it is non-zero; otherwise the resource id of the current theme's
	 * alertDialogTheme attribute, or 0 when the theme does not define it.
	 */
	static int resolveDialogTheme(Context context, int resid) {
		if (resid != 0) {
			return resid;
		}
		final TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme,
				outValue, true);
		// resourceId stays 0 when the attribute does not resolve to a resource.
		return outValue.resourceId;
	}

	public void refresh() {
		controller.refresh();
	}
	
	

	public void setCustomView(View view) {
		controller.setCustomView(view);
	}
	
	public void updateTitle(CharSequence text) {
		controller.updateTitle(text);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content is installed after the base onCreate, at first show; controller calls that
		// depend on installed views rely on this having run.
		controller.installContent();
	}

	/**
	 * Key events are offered to the controller before the default handling.
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (controller.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (controller.onKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// The title is sent to both the window and the controller's title view.
		controller.setTitle(title);
	}

}
