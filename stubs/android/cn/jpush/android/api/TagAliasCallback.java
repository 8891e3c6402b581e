/*
 * Stand-in for the JPush SDK's TagAliasCallback (the push service is not available here):
 * only the member the app uses.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
