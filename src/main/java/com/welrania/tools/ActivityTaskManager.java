/*
 * Lazily created singleton that maps string keys to open activities, so one screen can finish
 * another by key or finish all of them.
 */
package com.welrania.tools;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps screens by name, so a later screen can close them.
 */
public class ActivityTaskManager {

	/**
	 * Created on first getInstance; the getter is synchronized, so concurrent first calls get one
	 * instance.
	 */
	private static ActivityTaskManager instance;

	private Map<String, Activity> activityMap = new HashMap<String, Activity>();

	public static synchronized ActivityTaskManager getInstance() {
		if (instance == null) {
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	public void putActivity(String key, Activity activity) {
		// A second put under the same key replaces the earlier activity without finishing it.
		activityMap.put(key, activity);
	}

	/** Finishes the screen kept under key and forgets it; an unknown key does nothing. */
	public void removeActivity(String key) {
		Activity activity = activityMap.remove(key);
		if (activity != null) {
			activity.finish();
		}
	}

	public void closeAllActivity() {
		// Finishes every kept activity and then empties the map.
		for (Activity activity : activityMap.values()) {
			activity.finish();
		}
		activityMap.clear();
	}
}
