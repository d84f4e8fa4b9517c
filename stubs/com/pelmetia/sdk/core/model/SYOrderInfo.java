package com.pelmetia.sdk.core.model;

import java.util.HashMap;

/**
 * Stand-in for the channel SDK's order: each field under its name.
 */
public class SYOrderInfo extends HashMap<String, String> {

	public void setUid(String value) { put("uid", value); }
	public void setAppId(String value) { put("appId", value); }
	public void setServerId(String value) { put("serverId", value); }
	public void setServerName(String value) { put("serverName", value); }
	public void setRoleId(String value) { put("roleId", value); }
	public void setRoleName(String value) { put("roleName", value); }
	public void setRoleLevel(String value) { put("roleLevel", value); }
	public void setCpOrderId(String value) { put("cpOrderId", value); }
	public void setMoney(String value) { put("money", value); }
	public void setProductId(String value) { put("productId", value); }
	public void setProductName(String value) { put("productName", value); }
	public void setProductDesc(String value) { put("productDesc", value); }
	public void setCount(String value) { put("count", value); }
	public void setQuantifier(String value) { put("quantifier", value); }
	public void setTime(String value) { put("time", value); }
	public void setExtString(String value) { put("extString", value); }
}
