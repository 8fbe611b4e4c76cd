package com.welrania.ui.shuffview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetec.express.R;
import com.welrania.image.DisplayImageOptions;
import com.welrania.image.ImageLoader;
import com.welrania.ui.shuffview.data.InfoLoopResponseData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class InformationLoopPanel extends FrameLayout
{
	private FixedSpeedScroller mScroller;

	private boolean hasOnlyTwoImage = false;// 判断轮播图片是否仅有两张的变量

	/** The m current index. */
	private int mCurrentIndex = 100;

	/** The m auto play. */
	private boolean mAutoPlay = true;

	/** The m time delay. */
	private long mTimeDelay = 5;

	// item点击回调接口
	/** The m on my item click listener. */
	private OnMyItemClickListener mOnMyItemClickListener;

	/** The m view pager. */
	private InformationLoopViewPager mViewPager;

	/** 指示管理器 */
	private LinearLayout indexLinearLayout;

	/** 页面适配器 */
	private MyPagerAdapter mMyPagerAdapter;

	/** 图片地址集合 */
	private ArrayList<String> imageUrls = new ArrayList<String>();

	private TextView mDescribeText;

	// preference设置展示与否的开关
	/** The show describe. */
	private boolean showDescribe = true;

	// item点击回调接口
	/**
	 * The Interface OnMyItemClickListener.
	 */
	public interface OnMyItemClickListener
	{

		/**
		 * Called when an item is clicked.
		 * 
		 * @param itemSelectedIndex
		 *            the clicked item index
		 */
		public void OnClick(int itemSelectedIndex);

	}

	/**
	 * 根据远程图片ID包含的Pic 获取URL的ImageLoader选项
	 */
	private DisplayImageOptions mDisplayImageOptions;

	/**
	 * 上下文<br>
	 */
	private Context mContext;

	/**
	 * 服务请求结果<br>
	 */
	public InfoLoopResponseData resultData;

	/**
	 * 设置信息接口的返回数据<br>
	 * 
	 * @param infoLoopResponseData
	 *            <br>
	 */
	public void setData(InfoLoopResponseData infoLoopResponseData)
	{
		resultData = infoLoopResponseData;
		// Builds the UI on the main looper, so setData may be called from any thread.
		handlerResponse.sendEmptyMessage(0);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            第一个参数
	 */
	public InformationLoopPanel(Context context)
	{
		super(context);
		this.mContext = context;
		this.setBackgroundColor(Color.WHITE);
	}

	public InformationLoopPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		this.setBackgroundColor(Color.WHITE);
	}

	/**
	 * 保留接口，无操作
	 * 
	 * @param drawable
	 *            <br>
	 */
	public void setNormalImage(int drawable)
	{

	}

	/**
	 * 设置背景
	 * 
	 * @param drawable
	 *            <br>
	 */
	public void setNorBackgroundDrawable(int drawable)
	{
		this.setBackgroundResource(drawable);
	}

	/**
	 * Gets the current index.
	 * 
	 * @return the current index
	 */
	public int getCurrentIndex()
	{
		// Maps the ever-growing pager position back to an image index; for example position 101 with
		// 3 images gives 2, and the four views of two images fold to 0,1. It returns 0 before initUI.
		return imageViewsList == null ? 0 : mCurrentIndex % imageUrls.size();
	}

	/**
	 * Reset.
	 */
	public void reset()
	{
		// Does nothing until initUI has created the pager and adapter. It moves back to position
		// 100, so swiping backward still has room.
		if (mViewPager != null && mMyPagerAdapter != null)
		{
			// 停止自动轮播
			stopPlay();
			// 位置复位
			mCurrentIndex = 100;
			// 重新设置适配器
			mViewPager.setAdapter(mMyPagerAdapter);
			// 设置当前index
			mViewPager.setCurrentItem(mCurrentIndex);
			// 开始自动轮播
			startPlay();
		}
	}

	// preference设置展示与否的开关
	/**
	 * Sets the show describe.
	 * 
	 * @param isShow
	 *            the new show describe
	 */
	public void setShowDescribe(boolean isShow)
	{
		showDescribe = isShow;
	}

	/**
	 * 设置是否自动轮播
	 * 
	 * @param autoPlay
	 *            <br>
	 */
	public void autoPlay(boolean autoPlay)
	{
		this.mAutoPlay = autoPlay;
	}

	/**
	 * Sets the image list.
	 * 
	 * @param imageUrl
	 *            the new image list
	 */
	public void setImageList(String[] imageUrl)
	{

		// 避免重复setImage，重置界面元素
		if (imageUrl != null)
		{
			if (imageUrls != null)
			{
				// Clearing first keeps repeated calls from appending to the old URLs.
				imageUrls.clear();
			}
			// 添加传入的图片
			for (int i = 0; i < imageUrl.length; i++)
			{
				imageUrls.add(imageUrl[i]);
			}
			initUI();
		}
	}

	/**
	 * 设置每个item的点击事件*.
	 * 
	 * @param mOnMyItemClickListener
	 *            the new on my item listener
	 */
	public void setOnMyItemListener(OnMyItemClickListener mOnMyItemClickListener)
	{
		this.mOnMyItemClickListener = mOnMyItemClickListener;
	}

	/**
	 * Sets the time delay.
	 * 
	 * @param mTimeDelay
	 *            the new time delay
	 */
	public void setTimeDelay(long mTimeDelay)
	{
		this.mTimeDelay = mTimeDelay;
	}

	/**
	 * Start play.
	 */
	private void startPlay()
	{
		// Only one timer runs at a time, so repeated calls while playing do nothing.
		if (scheduledExecutorService == null)
		{
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// mTimeDelay is in seconds and serves as both the first delay and the period; the
			// default 5 turns the page every 5 s. A value of zero or below makes the executor
			// throw.
			scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), mTimeDelay, mTimeDelay, TimeUnit.SECONDS);
		}
	}

	/**
	 * Stop play.
	 */
	private void stopPlay()
	{
		if (scheduledExecutorService != null)
		{
			// A shut-down executor cannot take new tasks; clearing the field lets the next
			// startPlay create a fresh one.
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
	}

	/** The scheduled executor service. */
	private ScheduledExecutorService scheduledExecutorService;

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Attached again after a detach: the page turns start again as initUI starts them.
		if (mViewPager != null && (imageUrls.size() >= 2 || mAutoPlay))
		{
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// The timer thread would otherwise keep turning a panel that is no longer shown.
		stopPlay();
		super.onDetachedFromWindow();
	}

	/**
	 * 产生的view 放在arraylist里面方便一页点完<br>
	 */
	private ArrayList<ImageView> imageViewsList;

	/**
	 * 初始化轮播界面<br>
	 */
	private void initUI()
	{

		/**
		 * 如果轮播仓库中只有两张，则进行单独处理
		 * */
		// A later load with another count must not keep the doubling of an earlier two-image load.
		hasOnlyTwoImage = false;
		if (imageUrls.size() == 2)
		{
			// With exactly two images, each view is created twice so that four distinct views
			// cycle.
			hasOnlyTwoImage = true;
		}

		imageViewsList = new ArrayList<ImageView>();

		mDisplayImageOptions = new DisplayImageOptions();
		mDisplayImageOptions.showStubImage(R.drawable.we13_icon_logo_moren);
		mDisplayImageOptions.showImageOnFail(R.drawable.we13_icon_logo_moren);

		// 首先是填充现在的布局R.layout.flat_widget_information_autopager<br>
		removeAllViews();
		View parentView = LayoutInflater.from(mContext).inflate(R.layout.flat_widget_information_autopager, this, true);

		mViewPager = (InformationLoopViewPager) parentView.findViewById(R.id.viewPager);

		// 生成viewPager所有imageView 存放于imageViewsList 用于接下来的更换imageurl
		addImageToViewPager(parentView, hasOnlyTwoImage);

		indexLinearLayout = (LinearLayout) parentView.findViewById(R.id.indexlin);
		indexLinearLayout.removeAllViews();

		// 添加描述文件,预留
		if (showDescribe)
		{
			mDescribeText = new TextView(mContext);
			mDescribeText.setTextColor(mContext.getResources().getColor(R.color.white));
			mDescribeText.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			indexLinearLayout.addView(mDescribeText);
		}
		else
		{
			indexLinearLayout.setVisibility(View.GONE);
		}

		mViewPager.setFocusable(true);

		// 设置pager适配器类MyPagerAdapter
		mMyPagerAdapter = new MyPagerAdapter(hasOnlyTwoImage);
		mViewPager.setAdapter(mMyPagerAdapter);

		mViewPager.setOnPageChangeListener(new MyPageChangeListener(hasOnlyTwoImage));
		mViewPager.setOnTouchListener(new myViewPagerOnTouchListener());
		// 设置当前界面
		mViewPager.setCurrentItem(mCurrentIndex);
		mViewPager.setOnSingleTouchListener(mOnClickListener);
		// 反射拿到mScroller
		try
		{
			// Swaps ViewPager's private scroller for FixedSpeedScroller. If reflection fails, the
			// trace is printed and the default scroller stays.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator());
			mField.set(mViewPager, mScroller);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// 图片不少于两张或开启自动轮播时启动定时翻页
		if (imageUrls.size() >= 2 || mAutoPlay)

		{
			// 自动滚动开关开
			startPlay();
		}
	}

	/**
	 * 添加ViewPager所有ImageView
	 * */
	private void addImageToViewPager(View parentView, boolean ifOnlyTwoImage)
	{
		// With only two views, the pages on either side of the current one would be the same view
		// instance. Doubling gives four views: 0,1,0,1 by URL.
		int count = 1;
		if (ifOnlyTwoImage)
		{
			// 如果本次只加载两张图片，这里只需要加载多一级即可。
			count = 2;
		}
		for (int j = 0; j < count; j++)
		{
			for (int i = 0; i < imageUrls.size(); i++)
			{
				// image赋值<br>
				ImageView imageItem = new ImageView(mContext);
				imageItem.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				// The tag holds the URL this view was built for.
				imageItem.setTag(imageUrls.get(i));
				imageItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageViewsList.add(imageItem);
			}
		}

	}

	/**
	 * The Class MyPagerAdapter.
	 */
	private class MyPagerAdapter extends PagerAdapter
	{
		private boolean hasOnlyTwoImageView;

		public MyPagerAdapter(boolean ifTwoImage)
		{
			this.hasOnlyTwoImageView = ifTwoImage;
		}

		/**
		 * 加载图片<br>
		 * 
		 * @param container
		 *            the container
		 * @param position
		 *            the position
		 */
		@Override
		public Object instantiateItem(View container, int position)
		{
			// Any large position folds onto the view list; for example position 102 with 4 views
			// gives view 2.
			int index = position % imageViewsList.size();

			// destroyItem keeps views attached, so the view is removed before being added again.
			// Otherwise addView would fail on a view that already has a parent.
			ImageView imageITem = imageViewsList.get(index);

			((ViewPager) container).removeView(imageViewsList.get(index));
			((ViewPager) container).addView(imageViewsList.get(index));

			if (this.hasOnlyTwoImageView)
			{
				
				// In the two-image case the index runs 0..3, and index % 2 picks the URL; for
				// example view 3 uses URL 1.
				ImageLoader.getInstance(mContext).displayImage(imageUrls.get(index % 2), imageITem, mDisplayImageOptions, false, true);
			}
			else
			{
				ImageLoader.getInstance(mContext).displayImage(imageUrls.get(index), imageITem, mDisplayImageOptions, false, true);
			}
			return imageViewsList.get(index);
		}

		/**
		 * Destroy现在的view<br>
		 * 
		 * @param container
		 *            the container
		 * @param position
		 *            the position
		 * @param object
		 *            the object
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
		}

		@Override
		public int getCount()
		{
			// Fewer than two views gives a plain, non-looping pager. Otherwise the huge count
			// makes paging effectively endless in both directions from position 100.
			if (imageViewsList.size() < 2)
			{
				return imageViewsList.size();
			}
			else
			{
				return Integer.MAX_VALUE;
			}
		}

		/**
		 * Checks if is view from object.
		 * 
		 * @param view
		 *            the view
		 * @param object
		 *            the object
		 * @return true, if is view from object
		 */
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the view itself, so identity comparison is enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}

	}

	/**
	 * The Class MyPageChangeListener.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{

		private boolean hasOnlyTwoImageView;

		public MyPageChangeListener(boolean ifTwoImage)
		{
			this.hasOnlyTwoImageView = ifTwoImage;
		}

		/**
		 * On page scroll state changed.
		 * 
		 * @param state
		 *            the state
		 */
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		/**
		 * On page scrolled.
		 * 
		 * @param position
		 *            the position
		 * @param positionOffset
		 *            the position offset
		 * @param positionOffsetPixels
		 *            the position offset pixels
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		/**
		 * On page selected.
		 * 
		 * @param pos
		 *            the pos
		 */
		@Override
		public void onPageSelected(int pos)
		{
			// 改变position

			mCurrentIndex = pos;
			if (hasOnlyTwoImageView)
			{
				// Folds the four doubled views back to the two data rows.
				pos = pos % 2;
			}
			// 更新描述文字
			if (showDescribe && mDescribeText != null && resultData != null)
			{
				// Requires resultData.Row to hold a row for every image index in the same order;
				// setData fills the images in that order. Images given by setImageList alone have
				// no titles.
				mDescribeText.setText(resultData.Row.get(pos % imageViewsList.size()).title);
			}
		}

	}

	/**
	 * 判断手动之后的自动开关<br>
	 */
	private class myViewPagerOnTouchListener implements OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

			switch (event.getAction())
			{
				// 手指按住不放
			// 停止自动轮播
				case MotionEvent.ACTION_DOWN:
					// A finger on the pager pauses the timer, and lifting it restarts the timer
					// with a full delay.
					stopPlay();
					break;
				// 手指松开
				case MotionEvent.ACTION_UP:
					startPlay();
					// 重启开关
					break;
				default:
					break;
			}

			// Returning false leaves the event to the pager so swiping still works.
			return false;
		}
	}

	/**
	 * The Class SlideShowTask.
	 */
	private class SlideShowTask implements Runnable
	{

		/**
		 * Run.
		 */
		@Override
		public void run()
		{
			synchronized (mViewPager)
			{
				// Page turns are posted to the main looper because the timer thread must not touch
				// views.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/** 翻页handler */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (mAutoPlay)
			{
				// mCurrentIndex is updated in onPageSelected, so each tick moves one page forward.
				mViewPager.setCurrentItem(mCurrentIndex + 1);
			}
			else
			{
				// Turning autoplay off takes effect at the next tick, which stops the timer.
				stopPlay();
			}
		}

	};

	/** 点击命令 */
	private InformationLoopViewPager.OnSingleTouchListener mOnClickListener = new InformationLoopViewPager.OnSingleTouchListener() {

		@Override
		public void onSingleTouch()
		{
			// A tap before setOnMyItemListener does nothing. The listener receives the folded
			// image index.
			if (mOnMyItemClickListener != null)
			{
				mOnMyItemClickListener.OnClick(getCurrentIndex());
			}
		}

	};

	/**
	 * 请求接口handler<br>
	 */
	private Handler handlerResponse = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if (resultData != null)
			{
				if (resultData.Row != null)
				{
					if (resultData.Row.size() > 0)
					{
						String[] tempImages = new String[resultData.Row.size()];
						for (int i = 0; i < resultData.Row.size(); i++)
						{
							tempImages[i] = resultData.Row.get(i).pic;
						}
						// Image URLs come from each row's pic field in row order, which keeps the
						// titles aligned with the images.
						setImageList(tempImages);
					}
					else
					{
						// A missing or empty response passes null, which setImageList ignores, so
						// the current images stay.
						setImageList(null);
					}
				}
				else
				{
					setImageList(null);
				}
			}
			else
			{
				setImageList(null);
			}
		}
	};
}
