/*
 * Starts the app process: loading the class first loads the native library "dfclient", then
 * onCreate sets up the crash handler, the JNI message environment, device info, the HTTP resource
 * cache and the resource lookup. After that it starts ShareSDK and JPush.
 */
package com.telvavan.client.base;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.telvavan.client.base.utils.TFCrashHandler;
import com.telvavan.client.base.utils.TFDeviceInfo;
import com.telvavan.client.base.utils.TFHttpResourceCache;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFResourceManager;

public class TFApplication extends Application {
    static {
        // Runs when the class is initialized, so the native code is loaded before onCreate calls
        // initJNIEnv.
        System.loadLibrary("dfclient");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        TFCrashHandler catchHandler = TFCrashHandler.getInstance(); 
        catchHandler.init(this);
        
        // A failed JNI setup aborts app start with an unchecked exception.
        if (!TFMessageFactory.initJNIEnv(this)) {
            throw new RuntimeException();
        }
        
        TFDeviceInfo.init(this);
        
        TFHttpResourceCache.init(this);
        // Later code looks up view ids by name through TFResourceManager, so it is initialized
        // here at startup.
        TFResourceManager.init(this);
        

        ShareSDK.initSDK(this);
        
        //初始化jpush
        JPushInterface.init(this);
        JPushInterface.setDebugMode(false);
    }
}
