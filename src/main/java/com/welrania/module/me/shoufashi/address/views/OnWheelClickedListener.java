/*
 * Callback receiving the wheel and the index of the clicked item.
 */
package com.welrania.module.me.shoufashi.address.views;

public interface OnWheelClickedListener { //轮点击观察者接口
   
	public void onItemClicked(final WheelView wheel, final int itemIndex);    //每个WheelView点击时被调用

}
