/*
 * An immutable union uid and user name, both of which H5GameActivity passes to the page's
 * onLoginSuccess.
 */
package com.elbeto.sdk.union.bridge;

/**
 * 聚合SDK的用户, 由登录服务器校验令牌后返回.
 */
public class UserInfo {

	private final String uid;
	private final String userName;

	public UserInfo(String uid, String userName) {
		this.uid = uid;
		this.userName = userName;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}
}
