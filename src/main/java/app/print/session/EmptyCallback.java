/*
 * Supplies empty implementations of every session callback method, so a subclass overrides only
 * the events it needs; each default here ignores its arguments and does nothing.
 */
package app.print.session;

import android.content.Context;

import print.session.BaseSession;
import print.session.SessionRegistry;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterMarker;

public abstract class EmptyCallback implements SessionRegistry.SessionCallback {
    public EmptyCallback(){
        super();
    }


    public void onComplete(int result, int detail, BaseSession session) {
    }

    public void onProgress(int current, int total) {
    }

    public void onError(Context context, int code, PrinterMarker[] markers, int detail) {
    }

    public void onNotify(int code, String message) {
    }

}
