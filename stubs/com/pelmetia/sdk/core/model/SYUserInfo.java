package com.pelmetia.sdk.core.model;

/**
 * Stand-in for the channel SDK's user: the account's token.
 */
public class SYUserInfo {

	private final String token;

	public SYUserInfo(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
