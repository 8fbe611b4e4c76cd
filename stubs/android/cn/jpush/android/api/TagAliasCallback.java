/*
 * Stand-in for the JPush push client's TagAliasCallback (the push service is not served here).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** code 0: set; 6002: timed out, the device is offline. */
	void gotResult(int code, String alias, Set<String> tags);
}
