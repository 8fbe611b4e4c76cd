package com.welrania.module.me.shoufashi.address.views;

/**
 * This data source returns plain strings rather than views, unlike WheelViewAdapter.
 */
public interface WheelAdapter {//接口数据提供者
	
	 public int getItemsCount(); //返回向量项的数目，必须 >0
	  
	 public String getItem(final int index);//返回向量项的项目值
	   //“索引”的项目索引，返回在给定索引
	 //项目的文本值，如果索引超出范围时，必须返回null
	 
	 public int getMaximumLength();//返回向量项目最大长度

}
