package com.welrania.viewpagerindicator;

/**
 * From PagerAdapter class, for keep low coupling,use icon instead of title
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code position}.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	/**
	 * Return the number of views available.
	 */
	int getCount();

}
