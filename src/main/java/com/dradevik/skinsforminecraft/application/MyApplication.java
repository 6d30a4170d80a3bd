package com.dradevik.skinsforminecraft.application;

import android.app.Application;

/**
 * The app's Application class, named in the manifest; every screen reaches it through
 * BaseActivity.initialize().
 */
public class MyApplication extends Application {
}
