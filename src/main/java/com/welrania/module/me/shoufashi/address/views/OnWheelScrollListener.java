package com.welrania.module.me.shoufashi.address.views;

public interface OnWheelScrollListener { // 观察者在滚动时，可以 WheelView 实现此接口
	
    /**
     * Both callbacks receive the wheel, so one listener can watch several wheels at once.
     */
    public void onScrollingStarted(final WheelView wheel);//滚动开始时调用 

    public void onScrollingFinished(final WheelView wheel);//滚动停止时调用
}
