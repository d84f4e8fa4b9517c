/*
 * Carries the order fields the page sends with pay, each read once from the page's JSON and kept
 * final; serverPayData is itself a JSON string, such as {'cpOrderId':'c1','money':6}.
 */
package com.elbeto.sdk.union.api;

import org.json.JSONObject;

/**
 * 游戏传入的支付信息, 取自页面的 JSON; serverPayData 为服务端下发的订单 JSON.
 */
public class PayInfo {

	private final String serverPayData;
	private final String serverId;
	private final String serverName;
	private final String roleId;
	private final String roleName;
	private final String roleLevel;
	private final String productId;
	private final String productName;

	/**
	 * optString turns a missing key into an empty string and a non-string value into its text, so
	 * {'serverPayData':'{}'} leaves the seven other fields empty.
	 */
	public PayInfo(JSONObject json) {
		serverPayData = json.optString("serverPayData");
		serverId = json.optString("serverId");
		serverName = json.optString("serverName");
		roleId = json.optString("roleId");
		roleName = json.optString("roleName");
		roleLevel = json.optString("roleLevel");
		productId = json.optString("productId");
		productName = json.optString("productName");
	}

	public String getServerPayData() {
		return serverPayData;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}
}
