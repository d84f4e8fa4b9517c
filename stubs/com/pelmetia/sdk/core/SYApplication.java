package com.pelmetia.sdk.core;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the channel SDK's application: on create it loads the application's meta-data
 * into {@link ConfigInfo}.
 */
public class SYApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			for (String key : metaData.keySet()) {
				ConfigInfo.getInstance().getConfigInfo().put(key, metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
