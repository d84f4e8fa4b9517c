package com.pelmetia.sdk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the channel SDK's configuration: the application's meta-data, loaded by
 * {@link SYApplication}.
 */
public class ConfigInfo {

	private static final ConfigInfo INSTANCE = new ConfigInfo();

	private final Map<String, Object> configInfo = new HashMap<String, Object>();

	public static ConfigInfo getInstance() {
		return INSTANCE;
	}

	public Map<String, Object> getConfigInfo() {
		return configInfo;
	}
}
