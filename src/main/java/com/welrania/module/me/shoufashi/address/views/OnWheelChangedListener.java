/*
 * Callback receiving a wheel with its old and new values.
 */
package com.welrania.module.me.shoufashi.address.views;

public interface OnWheelChangedListener { //轮改观察者接口
	
	  public void onChanged(final WheelView wheel, final int oldValue, final int newValue);//每个WheelView改变时调用

}
