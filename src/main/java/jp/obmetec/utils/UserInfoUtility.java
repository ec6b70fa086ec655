/*
 * Returns a user ID string that native code supplies through JNI.
 */
package jp.obmetec.utils;

public final class UserInfoUtility {
	public static native String getSMGameUserIdForJni();
	public static String getSMUserGameId() {
		return getSMGameUserIdForJni();
	}
}
