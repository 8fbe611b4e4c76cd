/*
 * A full-screen popup that offers delete, album, camera and cancel choices for a picture and
 * reports the choice to an ISelectPictureListener. With showDelete false, the camera row is hidden
 * and the delete row is relabelled as the take-photo choice, so onClick checks showDelete again to
 * route it. A tap on the outer area closes the popup only after setCancelTouchOutside(true). The
 * listener and that flag are read when an event happens, so both may be set after construction.
 */
package com.welrania.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvetec.express.R;

public class SelectPicturePopWindow extends PopupWindow implements View.OnClickListener {

	private TextView deleteTV;
	private TextView albumTV;
	private TextView cameraTV;
	private TextView cancelTV;// 取消按钮
	private boolean cancelTouchOutside = false;
	private boolean showDelete = true;
	
	private ISelectPictureListener listener = null;

	/**
	 * showDelete is stored before initView because initView reads it to decide which rows appear.
	 */
	public SelectPicturePopWindow(Context context, boolean showDelete) {
		super(context);
		this.showDelete = showDelete;
		initView(context);
	}
	
	public void setListener(ISelectPictureListener listener) {
		this.listener = listener;
	}
	
	public void setCancelTouchOutside(boolean value) {
		cancelTouchOutside = value;
	}
	
	private void initView(Context context) {

		View view = LayoutInflater.from(context).inflate(R.layout.pop_select_picture, null);
		deleteTV = (TextView) view.findViewById(R.id.deleteTextView);
		albumTV = (TextView) view.findViewById(R.id.albumTextView);
		cameraTV = (TextView) view.findViewById(R.id.cameraTextView);
		cancelTV = (TextView) view.findViewById(R.id.cancelTextView);
		
		initListeners();
		
		// 设置要显示的view
		setContentView(view);
		// 设置弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可获得焦点
		setFocusable(true);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.heise_40));
		// With MATCH_PARENT for both width and height, the popup fills its window, and this color
		// drawable covers the area around the content.
		setBackgroundDrawable(dw);

		view.findViewById(R.id.view_qingjingmingpian_bianji_outside).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The check runs on every touch event that reaches this view, starting with
				// ACTION_DOWN. Returning false lets the touch carry on to other handlers.
				if (cancelTouchOutside )
					dismiss();
				return false;
			}
		});
		
		// In this mode the choices left are the relabelled row for taking a photo, the album row
		// and cancel.
		if(!showDelete) {
			cameraTV.setVisibility(View.GONE);
			 deleteTV.setText(R.string.taking_pictures);
			 deleteTV.setTextColor(context.getResources().getColor(R.color.heise));
		}
	}

	private void initListeners() {
		deleteTV.setOnClickListener(this);
		cancelTV.setOnClickListener(this);
		albumTV.setOnClickListener(this);
		cameraTV.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteTextView:
			// For this row, dismiss sits inside the listener check, so with no listener set the
			// popup stays open.
			if(listener != null) {
				// showDelete decides whether this row means delete or take photo, which matches
				// the label set in initView.
				if(showDelete) {
					listener.onDeletePicture();
				} else {
					listener.onTakePhotos();
				}
				dismiss();
			}
			break;
		case R.id.cameraTextView:
			if(listener != null) {
				listener.onTakePhotos();
			}
			dismiss();
			break;
		case R.id.albumTextView:
			if(listener != null) {
				listener.onSelectPicture();
			}
			dismiss();
			break;
		case R.id.cancelTextView:
			if(listener != null) {
				listener.onSelectCancel();
			}
			dismiss();
			break;
		default:
			break;
		}
	}
	
	public interface ISelectPictureListener {
		void onDeletePicture();
		void onSelectPicture();
		void onTakePhotos();
		void onSelectCancel();
	}
}
