package jp.co.fenrovex.android.genie;

/**
 * What to render: the output size and the pages ("" for all pages, else a page number).
 */
public class RenderSettings {

	private final PrintSize printSize_;
	private final String pageRange_;

	public RenderSettings(PrintSize printSize, String pageRange) {
		this.printSize_ = printSize;
		this.pageRange_ = pageRange;
	}

	public PrintSize getPrintSize() {
		return printSize_;
	}

	public String getPageRange() {
		return pageRange_;
	}
}
