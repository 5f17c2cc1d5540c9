package com.google.firebase.inappmessaging.internal;

import app.print.model.PairContent;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

/**
 * Sends the chosen guide reply (StatusStore.pair) to the printer. Stand-in: the device step that
 * carries the reply is not in this program, so the send always fails.
 */
public final class SendGuideReplyOnSubscribe implements CompletableOnSubscribe {
    public final PrinterDevice printer;
    public final PairContent content;

    public SendGuideReplyOnSubscribe(PrinterDevice printer, PairContent content) {
        this.printer = printer;
        this.content = content;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        emitter.onError(new IllegalStateException("send reply unavailable"));
    }
}
