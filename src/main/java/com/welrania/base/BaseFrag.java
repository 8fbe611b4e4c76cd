/*
 * Base fragment that logs each lifecycle and menu callback through Logg.v and builds its content
 * view once. That view is a vertical LinearLayout holding an optional title bar from
 * createTitleView, which is then handed to setTitleView, above the subclass view from
 * initContainerView. Later onCreateView calls detach that same layout from its old parent and
 * return it, so the abstract builders run once per fragment instance and subclass views keep their
 * state. onPause also hides the soft keyboard.
 */
package com.welrania.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.welrania.tools.Logg;
import com.welrania.ui.TitleView;

/**
 * Fragment基类
 * 
 */
public abstract class BaseFrag extends Fragment {

	protected Object mTag;

	/**
	 * Set in onAttach and appended by most hooks to name the concrete subclass; Class.toString
	 * gives "class " followed by the full name.
	 */
	Class<? extends Fragment> fragmentClass;
	/**
	 * Started again in onAttach; every hook appends to it and empties it after logging. onInflate
	 * runs before onAttach, so it starts empty.
	 */
	private StringBuilder logSb = new StringBuilder();
	/**
	 * Built in the first onCreateView and kept across view destruction, so the fragment reuses its
	 * views instead of building them again.
	 */
	private LinearLayout rootLayout;

	/**
	 * Read only when the layout is first built, so a subclass must change it before its first
	 * onCreateView to drop the title bar.
	 */
	protected boolean hasTitleView = true;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// This hook, like onActivityResult and onInflate, appends no class name, so its log line
		// shows only the label.
		logSb.append(" onHiddenChanged.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logSb.append(" onActivityResult.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		logSb.append(" onInflate.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Must run before the class-tagged hooks that append this field; it also seeds the fresh
		// builder below.
		fragmentClass = this.getClass();

		logSb = new StringBuilder(fragmentClass.toString());
		logSb.append(" onAttach.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		logSb.append(fragmentClass);
		logSb.append(" onCreateAnimation.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());

		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logSb.append(fragmentClass);
		logSb.append(" onCreate.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		logSb.append(fragmentClass);
		logSb.append(" onCreateView.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		
		
		// Reusing skips createTitleView and initContainerView, so each is called at most once per
		// fragment instance.
		if (rootLayout != null) {
			// 复用已创建的布局，先从原父布局中移除
			ViewGroup parent = (ViewGroup) rootLayout.getParent();

			// Removal is needed because a view can have only one parent; a layout still attached
			// to its old container would make the framework's addView throw.
			if (parent != null) {
				parent.removeView(rootLayout);
			}

		} else 
		{
			rootLayout = new LinearLayout(getActivity());
			rootLayout.setOrientation(LinearLayout.VERTICAL);

			// The title bar is added first so it sits above the content in the vertical layout.
			if (hasTitleView) {
				TitleView titlebarview = createTitleView();
				rootLayout.addView(titlebarview);
				setTitleView(titlebarview);
			}

			View containerView = initContainerView(inflater, container,
					savedInstanceState);
			// A null content view leaves only the title bar; a non-null one fills the rest of the
			// layout.
			if (containerView != null) {
				rootLayout.addView(containerView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		return rootLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		logSb.append(fragmentClass);
		logSb.append(" onViewCreated.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		logSb.append(fragmentClass);
		logSb.append(" onActivityCreated.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		logSb.append(fragmentClass);
		logSb.append(" onStart.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		super.onStart();
	}

	@Override
	public void onResume() {
		logSb.append(fragmentClass);
		logSb.append(" onResume.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		logSb.append(fragmentClass);
		logSb.append(" onSaveInstanceState.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		logSb.append(fragmentClass);
		logSb.append(" onConfigurationChanged.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		logSb.append(fragmentClass);
		logSb.append(" onPause.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		// Each pause hides the soft keyboard before the superclass runs.
		hideSoftInputFromWindow();
		super.onPause();
	}

	@Override
	public void onStop() {
		logSb.append(fragmentClass);
		logSb.append(" onStop.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		super.onStop();
	}

	@Override
	public void onLowMemory() {
		logSb.append(fragmentClass);
		logSb.append(" onLowMemory.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		super.onLowMemory();
	}

	@Override
	public void onDestroyView() {
		logSb.append(fragmentClass);
		logSb.append(" onDestroyView.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Unlike most hooks here, logging follows the superclass call.
		super.onDestroy();
		logSb.append(fragmentClass);
		logSb.append(" onDestroy.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
	}

	@Override
	public void onDetach() {
		logSb.append(fragmentClass);
		logSb.append(" onDetach.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		super.onDetach();
	}

	@Override
	public void onDestroyOptionsMenu() {
		logSb.append(fragmentClass);
		logSb.append(" onDestroyOptionsMenu.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		super.onDestroyOptionsMenu();
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		logSb.append(fragmentClass);
		logSb.append(" onOptionsMenuClosed.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		logSb.append(fragmentClass);
		logSb.append(" onCreateContextMenu.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		logSb.append(fragmentClass);
		logSb.append(" onContextItemSelected.....");
		Logg.v(logSb.toString());
		logSb.delete(0, logSb.length());
		return super.onContextItemSelected(item);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputFromWindow() {
		Activity act = getActivity();
		InputMethodManager iMManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (iMManager != null) {
			// Works from the activity's focused view: with no focused view nothing is hidden, and
			// HIDE_NOT_ALWAYS leaves a keyboard opened with SHOW_FORCED showing.
			View currentFocus = act.getCurrentFocus();
			if (currentFocus != null) {
				iMManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}


	/**
	 * Called once while the first layout is built; the returned view is added to the layout and
	 * then passed to setTitleView.
	 */
	protected abstract TitleView createTitleView();

	protected abstract void setTitleView(TitleView view);

	/**
	 * Receives the inflater and container from onCreateView; the base class adds the result to its
	 * own layout, so it should not be attached to container.
	 */
	protected abstract View initContainerView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

}
