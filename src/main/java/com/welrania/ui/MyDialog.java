/*
 * A message dialog on a fixed layout with one text view and two buttons. A caller sets the text
 * and buttons through setContent or setHtmlContent, attaches a callback, then shows it. Either
 * click hands back the type stored by the last setter, so one callback can tell several dialogs
 * apart. A click never dismisses the dialog.
 */
package com.welrania.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvetec.express.R;

/**
 * Message dialog with a left (确定) and a right (取消) button; each hands the dialog's type to
 * the callback. The caller dismisses it.
 */
public class MyDialog extends Dialog implements View.OnClickListener {

	private TextView mContent;
	private Button mLeftBtn;
	private Button mRightBtn;
	/**
	 * Set by the last setContent or setHtmlContent call and passed unchanged to whichever button
	 * is clicked.
	 */
	private int mType;
	private onDialogCallBack mDialogCallBack;

	public interface onDialogCallBack {
		void leftButton(int type);

		void RightButton(int type);
	}

	public MyDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.view_mydialog);
		mContent = (TextView) findViewById(R.id.mydialog_content);
		mLeftBtn = (Button) findViewById(R.id.mydialog_left);
		mRightBtn = (Button) findViewById(R.id.mydialog_right);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
	}

	/** A single-button dialog shows only the left button; null names keep 确定 and 取消. */
	public void setContent(String content, boolean isSingleButton, String leftName, String rightName, int type) {
		mContent.setText(content);
		setButtons(isSingleButton, leftName, rightName, type);
	}

	/** As setContent, with the content read as HTML. */
	public void setHtmlContent(String content, boolean isSingleButton, String leftName, String rightName, int type) {
		mContent.setText(Html.fromHtml(content));
		setButtons(isSingleButton, leftName, rightName, type);
	}

	/**
	 * Both text setters end here, so the labels and the type are always replaced along with the
	 * text; GONE takes the right button out of the layout rather than just hiding it.
	 */
	private void setButtons(boolean isSingleButton, String leftName, String rightName, int type) {
		mType = type;
		mLeftBtn.setText(leftName != null ? leftName : "确定");
		mRightBtn.setText(rightName != null ? rightName : "取消");
		mRightBtn.setVisibility(isSingleButton ? View.GONE : View.VISIBLE);
	}

	public void setDialogCallBack(onDialogCallBack dialogCallBack) {
		mDialogCallBack = dialogCallBack;
	}

	public void showDialog() {
		show();
	}

	@Override
	public void onClick(View v) {
		// With no callback a click does nothing, and the dialog stays open.
		if (mDialogCallBack == null) {
			return;
		}
		// Any view other than the left button counts as the right one; only these two views are
		// given this listener.
		if (v == mLeftBtn) {
			mDialogCallBack.leftButton(mType);
		} else {
			mDialogCallBack.RightButton(mType);
		}
	}
}
