/*
 * A header bar inflated from ui_titleview. By default, its left image zuobianImg calls
 * onBackPressed on the hosting Activity. Callers fill the two exposed LinearLayouts with their own
 * views and can set and show or hide the right TextView's text. The default click casts
 * getContext() to Activity, so a view with any other context throws a ClassCastException on that
 * click unless the listener on getBackImageView is replaced.
 */
package com.welrania.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetec.express.R;

public class TitleView extends LinearLayout {
	private RelativeLayout parentRel;
	protected LinearLayout zhongjianlayout;
	protected LinearLayout youbianlayout;
	protected ImageView zuobianImg;
	protected TextView youbianTv;
	private View.OnClickListener zuobianOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			((Activity)getContext()).onBackPressed();
		}};
	public TitleView(Context context) {
		// Passing null attributes lets both constructors share the one initView call.
		this(context,null);
	}
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	private void initView(){
		// Inflating with this as the root attaches the layout, so the findViewById calls below
		// search this view's own children.
		inflate(getContext(), R.layout.ui_titleview, this);
		zuobianImg = (ImageView)findViewById(R.id.zuobianImg);
		zhongjianlayout = (LinearLayout)findViewById(R.id.zhongjianlayout);
		youbianlayout = (LinearLayout)findViewById(R.id.youbianlayout);
		youbianTv = (TextView)findViewById(R.id.youbiantv);
		zuobianImg.setOnClickListener(zuobianOnClick);
		parentRel=(RelativeLayout)findViewById(R.id.titleParent);
	}

	public void setZuoBianVisible(){
		zuobianImg.setVisibility(View.VISIBLE);
	}
	
	public void setZuoBianGone(){
		zuobianImg.setVisibility(View.GONE);
	}
	
	public LinearLayout getZhongjianlayout(){
		return zhongjianlayout;
	}
	public LinearLayout getYoubianLayout(){
		return youbianlayout;
	}
	/**
	 * This overload takes a string resource and also forces the text visible; the String overload
	 * leaves visibility as it is.
	 */
	public void setYouBianText(int resid){
		youbianTv.setText(resid);
		if(youbianTv.getVisibility()!=View.VISIBLE){
			youbianTv.setVisibility(View.VISIBLE);
		}
	}
	
	public ImageView getBackImageView(){
		return zuobianImg;
	}
	public void setYouBianText(String text){
		youbianTv.setText(text);
	}
	public void setYouBianVisible(int visible){
		youbianTv.setVisibility(visible);
	}
	
	public void setTitleBackGroundResource(int resId){
		// Ids of zero or below are ignored, so passing 0 keeps the current background instead of
		// clearing it.
		if(resId>0){
			parentRel.setBackgroundResource(resId);
		}
	}
}
