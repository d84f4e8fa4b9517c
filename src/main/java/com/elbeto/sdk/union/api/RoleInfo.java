/*
 * Carries the role fields the page reports, read once from its JSON with optString and kept final.
 */
package com.elbeto.sdk.union.api;

import org.json.JSONObject;

/**
 * 游戏上报的角色信息, 取自页面的 JSON; type 为上报的时机.
 */
public class RoleInfo {

	private final String type;
	private final String roleId;
	private final String roleName;
	private final String roleLevel;
	private final String serverId;
	private final String serverName;
	private final String rolePower;

	/**
	 * Missing keys give empty strings: the test role
	 * {'roleId':'r1','roleName':'hero','serverId':'s1'} leaves type, roleLevel, serverName and
	 * rolePower empty.
	 */
	public RoleInfo(JSONObject json) {
		type = json.optString("type");
		roleId = json.optString("roleId");
		roleName = json.optString("roleName");
		roleLevel = json.optString("roleLevel");
		serverId = json.optString("serverId");
		serverName = json.optString("serverName");
		rolePower = json.optString("rolePower");
	}

	public String getType() {
		return type;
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

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRolePower() {
		return rolePower;
	}
}
