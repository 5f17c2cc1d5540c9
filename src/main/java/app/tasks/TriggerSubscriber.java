package app.tasks;

import com.google.firebase.inappmessaging.internal.ImpressionStorageClient;
import com.google.firebase.inappmessaging.internal.injection.modules.ProgrammaticContextualTriggerFlowableModule;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import functional.Consumer2;
import functional.Function2;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsAutoReply;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsUiInfo;

/**
 * Callback that, depending on the object it wraps, subscribes a contextual trigger emitter,
 * handles an impression storage error or picks the auto-reply of smart getting-start contents.
 */
public final class TriggerSubscriber implements ObservableOnSubscribe, Function2, Consumer2 {

    /**
     * Its type depends on which method is called; each method casts it and throws
     * ClassCastException if it does not match.
     */
    public final Object body;

    public TriggerSubscriber(Object body) {
        this.body = body;
    }

    @Override
    public void subscribe(ObservableEmitter observableEmitter) {
        ProgrammaticContextualTriggerFlowableModule.b((ProgrammaticContextualTriggerFlowableModule) body, (p5.c_2.a_2) observableEmitter);
    }

    @Override
    public void accept(Object th) {
        ImpressionStorageClient.c((ImpressionStorageClient) this.body, (Throwable) th);
    }

    @Override
    public Object apply(Object obj) {
        // Only a smart getting-start contents info is accepted here; body must hold the default
        // auto-reply.
        CLSSSmartGettingStartContentsInfo info = (CLSSSmartGettingStartContentsInfo) obj;
        CLSSSmartGettingStartContentsAutoReply defaultReply = (CLSSSmartGettingStartContentsAutoReply) this.body;
        // The state UI info takes priority, then the first scene UI info, then the default reply.
        CLSSSmartGettingStartContentsAutoReply autoReply = info.getStateUiInfo() != null ? info.getStateUiInfo().getAutoReply() : info.getSceneUiInfos() != null ? ((CLSSSmartGettingStartContentsUiInfo) info.getSceneUiInfos().get(0)).getAutoReply() : defaultReply;
        // Fall back to the default reply when the chosen UI info has none
        return autoReply != null ? autoReply : defaultReply;
    }
}
