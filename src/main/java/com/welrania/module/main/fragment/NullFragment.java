/*
 * A BaseFragment with no view of its own and an init that does nothing.
 */
package com.welrania.module.main.fragment;

import com.welrania.module.BaseFragment;

public class NullFragment extends BaseFragment {

	@Override
	public void init() {
		
	}

}
