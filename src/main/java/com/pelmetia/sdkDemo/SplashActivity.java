/*
 * When the inherited splash ends, opens a game activity found by class name, then finishes itself.
 */
package com.pelmetia.sdkDemo;

import android.content.Intent;

import com.sum.wsdk.WanSplashActivity;

public class SplashActivity extends WanSplashActivity {
    @Override
    public void onSplashStop() {

        try {
            // The target class is resolved by name at runtime, so a missing class only surfaces
            // here as a thrown exception.
            startActivity(new Intent(SplashActivity.this,
                    Class.forName("com.elbeto.h5game.H5GameActivity")));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        //销毁掉当前闪屏页面
        SplashActivity.this.finish();

    }
}
