package app.tasks;

import functional.Function2;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsAutoReply;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsUiInfo;

/**
 * Picks the auto-reply of smart getting-start contents.
 */
public final class TriggerSubscriber implements Function2 {

    /**
     * The default auto-reply; apply casts it and throws ClassCastException if it does not match.
     */
    public final Object body;

    public TriggerSubscriber(Object body) {
        this.body = body;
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
