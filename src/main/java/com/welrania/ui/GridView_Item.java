/*
 * A square cell: it inflates one layout holding an ImageView, stretches that layout to fill
 * itself, and forces its height to equal the width it is given. Callers set the picture through
 * setImage or reach the image view through getImgView.
 */
package com.welrania.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvetec.express.R;

public class GridView_Item extends LinearLayout {
	
	Context mContext;
	
	private int mPosition;
	private ImageView iv;
	
	public GridView_Item(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		init();
	}
	
	public GridView_Item(Context context) 
	{
		super(context);
		mContext = context;
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		init();
	}

	/**
	 * getDefaultSize with a zero minimum takes the spec's size for AT_MOST and EXACTLY and 0 for
	 * UNSPECIFIED. That width is then reused as an EXACTLY spec for both sides, so a 200px column
	 * gives a 200x200 cell.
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

	
	/**
	 * Sets the background, not the image source, and does nothing when the layout had no view with
	 * id img.
	 */
	public void setImage(int image) {
		if (iv != null) {
			iv.setBackgroundDrawable(mContext.getResources().getDrawable(image));
		}
	}

	/**
	 * When no image view was found, this returns a new ImageView that is not attached, so changes
	 * to it never appear in this cell.
	 */
	public ImageView getImgView() 
	{
		if(iv != null)
			return iv;
		else
			return new ImageView(mContext);
	}

	/**
	 * The view is inflated with a null parent, so the MATCH_PARENT params set after addView are
	 * what make it fill this square.
	 */
	private void init() 
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.mycommount_item,null);
		iv = (ImageView)view.findViewById(R.id.img);
		addView(view);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
