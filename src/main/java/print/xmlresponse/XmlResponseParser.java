/*
 * Parses XML response strings into small result holders with a non-namespace-aware pull parser.
 * parseResponse hands Execute, Resume and getPrinterStatus children of the root to matching
 * readers. parseResult and parseIdCode read fixed tags into holders that are always returned.
 * Every method catches its own exceptions: the string-level methods return whatever was filled in
 * before the error, and the element readers return null. readText and skip leave the parser on the
 * current element's end tag, so the loops can keep reading siblings.
 */
package print.xmlresponse;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlResponseParser {

	private static final String RESPONSE		= "response";
	private static final String RESUME			= "Resume";
	private static final String EXECUTE			= "Execute";
	private static final String GET_PRINTER_STATUS = "getPrinterStatus";

	private static final String RESULT			= "RESULT";
	private static final String M_FPIDCODE		= "MFPIDCODE";

	/**
	 * Returns the holder of the last recognised child, or null if none was read. Each loop stops
	 * at the first END_TAG it reaches, so a child that no branch consumes, such as a response
	 * element or an unknown tag, ends the scan at its own closing tag. A response element's
	 * children are visited as if they belonged to the root.
	 */
	public static Object parseResponse(String response) {
		Object result = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(response));
			parser.nextTag();

			// Null namespace and name accept any root element.
			parser.require(XmlPullParser.START_TAG, null, null);
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				if (name.equals(RESPONSE)) {

				}
				else if (name.equals(EXECUTE)) {
					result = parseExecute(parser);

				}
				else if (name.equals(RESUME)) {
					// ResumeResult has no fields, so a non-null one only means the Resume element
					// was read without error; its Result text is read and discarded.
					ResumeResult resume = new ResumeResult();
					try {
						parser.require(XmlPullParser.START_TAG, null, RESUME);
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() != XmlPullParser.START_TAG) {
								continue;
							}
							name = parser.getName();
							if (name.equals("Result")) {
								readText(parser);
							}
						}
					}
					catch (Exception e) {
						e.toString();
						resume = null;
					}
					result = resume;
				}
				else if (name.equals(GET_PRINTER_STATUS)) {
					result = parsePrinterStatus(parser);

				}
			}

		}
		catch (Exception e) {
			e.toString();
		}

		return result;
	}

	public static ResultInfo parseResult(String response) {
		// Fields stay null for missing tags.
		ResultInfo resultInfo = new ResultInfo();

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(response));
			parser.nextTag();

			parser.require(XmlPullParser.START_TAG, null, null);
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				if (name.equals(RESPONSE)) {

				}
				else if (name.equals(RESULT)) {
					resultInfo.result = XmlResponseParser.readText(parser);

				}
				else if (name.equals("MFPAType")) {
					resultInfo.type = XmlResponseParser.readText(parser);

				}
				else if (name.equals("MFPRCODE")) {
					resultInfo.code = XmlResponseParser.readText(parser);

				}
			}
		}
		catch (Exception e) {
			e.toString();
		}

		return resultInfo;
	}

	public static IdCodeResult parseIdCode(String response) {
		IdCodeResult idCodeResult = new IdCodeResult();

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(response));
			parser.nextTag();

			parser.require(XmlPullParser.START_TAG, null, null);
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				if (name.equals(RESPONSE)) {

				}
				else if (name.equals(RESULT)) {
					idCodeResult.result = XmlResponseParser.readText(parser);

				}
				else if (name.equals(M_FPIDCODE)) {
					String data = XmlResponseParser.readText(parser);
					String delimiter = "=";
					// Keeps the text after the last "=": "ID=ABC" gives "ABC", "ABC" and "ABC="
					// both give "ABC" because split drops trailing empty strings.
					String[] columns = data.split(delimiter);
					idCodeResult.idCode = columns[columns.length - 1];
				}
			}
		}
		catch (Exception e) {
			e.toString();
		}

		return idCodeResult;
	}

	public static ExecuteResult parseExecute(XmlPullParser s) {
		// Expects the parser on an Execute start tag and leaves it on the matching end tag. Any
		// non-numeric or empty numeric value throws NumberFormatException, and the method then
		// returns null instead of a partial result.
		ExecuteResult data = new ExecuteResult();

		try {
			s.require(XmlPullParser.START_TAG, null, EXECUTE);
			while (s.next() != XmlPullParser.END_TAG) {
				if (s.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = s.getName();

				if (name.equals("JobID")) {
					data.jobId = Integer.valueOf(XmlResponseParser.readText(s));

				}
				else if (name.equals("Result")) {
					// Parsed only to reject non-numeric values.
					int result = Integer.valueOf(XmlResponseParser.readText(s));

				}
				else if (name.equals("SetResult")) {
					int result = Integer.valueOf(XmlResponseParser.readText(s));

				}
				else if (name.equals("ValueResult")) {
					int result = Integer.valueOf(XmlResponseParser.readText(s));

				}
				else if (name.equals("MFPBscc")) {
					data.bscc = Integer.valueOf(XmlResponseParser.readText(s));

				}
				else {
					// Unknown children are consumed whole so their END_TAG does not end this loop.
					skip(s);
				}
			}
		}
		catch (Exception e) {
			e.toString();
			data = null;
		}

		return data;
	}

	public static PrinterStatus parsePrinterStatus(XmlPullParser parser) {
		// Same pattern as parseExecute; pageCount and bscc stay 0 when their tags are absent, and
		// any bad number makes the result null.
		PrinterStatus printerStatus = new PrinterStatus();

		try {
			parser.require(XmlPullParser.START_TAG, null, GET_PRINTER_STATUS);
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				if (name.equals("Result")) {
					printerStatus.result = XmlResponseParser.readText(parser);
				}
				else if (name.equals("MFPUseState")) {
					printerStatus.useState = XmlResponseParser.readText(parser);
				}
				else if (name.equals("MFPWarning")) {
					// Parsed only to reject non-numeric values.
					int warning = Integer.valueOf(readText(parser));
				}
				else if (name.equals("MFPBscc")) {
					printerStatus.bscc = Integer.valueOf(XmlResponseParser.readText(parser));
				}
				else if (name.equals("PageCount")) {
					printerStatus.pageCount = Integer.valueOf(XmlResponseParser.readText(parser));
				}
				else {
					skip(parser);
				}
			}
		}
		catch (Exception e) {
			e.toString();
			printerStatus = null;
		}
		return printerStatus;
	}

	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Returns "" when the element has no text; for an empty element the parser is then already
		// on its end tag.
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Consumes the current element and all its children, leaving the parser on its end tag.
	 */
	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Depth starts at 1 for the current start tag: for <a><b/></a> it goes 2 at <b>, 1 at
		// </b>, 0 at </a>.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}


	/**
	 * Filled by parseIdCode; idCode stays null without an MFPIDCODE tag.
	 */
	public static final class IdCodeResult {
		public String result;
		public String idCode;
	}

	public static final class ResultInfo {
		public String result;
		public String type;
		public String code;
	}

	/**
	 * Filled by parsePrinterStatus; the int fields default to 0.
	 */
	public static final class PrinterStatus {
		public String result;
		public String useState;
		public int pageCount;
		public int bscc;
	}

	public static final class ResumeResult {
	}

	/**
	 * Filled by parseExecute; jobId and bscc default to 0 when absent.
	 */
	public static final class ExecuteResult {
		public int jobId;
		public int bscc;
	}
}
