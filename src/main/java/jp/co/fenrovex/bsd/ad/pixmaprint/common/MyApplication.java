/*
 * Loads the native library "clsswrapper" once, when the application class is initialized.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.common;

import android.app.Application;

/**
 * MyApplicationクラス
 *
 */
public class MyApplication extends Application {
    static {
        System.loadLibrary("clsswrapper");
    }
}
