/*
 * Reacts to pager page selection in a PreviewFragment; scroll callbacks are ignored. Clicks are
 * locked first, and on a real page change the zoom is reset, the new page recorded and its info
 * refreshed. A PrintableFile page with no known status icon gets a lazy open check when its file
 * type is 201 and it has no password, retrying with the first page's password. The outcome either
 * stores the password on the page, records an icon in the shared statusIcons map or opens the
 * password dialog. Clicks are unlocked at the end unless that dialog is showing.
 */
package preview;

import androidx.viewpager.widget.ViewPager;

import app.document.FileEntry;
import app.document.PrintableFile;
import app.network.SessionState;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;

import pdf.PdfDocumentUtils;

public final class PageChangeListener implements ViewPager.OnPageChangeListener
{
    public final PreviewFragment owner;

    public PageChangeListener(PreviewFragment previewFragment)
    {
        owner = previewFragment;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        ;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        ;
    }

    @Override
    public void onPageSelected(int position)
    {
        boolean showingDialog = false;

        PreviewFragment.lockClicks(owner);

        // Reselecting the current page skips everything except the lock and unlock.
        if (owner.currentPage != position)
        {
            owner.applyZoomToPages(2, true);
            owner.currentPage = position;
            owner.updatePageInfo(false);

            // Lazy check for passwords
            if (owner.pagerAdapter != null)
            {
                FileEntry currentItem = owner.pagerAdapter.getItemAt(owner.currentPage);
                if (currentItem instanceof PrintableFile)
                {
                    PrintableFile pFile = (PrintableFile) currentItem;
                    String id = pFile.getProperty("Id");
                    int statusIcon = 0;
                    // The check runs only when there is no icon map, the page has no Id, or the
                    // map has no entry for that Id, so a page that already has an icon is not
                    // checked again.
                    if (owner.statusIcons == null || id == null || (!owner.statusIcons.containsKey(id)))
                    {
                        String currentPsw = pFile.getProperty("PdfPassword");
                        if (pFile.getFileType() == 201)
                        {
                            if (CNMLJCmnUtil.isEmpty(currentPsw))
                            {
                                // The first attempt opens the file with no password. Only a result
                                // of 2 leads on to the first-page retry; any other result leaves
                                // the page as it is.
                                statusIcon = PdfDocumentUtils.checkOpenStatus(currentItem.getCanonicalPath(), null);
                                if(statusIcon == 2)
                                {
                                    // Retry with the password stored on the first page
                                    FileEntry firstItem = owner.pagerAdapter.getItemAt(0);
                                    // If the first page is not a PrintableFile, statusIcon stays 2
                                    // and none of the branches below run.
                                    if(firstItem instanceof PrintableFile)
                                    {
                                        PrintableFile pFileFirstItem = (PrintableFile) firstItem;
                                        String allPassword = pFileFirstItem.getProperty("PdfPassword");
                                        // Example: page 0 holds password p and page 3 has none.
                                        // Page 3 first returns 2 and is reopened with p; on 0 it
                                        // takes p as its own password and the adapter redraws.
                                        // When page 0 has no password either, 3 is forced and the
                                        // password dialog opens.
                                        if(!CNMLJCmnUtil.isEmpty(allPassword))
                                        {
                                            currentPsw = allPassword;
                                            statusIcon = PdfDocumentUtils.checkOpenStatus(currentItem.getCanonicalPath(), allPassword);
                                        }
                                        else
                                        {
                                            statusIcon = 3;
                                        }

                                        switch(statusIcon)
                                        {
                                            case 0:
                                                pFile.setPdfPassword(currentPsw);
                                                owner.pagerAdapter.notifyDataSetChanged();
                                                break;
                                            case 1:
                                            case 5:
                                                // Records the icon under the page Id and publishes
                                                // the fragment's map as SessionState.statusIcons.
                                                // With no map the result is dropped, and the page is
                                                // checked again on its next selection.
                                                if(owner.statusIcons != null)
                                                {
                                                    owner.statusIcons.put(pFile.getProperty("Id"), 2131231101);
                                                    SessionState.statusIcons = owner.statusIcons;
                                                }
                                                break;
                                            case 3: // No shared password available
                                                // The dialog call's result decides whether clicks
                                                // stay locked at the end of this method.
                                                showingDialog = owner.showPasswordDialog();
                                                break;
                                            default:
                                                break;
                                        }

                                    }
                                }
                            }
                        }
                    }
                    // Runs for every PrintableFile on a page change, whatever the check found.
                    owner.updateDetailClick(pFile);
                }
            }
        }
        if (!showingDialog)
        {
            PreviewFragment.unlockAfterPrint(owner);
        }
    }
}
