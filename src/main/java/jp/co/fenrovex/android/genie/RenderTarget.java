package jp.co.fenrovex.android.genie;

import jp.co.fenrovex.android.genie.pdf.PDFDocument;

/**
 * Input of the rendering.
 */
public class RenderTarget {

	private final PDFDocument document_;

	private RenderTarget(PDFDocument document) {
		this.document_ = document;
	}

	public static RenderTarget createPDFTarget(PDFDocument document) {
		return new RenderTarget(document);
	}

	public PDFDocument getDocument() {
		return document_;
	}
}
