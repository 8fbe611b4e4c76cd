/*
 * A title bar that inflates view_title into itself and exposes a back button, a title text and a
 * right-hand button. setContent sets the title and the visibility of both buttons and attaches
 * their click listeners; until it runs, this class gives the buttons no click handling. The back
 * button goes to the OnTitleCallBack when one is set, and otherwise finishes the hosting Activity.
 * setRedStyle and setRightButton only restyle views, so they can be called any time after
 * construction.
 */
package com.welrania.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetec.express.R;

public class MyTitleView extends LinearLayout {
	
	public static final int STYLE_MESSAGE = 1;//只有消息样式
	public static final int STYLE_MESSAGEWITHRED = 2;//有消息提示的样式
	private Context mContext;
	
	private View view;
	
	private Button mBackBtn;
	private TextView mContent;
	private Button mMessageBtn;
	private RelativeLayout mBackGround;
	
	private boolean isRedStyle;
	
	private OnTitleCallBack mOnTitleCallBack;
	
	public MyTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public MyTitleView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	private void init() {
		// Passing this as the root attaches the layout to this view, so the returned view is this
		// view and the lookups below search its children.
		view = LayoutInflater.from(mContext).inflate(R.layout.view_title, this);
		
		mBackBtn = (Button) view.findViewById(R.id.title_back);
		mContent = (TextView) view.findViewById(R.id.title_content);
		mMessageBtn = (Button) view.findViewById(R.id.title_message);
		mBackGround = (RelativeLayout) view.findViewById(R.id.title_backgroung);
	}
	
	public void setRedStyle(){
		mBackGround.setBackgroundColor(mContext.getResources().getColor(R.color.blue414B91));
		mContent.setTextColor(mContext.getResources().getColor(R.color.white));
		isRedStyle = true;
	}
	
	/**
	 * @param style 右侧按钮的样式
	 */
	public void setRightButton(int style){
		// Any other style value leaves the current background unchanged.
		switch (style) {
		case STYLE_MESSAGE:
			mMessageBtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.com_btn_tianjia_1_normal_01));
			break;
		case STYLE_MESSAGEWITHRED:
			mMessageBtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.com_btn_xiaoxi_normal_01));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Calling this again replaces the callback and creates new listeners, which read
	 * mOnTitleCallBack at click time. Passing null makes the back button finish the Activity and
	 * the right button do nothing.
	 */
	public void setContent(String title,boolean isLeftVisible,boolean isRightVisible,OnTitleCallBack onTitleCallBack){
		this.mOnTitleCallBack = onTitleCallBack;
		mContent.setText(title);
		if(isLeftVisible){
			mBackBtn.setVisibility(View.VISIBLE);
		}else{
			mBackBtn.setVisibility(View.GONE);
		}
		
		if(isRightVisible){
			mMessageBtn.setVisibility(View.VISIBLE);
		}else{
			mMessageBtn.setVisibility(View.GONE);
		}
		
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback and the default finish both run only when the context is an
				// Activity; with any other context a back tap does nothing, even if a callback is
				// set.
				if (mContext instanceof Activity) {
					if(mOnTitleCallBack != null)
						mOnTitleCallBack.LeftOnClick();
					else{
						((Activity) mContext).finish();
					}
				}
			}
		});
		mMessageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnTitleCallBack != null)
					mOnTitleCallBack.RightOnClick();
			}
		});
	}
	
	/**
	 * LeftOnClick replaces the default finish on back, and RightOnClick is the only handling the
	 * right button gets.
	 */
	public interface OnTitleCallBack
	{  
	   public abstract void LeftOnClick();
	   public abstract void RightOnClick();
	}
	
}
