/*
 * Fragment page with a single button that starts the DiZhiBo_XinJian activity. Its init is left
 * empty because this page shows no loaded data.
 */
package com.welrania.module.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvetec.express.R;
import com.welrania.module.BaseFragment;
import com.welrania.module.me.dizhibo.DiZhiBo_XinJian;

/**
 * The "新建" page: opens the new-address form.
 */
public class MeMydizhibo_new extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.me_dizhibo_new, container, false);
		view.findViewById(R.id.me_dizhibo_new_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), DiZhiBo_XinJian.class));
			}
		});
		return view;
	}

	@Override
	public void init() {
		// nothing to reload: the form opens in its own screen
	}
}
