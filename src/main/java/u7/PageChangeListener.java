package u7;

import androidx.viewpager.widget.ViewPager;

import app.document.FileEntry;
import app.document.PrintableFile;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.preview.CNDEPreviewFragment;
import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import pdf.PdfDocumentUtils;

/**
 * Follows the page shown in the document preview: updates the page information and checks a PDF
 * of the new page for a password when it is first shown.
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final CNDEPreviewFragment owner;

    public PageChangeListener(CNDEPreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /** Input stays blocked when a password dialog was opened. */
    @Override
    public void onPageSelected(int position) {
        boolean showingDialog = false;
        owner.mClickedFlg = true;

        if (owner.currentIndex != position) {
            owner.applyScale(2, true);
            owner.currentIndex = position;
            owner.updatePageInfo(false);

            FileEntry<?> item = owner.adapter != null ? owner.adapter.getItemAt(position) : null;
            if (item instanceof PrintableFile) {
                PrintableFile file = (PrintableFile) item;
                String id = file.getProperty("Id");
                // A file with an icon entry was checked before.
                if ((owner.iconIds == null || id == null || !owner.iconIds.containsKey(id))
                        && file.getFileType() == 201 && CNMLJCmnUtil.isEmpty(file.getProperty("PdfPassword"))) {
                    int ret = PdfDocumentUtils.checkOpenStatus(file.getCanonicalPath(), null);
                    if (ret == 2) {
                        // The password of the first file is tried; without one the user is asked.
                        FileEntry<?> first = owner.adapter.getItemAt(0);
                        String password = first instanceof PrintableFile
                                ? ((PrintableFile) first).getProperty("PdfPassword") : null;
                        ret = CNMLJCmnUtil.isEmpty(password) ? 3
                                : PdfDocumentUtils.checkOpenStatus(file.getCanonicalPath(), password);
                        if (ret == 0) {
                            file.setPdfPassword(password);
                            owner.adapter.notifyDataSetChanged();
                        } else if (ret == 1 || ret == 5) {
                            if (owner.iconIds != null) {
                                owner.iconIds.put(id, R.drawable.ic_common_thumbnail_pdf);
                                AppContextHolder.iconIdMap = owner.iconIds;
                            }
                        } else if (ret == 3) {
                            showingDialog = owner.showPdfPasswordDialog();
                        }
                    }
                }
                owner.updateIconClickable(file);
            }
        }
        if (!showingDialog) {
            owner.mClickedFlg = false;
        }
    }
}
