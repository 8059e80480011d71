/*
 * Application class that wraps the base context with the language from LocaleUtil and installs
 * MultiDex. Only in the main process does onCreate set the static instance and start JPush and
 * crash reporting; in other processes instance stays null.
 */
package com.belnofen.tais.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import app.BaseApp;

import cn.jpush.android.api.JPushInterface;

import crash.CrashReporter;

import util.LocaleUtil;
import r2.LogUtil;
import r2.TextUtil;

public class MyApp extends BaseApp {

    public static MyApp instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.applyLanguage(base));

        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the LocaleUtil language to the application context again after each
        // configuration change.
        LocaleUtil.applyLanguage(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The process name equals the package name only in the main process, so the setup below
        // runs there and nowhere else.
        if (TextUtils.equals(getPackageName(), TextUtil.getProcessName())) {

            instance = this;

            onMainProcessCreate();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Cleared so the static reference does not outlive the application object.
        instance = null;
    }

    private  void onMainProcessCreate() {
        initJPush();
        initBugly();
    }

    /**
     * 极光初始化
     */
    public  void initJPush() {

        //关闭debug开关
        JPushInterface.setDebugMode(false);
        //初始化sdk
        JPushInterface.init(this);

        LogUtil.e("====================极光JiGuang初始化...");
    }

    public  void initBugly() {
        String appId = "YOUR_BUGLY_APP_ID";
        LogUtil.e("===========bugly-------init------：[%s]", appId);
        CrashReporter.init(getApplicationContext(), appId, false);
    }
}
