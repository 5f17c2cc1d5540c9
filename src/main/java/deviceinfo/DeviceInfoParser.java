package deviceinfo;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the total printed page count from the printer's device-status XML.
 */
public final class DeviceInfoParser {

    /** What the device-status XML tells of the printer's use. */
    public static final class Info {
        public final int totalPaperNum;

        public Info(int totalPaperNum) {
            this.totalPaperNum = totalPaperNum;
        }
    }

    /**
     * The first totalPaperNum element of xml (any namespace prefix), or null when xml has none,
     * its text is no number, or xml does not parse.
     */
    public static Info parse(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.substring(name.indexOf(':') + 1).equals("totalPaperNum")) {
                        return new Info(Integer.parseInt(parser.nextText().trim()));
                    }
                }
            }
        } catch (Exception e) {
            // No count: the caller reports -1.
        }
        return null;
    }
}
