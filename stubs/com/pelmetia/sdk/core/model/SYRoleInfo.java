package com.pelmetia.sdk.core.model;

import java.util.HashMap;

/**
 * Stand-in for the channel SDK's role: each field under its name.
 */
public class SYRoleInfo extends HashMap<String, String> {

	public void setRoleId(String value) { put("roleId", value); }
	public void setRoleName(String value) { put("roleName", value); }
	public void setRoleLevel(String value) { put("roleLevel", value); }
	public void setServerId(String value) { put("serverId", value); }
	public void setServerName(String value) { put("serverName", value); }
	public void setRoleCreateTime(String value) { put("roleCreateTime", value); }
	public void setFightValue(String value) { put("fightValue", value); }
	public void setMoneyNum(String value) { put("moneyNum", value); }
	public void setVip(String value) { put("vip", value); }
	public void setRoleLevelTime(String value) { put("roleLevelTime", value); }
	public void setPartyId(String value) { put("partyId", value); }
	public void setPartyName(String value) { put("partyName", value); }
	public void setPartyRoleId(String value) { put("partyRoleId", value); }
	public void setPartyRoleName(String value) { put("partyRoleName", value); }
	public void setGender(String value) { put("gender", value); }
	public void setProfessionId(String value) { put("professionId", value); }
	public void setProfession(String value) { put("profession", value); }
	public void setFriendList(String value) { put("friendList", value); }
	public void setAttach(String value) { put("attach", value); }
}
