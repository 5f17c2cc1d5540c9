/*
 * Pairs native routines for producing an auth code and a pairing-key hash with byte-array
 * overloads. The overloads convert arguments and results through the platform default charset. A
 * small pull-parser helper extracts element text from an XML string, for example from a device's
 * response.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.wifi;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class RemoteUiAccessService {
    public static native String generateAuthCode(String str, String str2);

    public static native String makePairingKeyHashForValidation(String str);

    public static String generateAuthCode(byte[] code, String pairingKey) {
        // The bytes are decoded with the platform default charset before the native call.
        return generateAuthCode(new String(code), pairingKey);
    }

    public static byte[] makePairingKeyHashForValidation(byte[] source) {
        // The native string result is re-encoded with the platform default charset.
        return makePairingKeyHashForValidation(new String(source)).getBytes();
    }

    // Returns the text of the first element with the given name, or null
    public static String getText(String xml, String tagName) {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, names are compared as written, including any prefix.
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            parser.setInput(new StringReader(xml));
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, null);
            do {
                // A match counts only when the event right after the start tag is text. For
                // example, in <a><b>x</b></a>, "b" yields "x", but "a" is passed over because its
                // next event is a tag.
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(tagName) && parser.next() == XmlPullParser.TEXT) {
                    return parser.getText();
                }
            } while (parser.next() != XmlPullParser.END_DOCUMENT);
        } catch (Exception e) {
        }
        return null;
    }
}
