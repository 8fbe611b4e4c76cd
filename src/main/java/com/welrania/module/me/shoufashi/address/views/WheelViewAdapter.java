/*
 * Supplies a wheel with its item count and a view for each index and for empty slots, built from a
 * recyclable convertView or fresh under parent. It also lets data set observers register and
 * unregister.
 */
package com.welrania.module.me.shoufashi.address.views;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter { //地址适配器，为数据提供视图

	  public int getItemsCount();//取得项目的数量
	    
	  public View getItem(int index, View convertView, ViewGroup parent); //取得项目的视图,  "index" 项目编号
	  //，"convertView"中获取项目视图，"null"，如果它是空的，或父ViewGroup的"parent"视图。
	   
	  public View getEmptyItem(View convertView, ViewGroup parent);//获取空的项目视图
	  //"convertView"中获取项目视图，"null"，如果它是空的，或父 ViewGroup的"parent"视图。
	    
	  public void registerDataSetObserver(final DataSetObserver observer);//注册观察  
	    
	  public void unregisterDataSetObserver(final DataSetObserver observer);//取消注册

}
