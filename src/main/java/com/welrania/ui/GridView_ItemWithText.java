/*
 * A square grid cell built from one inflated layout that holds a Button used as the picture and a
 * TextView caption. Its height is forced to match its width. A click on the button reports the
 * position stored by setCallBack to the registered MyCallBack, so the grid's owner learns which
 * cell was tapped.
 */
package com.welrania.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetec.express.R;

public class GridView_ItemWithText extends LinearLayout {
	
	Context mContext;
	
	private int mPosition;
	private Button imageBtn;
	private TextView tv;
	private MyCallBack mMyCallBack;//单击选择项接口
	
	public GridView_ItemWithText(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		init();
	}
	
	public GridView_ItemWithText(Context context) 
	{
		super(context);
		mContext = context;
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		init();
	}
	
	/**
	 * Width comes from getDefaultSize, which is 0 when the spec is UNSPECIFIED, and is then reused
	 * as an exact spec for both sides. A 150px column gives a 150x150 cell.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
        getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
      //设置本身是正方形的一个视图对象，高度取宽度的大小
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	
	public void setImage(int image) {
		if (imageBtn != null) {
			imageBtn.setBackgroundDrawable(mContext.getResources().getDrawable(image));
		}
	}
	
	 /** 
     * 填充数据 
     */  
	public void setText(String text){
		if (tv != null) {
			tv.setText(text);
		}
	}

	private void init() 
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.main_gridview_item,null);
		imageBtn = (Button)view.findViewById(R.id.main_gridview_item_image);
		tv = (TextView)view.findViewById(R.id.main_gridview_item_text);
		// tv and imageBtn are used here without null checks, so the layout must contain both ids
		// or construction throws a NullPointerException.
		tv.setTextColor(getResources().getColor(R.color.gray666666));
		// The listener reads mMyCallBack and mPosition at click time, not when it is attached, so
		// setCallBack may come later; clicks before then are ignored.
		imageBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if (mMyCallBack != null )
				{
					mMyCallBack.selectIndex(mPosition);
				}
			}
		});
		addView(view);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Calling this again replaces both the callback and the index, so the next click reports the
	 * latest position.
	 */
	public void setCallBack(MyCallBack myCallBack, int pos)
	{
		mPosition = pos;
		mMyCallBack = myCallBack;
	}
	
	/**
	 * Implemented by the grid's owner to receive the position passed to setCallBack.
	 */
	public interface MyCallBack
	{  
	    void selectIndex(int position);  
	}
}
