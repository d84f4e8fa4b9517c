/*
 * Application class whose onCreate only runs the inherited SDK startup.
 */
package com.pelmetia.sdkDemo;

import com.pelmetia.sdk.core.SYApplication;

public class App extends SYApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
