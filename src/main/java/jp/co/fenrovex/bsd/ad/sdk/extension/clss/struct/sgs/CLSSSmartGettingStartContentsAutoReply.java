package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

/**
 * The auto-reply of a scene or state of smart getting-start contents, as the native CLSS library
 * gives it.
 */
public class CLSSSmartGettingStartContentsAutoReply {
}
