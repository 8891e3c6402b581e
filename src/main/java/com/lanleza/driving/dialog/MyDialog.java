/*
 * Builds alert dialogs and reports the user's choice through small callback interfaces: the
 * two-button builder sends its positive, negative and cancel paths to the three DialogImp methods,
 * and the one-button builder sends its button to SingelDialogImp. Both return the Builder without
 * showing it, so the caller must create and show the dialog; only the image dialog shows itself.
 */
package com.lanleza.driving.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

/**
 * 通用对话框
 */
public class MyDialog {

	public MyDialog() {
	}

	/**
	 * 两个按钮的对话框: btn1 -> setPosotive, btn2 -> setNegative, 取消 -> onCancel
	 */
	public AlertDialog.Builder creatDialog(String message, String btn1, String btn2, Context context,
			final DialogImp dialogImp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed first, so it is already closing when setPosotive runs.
				dialog.dismiss();
				dialogImp.setPosotive();
			}
		});
		builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialogImp.setNegative();
			}
		});
		// Cancelling, for example with the back key, reaches only onCancel and not setNegative, so
		// callers must handle both paths.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogImp.onCancel();
			}
		});
		return builder;
	}

	/**
	 * 一个按钮的对话框
	 */
	public AlertDialog.Builder creatSingleDialog(String message, String btn, Context context,
			final SingelDialogImp dialogImp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialogImp.setPosotive();
			}
		});
		return builder;
	}

	/**
	 * 显示一张提示图片
	 */
	public static void creatImageDialog(Context context, int resId) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(resId);
		// Lets the view's box follow the image's aspect ratio instead of leaving empty bands
		// around it.
		imageView.setAdjustViewBounds(true);
		AlertDialog dialog = new AlertDialog.Builder(context).setView(imageView).create();
		// A tap outside closes the image dialog; besides the back key this is the only way to
		// close it, since it has no buttons.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public interface DialogImp {
		void setPosotive();

		void setNegative();

		void onCancel();
	}

	public interface SingelDialogImp {
		void setPosotive();
	}
}
