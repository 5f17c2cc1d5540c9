/*
 * Gives a PDF page its own PageSize, copying width and height from the caller's object into a new
 * one linked back to this page.
 */
package jp.co.fenrovex.android.genie.pdf;

public class PDFPage {
    private PageSize pageSize_;
    
    private PDFPage() {    	
    }
    
    public PDFPage(PageSize pageSize) {
    	pageSize_ = new PageSize(this);
    	pageSize_.width = pageSize.width;
    	pageSize_.height = pageSize.height;
    }

    public PageSize getPageSize() {
    	// Callers get the live object, so editing its fields changes this page.
    	return pageSize_;
    }
    
    public static class PageSize {
    	final PDFPage page;
		public int width;
		public int height;

		public PageSize(final PDFPage page) {
    		this.page = page;
    	}
    }
}
