package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

/**
 * Reads smart getting-start contents through the native CLSS library. Without the library each
 * method returns null.
 */
public final class CLSSSmartGettingStartContentsUtil {

	private CLSSSmartGettingStartContentsUtil() {
	}

	private static native CLSSSmartGettingStartContentsInfo WrapperGetSmartGettingStartContentsInfo(String name, String description, String xml);

	public static CLSSSmartGettingStartContentsInfo getSmartGettingStartContentsInfo(String name, String description, String xml) {
		try {
			return WrapperGetSmartGettingStartContentsInfo(name, description, xml);
		} catch (UnsatisfiedLinkError err) {
			return null;
		}
	}

	private static native String WrapperGetVelvaNexContentsXmlVersion(String xml);

	public static String getVelvaNexContentsXmlVersion(String xml) {
		try {
			return WrapperGetVelvaNexContentsXmlVersion(xml);
		} catch (UnsatisfiedLinkError err) {
			return null;
		}
	}
}
