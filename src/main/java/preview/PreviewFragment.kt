/*
 * Shows a paged preview of the file entries queued in SessionState, with a page counter, a file
 * size line, previous and next arrows, a print button and a detail panel. onViewCreated binds the
 * views, and onActivityCreated reads the current screen and the first item to decide whether to
 * build the pager at once, ask for a PDF password first, or show a guide dialog instead.
 * setupPager builds the adapter and bitmap cache and sets what is visible. The mClickedFlg flag
 * acts as a click lock: it is raised while work or a dialog is pending and lowered by the click
 * handlers, the dialog listeners and the companion helpers. onDestroyView releases the pager,
 * adapter and cache, and clears the shared session state unless the previous screen was the main
 * preview or the remote UI.
 */
package preview

import app.analytics.AnalyticsLogger
import app.blocking.BlockKeyManager
import app.dialog.InputDialogFragment
import app.dialogbase.BaseDialogFragment
import app.dialog3.DialogUtils
import app.document.FileEntry
import app.document.PrintableFile
import app.media.MediaFiles
import app.network.NetworkRouter
import app.network.SessionState
import app.path.PathUtils
import app.preview.PreviewPagerAdapter
import app.printer.notify.ServerUrls
import app.printer.ui.OptionFlags
import app.printer.ui.ShareHelper
import app.printer4.PrintHelper
import app.print3.FeatureKey
import app.prefs.CountryStatusMessages
import app.settings.SettingsIntents
import app.cache.BitmapCache
import app.document.RemoteRoot
import app.dialog.AlertDialogFragment
import app.document.ui.CopyRunnable
import app.document.ui.CopyTask
import l7.ScreenRouter
import l7.ScreenRouter.ScreenType
import app.webarchive.UriListParcelable
import pdf.PdfDocumentUtils
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment
import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageView
import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageViewPager
import print.ui.DialogUtils as PrintDialogUtils
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * The print button, both page arrows and the detail panel all register this fragment as their
 * click listener, so every tap goes through onClick.
 */
open class PreviewFragment : BaseFragment(), View.OnClickListener {
    /**
     * Created fresh by each setupPager call with a callback holding this fragment and handed to
     * the adapter. onDestroyView releases it and sets it to null.
     */
    var imageLoader: BitmapCache? = null
    var pagerAdapter: PreviewPagerAdapter? = null
    var pager: CNDEWidgetScaleImageViewPager? = null
    /**
     * Maps an item's "Id" property to a drawable resource. On the main preview screen it is the
     * same map object as SessionState.extras; on most other screens it starts as an empty map. A
     * non-empty map lets setupPager unlock clicks even when the preview itself is shown.
     */
    var statusIcons: HashMap<String, Int?>? = null

    /**
     * Index into the adapter. currentItem, the arrow buttons and the page text all read it, and
     * setupPager resets it to 0.
     */
    var currentPage = 0

    /**
     * False while the status layout with a file-type icon replaces the preview image. It is true
     * by default and true again whenever setupPager finds no icon for the first item's type.
     * updatePageInfo moves the pager only while it is true.
     */
    var previewReady = true

    /**
     * Set once setupPager has run. The password listener uses it to pick its target item and to
     * choose between building the pager and refreshing it.
     */
    var pagerActive = false
    var toolbar: Toolbar? = null
    var printButton: TextView? = null
    var prevPageButton: ImageView? = null
    var nextPageButton: ImageView? = null
    var pageCountText: TextView? = null
    var fileSizeText: TextView? = null
    var placeholderLayout: FrameLayout? = null
    var placeholderImage: ImageView? = null
    var detailInfoPanel: LinearLayout? = null
    var statusIcon: ImageView? = null
    var printTask: CopyTask? = null
    var shareHelper: ShareHelper? = null
    var navigator: ScreenRouter? = null
    /**
     * Filled from the activity intent's useFixedTitle extra. When true, the toolbar shows a fixed
     * string resource instead of the item's display name.
     */
    var showDefaultTitle = false
    /**
     * Resolution order is: a pending request always wins; otherwise the adapter's item at
     * currentPage; otherwise the pending list entry at currentPage if the index is in range;
     * otherwise null. Example: with no request, no adapter yet, three pending items and
     * currentPage 1, it returns the second pending item.
     */
    val currentItem: FileEntry<*>?
        get() {
            var item: FileEntry<*>? = null
            val request: FileEntry<*>? = SessionState.pendingRequest
            if (request == null) {
                val adapter = pagerAdapter
                if (adapter != null) {
                    item = adapter.getItemAt(currentPage)
                } else if (!CNMLJCmnUtil.isEmpty(SessionState.pendingItems) && SessionState.pendingItems.size > currentPage) {
                    item = SessionState.pendingItems[currentPage] as FileEntry<*>?
                }
            } else {
                item = request
            }
            return item
        }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // The view is not attached to the container here. The child views are looked up later, in
        // onViewCreated.
        return layoutInflater.inflate(2131493303, viewGroup, false)
    }

    /**
     * Needs pager to be bound by onViewCreated first, because pager is dereferenced with !! and
     * throws otherwise. Calling it again replaces the cache and adapter and returns to the first
     * page.
     */
    fun setupPager() {
        pagerActive = true
        previewReady = false
        currentPage = 0
        imageLoader = BitmapCache(ImageLoadCallback(this))
        pagerAdapter = PreviewPagerAdapter(
            MyApplication.getAppContext(),
            this,
            imageLoader,
            pager,
            SessionState.pendingItems,
            statusIcons,
            true
        )
        pager!!.adapter = pagerAdapter
        // A new page-change listener is added on each call, and it is given this fragment.
        pager!!.addOnPageChangeListener(PageChangeListener(this))
        val adapter = pagerAdapter
        // Navigation is hidden only when an adapter exists and has at most one page. Example: with
        // a count of 1, both arrows become GONE and the page counter becomes INVISIBLE, so the
        // counter still keeps its space in the layout.
        val showNavigation = !(adapter != null && adapter.count <= 1)
        if (!showNavigation) {
            pageCountText?.visibility = View.INVISIBLE
        }
        if (prevPageButton != null) {
            prevPageButton!!.visibility = if (showNavigation) View.VISIBLE else View.GONE
        }
        if (nextPageButton != null) {
            val button = nextPageButton!!
            button.visibility = if (showNavigation) View.VISIBLE else View.GONE
        }
        // The first item's fileType picks the status icon. Only the five listed codes map to an
        // icon; any other type, or no first item, leaves icon null.
        val firstItem = pagerAdapter?.getItemAt(0)
        var icon: Int? = null
        if (firstItem != null) {
            when (firstItem.fileType) {
                105 -> icon = 2131231104
                300 -> icon = 2131231098
                301 -> icon = 2131231097
                302 -> icon = 2131231103
                400 -> icon = 2131231106
                else -> {
                }
            }
        }
        val iconRes: Int
        // Without an icon the preview counts as ready, so the status layout stays hidden and the
        // plain image view is shown.
        if (icon == null) {
            previewReady = true
            iconRes = 2131231219
        } else {
            iconRes = icon
        }
        val imageVisibility: Int
        val layoutVisibility: Int
        // The two views swap. The status layout (icon set) shows while the preview is not ready,
        // and the placeholder image shows otherwise.
        if (!previewReady) {
            PrintDialogUtils.setImage(statusIcon, iconRes)
            layoutVisibility = View.VISIBLE
            imageVisibility = View.GONE
        } else {
            layoutVisibility = View.GONE
            imageVisibility = View.VISIBLE
        }
        // Clicks are unlocked and the print button and arrows enabled only when the status layout
        // is shown or statusIcons already has an entry. Otherwise they keep the locked, disabled
        // state that onActivityCreated set.
        if (!previewReady || (statusIcons != null && statusIcons!!.size >= 1)) {
            mClickedFlg = false
            printButton?.isEnabled = true
            updateNavButtons(true)
        }
        if (placeholderImage != null && placeholderLayout != null) {
            placeholderImage!!.visibility = imageVisibility
            placeholderLayout!!.visibility = layoutVisibility
        }
        // Passing true skips updateNavButtons inside updatePageInfo and lets the pager jump to
        // currentPage when the preview is ready.
        updatePageInfo(true)
    }

    /**
     * With enabled false, both arrows are disabled. With true, previous needs currentPage > 0 and
     * next needs currentPage < count - 1, and pagerAdapter must then be non-null. Example: count 3
     * and currentPage 2 enable previous and disable next.
     */
    fun updateNavButtons(enabled: Boolean) {
        if (prevPageButton != null && nextPageButton != null) {
            var hasPrev = false
            var hasNext = false
            if (enabled) {
                hasPrev = currentPage > 0
                hasNext = currentPage < pagerAdapter!!.count + -1
            }
            prevPageButton?.isEnabled = hasPrev
            nextPageButton?.isEnabled = hasNext
        }
    }

    /**
     * Does nothing unless the pager, adapter, counter, toolbar and size view all exist and the
     * adapter has pages. A false argument also refreshes the arrows.
     */
    fun updatePageInfo(moveToPage: Boolean) {
        if (!(pager == null || pagerAdapter == null || pageCountText == null || toolbar == null || fileSizeText == null || pagerAdapter!!.count == 0)) {
            if (!moveToPage) {
                updateNavButtons(true)
            }
            // The check uses the adapter item, but the name and size come from currentItem, which
            // returns the pending request instead whenever one is set.
            if (pagerAdapter!!.getItemAt(currentPage) != null) {
                val str = currentItem!!.displayName
                val fileInfo = currentItem!!.fileInfo
                // A missing fileInfo is shown as a size of 0.
                val formatShortFileSize = Formatter.formatShortFileSize(
                    MyApplication.getAppContext(),
                    if (fileInfo == null) 0L else fileInfo.size
                )
                // The page text is one-based. Example: index 0 of 4 pages passes "1" and "4" to
                // the format resource.
                val format = String.format(
                    MyApplication.getAppContext().getString(2131886619),
                    (currentPage + 1).toString(),
                    pagerAdapter!!.count.toString()
                )
                if (showDefaultTitle) {
                    toolbar?.setTitle(2131887430)
                } else {
                    toolbar?.setTitle(str)
                }
                fileSizeText?.text = formatShortFileSize
                pageCountText?.text = format
                if (previewReady && moveToPage) {
                    pager?.setCurrentItem(currentPage)
                }
            }
        }
    }

    /**
     * Acts only while the status layout is shown: the detail panel stays clickable only if the
     * entry's file exists on disk, and its listener is removed otherwise.
     */
    fun updateDetailClick(entry: FileEntry<*>) {
        if (!previewReady) {
            if (File(entry.filePath).exists()) {
                detailInfoPanel?.setOnClickListener(this)
            } else {
                detailInfoPanel?.setOnClickListener(null)
            }
        }
    }

    override fun onActivityCreated(bundle: Bundle?) {
        var needsGuide = false
        super.onActivityCreated(bundle)
        CNMLACmnLog.outStaticMethod(3, PreviewFragment::class.java.name, "onActivityCreated")
        // Clears every block key before this screen starts its own flow.
        BlockKeyManager.removeAllBlockKeys()
        navigator = ScreenRouter.instance
        val navigatorScreen = navigator!!.currentScreen
        // Arriving from the remote UI screen does not overwrite the stored screen, so startScreen
        // stays the one recorded before.
        if (navigatorScreen != ScreenType.REMOTE_UI) {
            PrintDialogUtils.currentScreen = navigatorScreen
        }
        val startScreen = PrintDialogUtils.currentScreen
        // With nothing queued there is nothing to preview, so it navigates straight back to
        // startScreen and returns.
        if (CNMLJCmnUtil.isEmpty(SessionState.pendingItems)) {
            navigator!!.navigate(activity, startScreen, null, null)
            return
        }
        // The main preview screen reuses the shared statusIcons map. The capture-revise screen
        // sets currentView to the dummy view and leaves statusIcons untouched. Any other screen
        // starts a new map, drops the saved password and records itself as the screen to return
        // to.
        if (startScreen == ScreenType.MAIN_PREVIEW_VIEW) {
            statusIcons = SessionState.extras
        } else if (startScreen == ScreenType.SET_CAPTURE_REVISE_SETTING) {
            SessionState.currentView = ScreenType.DUMMY_VIEW
        } else {
            statusIcons = HashMap()
            SessionState.pendingLabel = null
            SessionState.currentView = startScreen
        }
        // Returning to the main preview reapplies the password saved in pendingLabel to the
        // current PDF and empties the status map.
        if (startScreen == ScreenType.MAIN_PREVIEW_VIEW && SessionState.pendingLabel != null) {
            val item = currentItem
            if (item is PrintableFile) {
                item.setPdfPassword(SessionState.pendingLabel)
                statusIcons?.clear()
            }
        }
        // The print button is shown only if the pending holder is enabled. It is left as laid out
        // when no holder is pending.
        val mainFunctionHolder = SessionState.pendingHolder
        if (mainFunctionHolder != null) {
            val request = SessionState.pendingRequest
            if (request == null) {
                CNMLJCmnUtil.isEmpty(SessionState.pendingItems)
            } else {
                ArrayList<FileEntry<*>>().add(request)
            }
            printButton?.visibility =
                if (mainFunctionHolder.enabled) View.VISIBLE else View.GONE
        }
        // requireActivity throws if the fragment is not attached.
        showDefaultTitle = getMiscIntentExtras(requireActivity().intent).useFixedTitle
        if (!(currentItem == null || toolbar == null || activity == null)) {
            if (showDefaultTitle) {
                toolbar?.setTitle(2131887430)
            } else {
                toolbar?.setTitle(currentItem!!.displayName)
            }
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
        }
        // Clicks are locked and the print button and arrows disabled until setupPager or a dialog
        // result unlocks them.
        mClickedFlg = true
        printButton?.isEnabled = false
        updateNavButtons(false)
        // There are three paths. No item goes straight to setupPager. A PrintableFile of type 201
        // goes through the PDF check. Everything else goes through the guide check.
        val item = currentItem
        if (item == null) {
            setupPager()
        } else if (item.fileType == 201 && item is PrintableFile) {
            val pdfFile = item
            if (File(pdfFile.filePath).exists()) {
                val str = pdfFile.getProperty("PdfPassword")
                val str2 = pdfFile.getProperty("Id")
                val icons = statusIcons
                // notChecked is true when there is no map or no Id, or the Id is not in the map
                // yet. An item that was already checked, or that already has a password, skips the
                // open check.
                val notChecked = if (icons != null && str2 != null) !icons.containsKey(str2) else true
                if (!notChecked || !CNMLJCmnUtil.isEmpty(str)) {
                    setupPager()
                } else {
                    // The file is opened with no password, and the returned status picks the next
                    // step.
                    val checkOpenStatus = PdfDocumentUtils.checkOpenStatus(pdfFile.filePath, null)
                    // For status 1 or 5, every pending PrintableFile's Id is mapped to the same
                    // icon and the map is stored in SessionState.extras before the pager is built.
                    if (checkOpenStatus == 1 || checkOpenStatus == 5) {
                        if (statusIcons != null) {
                            val pendingItems = SessionState.pendingItems
                            if (!CNMLJCmnUtil.isEmpty(pendingItems)) {
                                for (entry in pendingItems) {
                                    if (entry is PrintableFile) {
                                        val id = entry.getProperty("Id")
                                        statusIcons!![id] = 2131231101
                                    }
                                }
                                SessionState.extras = statusIcons
                            }
                        }
                        setupPager()
                    } else if (checkOpenStatus == 2) {
                        // Status 2 asks for a password. The lock stays raised only if the dialog
                        // was actually shown; otherwise clicks are unlocked and the pager is not
                        // built here.
                        mClickedFlg = showPasswordDialog()
                    } else {
                        setupPager()
                    }
                }
            } else {
                // The file is missing. The detail panel is cleared and clicks unlocked only when
                // previewReady is already false at this point.
                if (!previewReady) {
                    updateDetailClick(pdfFile)
                    mClickedFlg = false
                }
                setupPager()
            }
        } else {
            val guideItem = currentItem
            if (guideItem is PrintableFile) {
                when (guideItem.fileType) {
                    301, 302, 300 -> {
                        needsGuide = true
                    }
                }
            }
            // The pager is built unless all three hold: the item is a PrintableFile of type 300,
            // 301 or 302; the router is not on the main preview screen; and
            // CountryStatusMessages.isMaintenance() is true. In that case the guide dialog is
            // shown instead, and its listener navigates away.
            if (!needsGuide || navigator!!.currentScreen == ScreenType.MAIN_PREVIEW_VIEW || !CountryStatusMessages.isMaintenance()) {
                setupPager()
            } else {
                val fragmentManager = activityFragmentManager
                // The tag lookup prevents a second copy of the guide dialog. If it is already
                // showing, or there is no fragment manager, the lock is released.
                val shown: Boolean =
                    if (fragmentManager != null && fragmentManager.findFragmentByTag("PRINT_PREVIEW_ALERT_SHOW_GUIDE_TO_DETAIL_INFO") == null) {
                        val guideDialogListener = GuideDialogListener()
                        val messageItem = currentItem
                        val isGuideType = messageItem is PrintableFile && when (messageItem.fileType) {
                            300, 301, 302 -> true
                            else -> false
                        }
                        AlertDialogFragment.newWithMessageIds(
                            guideDialogListener,
                            CountryStatusMessages.getStatusMessageResId(
                                isGuideType,
                                true
                            ),
                            2131887326,
                            2131887618,
                            false
                        )
                            .showDialog(
                                fragmentManager,
                                "PRINT_PREVIEW_ALERT_SHOW_GUIDE_TO_DETAIL_INFO"
                            )
                        true
                    } else {
                        false
                    }
                mClickedFlg = shown
            }
        }
        // Only these three starting screens get the share menu. The provider uses shareHelper with
        // !!, so it must be created before the provider is added. Adding with viewLifecycleOwner
        // at RESUMED removes the menu when the view goes away.
        if (((startScreen == ScreenType.SCN001_DEA_SCAN_TOP || startScreen == ScreenType.SCN025_WEBDAV_MEAP) || (startScreen == ScreenType.SCN004_WEBDAV))) {
            shareHelper = ShareHelper()
            (activity as? MenuHost)?.addMenuProvider(PreviewMenuProvider(this), viewLifecycleOwner, Lifecycle.State.RESUMED)
        }
    }

    /**
     * The back key is always consumed. While locked it does nothing. When pendingDone is set, it
     * asks for confirmation once per tag and unlocks if it cannot show the dialog. Otherwise it
     * navigates to the recorded view and leaves the lock raised.
     */
    override fun onBackKey(): Boolean {
        if (mClickedFlg) {
            return true
        }
        mClickedFlg = true
        if (SessionState.pendingDone) {
            val fragmentManager = activityFragmentManager
            if (fragmentManager == null || fragmentManager.findFragmentByTag("PREVIEW_CONFIRM_DESELECT_IMAGE_TAG") != null) {
                mClickedFlg = false
            } else {
                val confirmDialog = AlertDialogFragment.newWithMessageIds(
                    DeselectDialogListener(),
                    2131887483,
                    2131887597,
                    2131887598,
                    false
                )
                confirmDialog.showDialog(fragmentManager, "PREVIEW_CONFIRM_DESELECT_IMAGE_TAG")
            }
        } else {
            ScreenRouter.instance.navigate(activity, SessionState.currentView, null, null)
        }
        return true
    }

    /**
     * One click is handled at a time through the mClickedFlg lock, and a missing current item
     * unlocks at once. The first id runs the print flow, and the next two move the pager back or
     * forward by one page. Every branch unlocks when it finishes.
     */
    override fun onClick(view: View?) {
        CNMLACmnLog.outObjectMethod(3, this, "onClick")
        if (view != null && !mClickedFlg) {
            mClickedFlg = true
            val item = currentItem
            if (item == null) {
                mClickedFlg = false
            } else {
                val device = CNMLDeviceManager.getDefaultDevice()
                if (device != null && device.modelName != null) {
                    device.modelName
                }
                if (view.id == 2131297605) {
                    printTask = CopyTask()
                    printTask!!.fragment = this
                    val arrayList = ArrayList<FileEntry<*>>()
                    // The whole pending list is sent only when there is no pending request and
                    // every pending entry is a non-null image type. Example: three pending items
                    // with one non-image among them send only the current item.
                    var allImages = false
                    if (SessionState.pendingRequest == null) {
                        val pendingItems = SessionState.pendingItems
                        if (pendingItems != null && pendingItems.size > 0) {
                            allImages = true
                            for (entry in pendingItems) {
                                if (entry == null || !CNMLFileUtil.isImage(entry.fileType)) {
                                    allImages = false
                                    break
                                }
                            }
                        }
                    }
                    if (allImages) {
                        arrayList.addAll(SessionState.pendingItems)
                    } else {
                        arrayList.add(item)
                    }
                    val copyTask = printTask!!
                    // Creates the shared RemoteRoot from path kind 8 the first time it is needed.
                    // The cleanup in onDestroyView uses the same pattern.
                    if (RemoteRoot.instance == null) {
                        RemoteRoot.instance = RemoteRoot(
                            CNMLFileUtil.filePathToUri(
                                CNMLPathUtil.getPath(8)
                            )
                        )
                    }
                    val remoteRoot = RemoteRoot.instance
                    val fragmentActivity = activity
                    val fragmentManager = activityFragmentManager
                    if (remoteRoot != null && fragmentActivity != null && fragmentManager != null) {
                        copyTask.fragmentManager = fragmentManager
                        var valid = false
                        // The list is valid only if it is non-empty and every entry has a uri and
                        // a non-empty path, and each "file" uri points to a file that exists. Any
                        // exception during the check also makes it invalid.
                        if (!CNMLJCmnUtil.isEmpty(arrayList)) {
                            valid = true
                            try {
                                for (entry in arrayList) {
                                    val uri = entry.uri
                                    val filePath = entry.filePath
                                    if (uri == null || CNMLJCmnUtil.isEmpty(filePath) || "file" == uri.scheme && !File(
                                            filePath
                                        ).exists()
                                    ) {
                                        valid = false
                                        break
                                    }
                                }
                            } catch (e: Exception) {
                                valid = false
                            }
                        }
                        if (valid) {
                            val rootUri = remoteRoot.rootUri
                            // The hand-off runs only for a "file" root uri: it stores the list,
                            // navigates to the main preview, clears the window flag without
                            // touching settings (code 0), sets the device interface mode, blocks
                            // keys under "documentCopying" and records the print features. A root
                            // with another scheme does nothing more here.
                            if ("file" == rootUri?.scheme) {
                                val device2 = CNMLDeviceManager.getDefaultDevice()
                                if (device2 != null) {
                                    device2.address
                                    device2.macAddress
                                }
                                SessionState.pendingItemList = arrayList
                                ScreenRouter.instance.navigate(
                                    fragmentActivity,
                                    ScreenType.MAIN_PREVIEW_VIEW,
                                    null,
                                    null
                                )
                                copyTask.fragment?.releaseWindowAndCache(0)
                                NetworkRouter.instance.setFindInterfaceModeForDevice()
                                BlockKeyManager.addBlockKey("documentCopying")
                                PrintHelper.printWithDefault(FeatureKey.DOC_TO_PRINT)
                                if (SessionState.pendingSettings != null) {
                                    PrintHelper.printWithDefault(FeatureKey.LOCAL_PRINT_TIMES)
                                }
                                PrintHelper.release()
                            }
                        } else {
                            // An invalid list shows the document service error alert when a
                            // manager is set, posts CopyRunnable, and calls release code 6, which
                            // also empties pendingSettings.
                            if (copyTask.fragmentManager != null) {
                                AlertDialogFragment.newWithMessageIds(
                                    null,
                                    2131886947,
                                    2131886612,
                                    0,
                                    true
                                ).showDialog(
                                    copyTask.fragmentManager,
                                    "DOCUMENT_SERVICE_ERROR_ALERT_TAG"
                                )
                            }
                            copyTask.handler.post(CopyRunnable(fragmentActivity))
                            copyTask.fragment?.releaseWindowAndCache(6)
                        }
                    }
                    mClickedFlg = false
                } else if (view.id == 2131297598) {
                    if (!(mActivityListener == null || pager == null)) {
                        // The index is clamped at the first page. Example: currentPage 0 stays 0.
                        var i = currentPage - 1
                        if (i < 0) {
                            i = 0
                        }
                        pager?.setCurrentItem(i)
                    }
                    mClickedFlg = false
                } else if (view.id == 2131297597) {
                    if (!(mActivityListener == null || pagerAdapter == null || pager == null)) {
                        // The index is clamped at the last page. Example: currentPage 2 of 3 pages
                        // gives 3, which becomes 2.
                        var i = currentPage + 1
                        if (i >= pagerAdapter!!.count) {
                            i = pagerAdapter!!.count - 1
                        }
                        pager?.setCurrentItem(i)
                    }
                    mClickedFlg = false
                } else {
                    mClickedFlg = false
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Sets scale mode 1 on the visible pages when pausing, without resetting their matrices.
        applyZoomToPages(1, false)
    }

    /**
     * Only children the pager currently holds are touched, and only those whose tag is a scale
     * image view. With resetMatrix, each view fills a fresh Matrix through initMatrix and applies
     * it.
     */
    fun applyZoomToPages(zoomMode: Int, resetMatrix: Boolean) {
        if (pager != null) {
            for (i in 0 until pager!!.childCount) {
                val childAt = pager?.getChildAt(i)
                if (childAt != null) {
                    val pictView: Any? = childAt.tag
                    if (pictView is CNDEWidgetScaleImageView) {
                        pictView.scaleMode = zoomMode
                        if (resetMatrix) {
                            val imageMatrix = Matrix()
                            pictView.initMatrix(imageMatrix)
                            pictView.setImageMatrix(imageMatrix)
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The block runs only when the current entry has a path and that file no longer exists. It
        // then refreshes the detail panel, re-enables the controls, refreshes the adapter and
        // records the type icon from BitmapCache.iconForType for the entry's Id in both
        // statusIcons and SessionState.extras.
        if (pagerAdapter != null) {
            val entry = pagerAdapter!!.getItemAt(currentPage)
            if (!(entry == null || entry.filePath == null || File(
                    entry.filePath
                ).exists())
            ) {
                updateDetailClick(entry)
                printButton?.isEnabled = true
                updateNavButtons(true)
                pagerAdapter!!.notifyDataSetChanged()
                if (statusIcons != null && entry is PrintableFile) {
                    val str = entry.getProperty("Id")
                    val valueOf = BitmapCache.iconForType(entry.fileType)
                    statusIcons!![str] = valueOf
                    SessionState.extras = statusIcons
                }
                mClickedFlg = false
            }
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The toolbar is found inside a container view, so the chained lookup throws if that
        // container is missing. The other lookups cast to nullable types, so a missing view just
        // stays null.
        toolbar = view.findViewById<View>(2131297606).findViewById<View>(jp.co.fenrovex.bsd.ad.pixmaprint.R.id.ModuleToolBar1) as Toolbar?
        placeholderImage = view.findViewById<View>(jp.co.fenrovex.bsd.ad.pixmaprint.R.id.previewPageImageView) as ImageView?
        pager =
            view.findViewById<CNDEWidgetScaleImageViewPager>(jp.co.fenrovex.bsd.ad.pixmaprint.R.id.previewViewPager_ViewPager)
        placeholderLayout =
            view.findViewById<View>(jp.co.fenrovex.bsd.ad.pixmaprint.R.id.placeholderLayout) as FrameLayout?
        detailInfoPanel =
            view.findViewById<View>(jp.co.fenrovex.bsd.ad.pixmaprint.R.id.detailinfoPanel) as LinearLayout?
        statusIcon = view.findViewById<View>(jp.co.fenrovex.bsd.ad.pixmaprint.R.id.status_icon) as ImageView?
        fileSizeText =
            view.findViewById<View>(jp.co.fenrovex.bsd.ad.pixmaprint.R.id.fileSizeText) as TextView?
        pageCountText =
            view.findViewById<View>(jp.co.fenrovex.bsd.ad.pixmaprint.R.id.pageCountText) as TextView?
        view.findViewById<View>(jp.co.fenrovex.bsd.ad.pixmaprint.R.id.detailinfoProgress) as ProgressBar?
        printButton =
            view.findViewById<View>(jp.co.fenrovex.bsd.ad.pixmaprint.R.id.previewTextView) as TextView?
        prevPageButton =
            view.findViewById<View>(jp.co.fenrovex.bsd.ad.pixmaprint.R.id.previewViewPager_Left) as ImageView?
        nextPageButton =
            view.findViewById<View>(jp.co.fenrovex.bsd.ad.pixmaprint.R.id.previewViewPager_Right) as ImageView?
        PrintDialogUtils.setImage(prevPageButton, 2131231029)
        PrintDialogUtils.setImage(nextPageButton, 2131231031)
        // All four views share onClick. updateDetailClick may later remove or restore the detail
        // panel's listener.
        printButton?.setOnClickListener(this)
        prevPageButton?.setOnClickListener(this)
        nextPageButton?.setOnClickListener(this)
        detailInfoPanel?.setOnClickListener(this)
    }

    /**
     * Each attached page's scale view is released, and the adapter's callback, loader, pager and
     * item references are cut before the adapter, cache and pager fields are cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (pager != null) {
            for (i in 0 until pager!!.childCount) {
                val childAt = pager?.getChildAt(i)
                if (childAt != null) {
                    val scaleView = childAt.findViewById<View>(jp.co.fenrovex.bsd.ad.pixmaprint.R.id.previewImageView) as CNDEWidgetScaleImageView?
                    if (scaleView != null) {
                        scaleView.release()
                    }
                }
            }
        }
        if (pagerAdapter != null) {
            pagerAdapter!!.callback = null
            pagerAdapter!!.imageLoader = null
            pagerAdapter!!.viewPager = null
            pagerAdapter!!.items = null
            pagerAdapter = null
        }
        if (imageLoader != null) {
            imageLoader!!.release()
            imageLoader = null
        }
        if (pager != null) {
            // a null listener is passed on; no listener reference is kept
            pager?.removeOnPageChangeListener(ViewPager.OnPageChangeListener::class.java.cast(null))
            pager?.adapter = null
            pager?.release()
            pager = null
        }
        // Leaving toward any screen other than the main preview or the remote UI ends the session:
        // passwords are cleared, SessionState is reset, the print target and settings are dropped,
        // files under path kind 8 are deleted and the remote root's entries are emptied. navigator
        // must have been set in onActivityCreated.
        val previousScreen = navigator!!.previousScreen
        if (!(previousScreen == ScreenType.MAIN_PREVIEW_VIEW || previousScreen == ScreenType.REMOTE_UI)) {
            if (!CNMLJCmnUtil.isEmpty(SessionState.pendingItems)) {
                for (entry in SessionState.pendingItems) {
                    if (entry is PrintableFile) {
                        entry.setPdfPassword(null)
                    }
                }
            }
            SessionState.reset()
            PrintDialogUtils.pendingTarget = null
            SessionState.pendingSettings = null
            SessionState.extras = null
            if (RemoteRoot.instance == null) {
                RemoteRoot.instance = RemoteRoot(
                    CNMLFileUtil.filePathToUri(
                        CNMLPathUtil.getPath(8)
                    )
                )
            }
            val remoteRoot = RemoteRoot.instance
            CNMLPathUtil.clearFiles(8, true)
            (remoteRoot.entries as HashMap<*, *>?)?.clear()
        }
        // Only these four image views are released and set to null; the toolbar and text views
        // keep their references.
        PrintDialogUtils.releaseImage(prevPageButton)
        PrintDialogUtils.releaseImage(nextPageButton)
        PrintDialogUtils.releaseImage(placeholderImage)
        PrintDialogUtils.releaseImage(statusIcon)
        prevPageButton = null
        nextPageButton = null
        placeholderImage = null
        statusIcon = null
    }

    /**
     * Reports the router's previous screen rather than a fixed type, so the result depends on
     * where navigation came from.
     */
    override fun getFragmentType(): ScreenType {
        CNMLACmnLog.outStaticMethod(
            3,
            PreviewFragment::class.java.name,
            "getFragmentType"
        )
        return ScreenRouter.instance.previousScreen
    }

    /**
     * Returns true only when it shows a new dialog. Callers store the result in mClickedFlg, so a
     * false result (no manager, or the dialog already showing) unlocks clicks.
     */
    fun showPasswordDialog(): Boolean {
        val fragmentManager = activityFragmentManager
        if (fragmentManager == null || fragmentManager.findFragmentByTag("SCN007_PDF_PASSWORD_TAG") != null) {
            return false
        }
        InputDialogFragment.newWithTitleIds(
            PasswordDialogListener(),
            2131886616,
            0,
            2131886612,
            2131886506,
            2131493302,
            true
        )
            .showDialog(fragmentManager, "SCN007_PDF_PASSWORD_TAG")
        return true
    }

    /**
     * In lock task mode a yes/no dialog with ExitLockTaskListener is shown and the intent is not
     * started here. Otherwise the intent starts at once, and the fragment finishes when
     * finishAfterLaunch is set. newTask adds a flag to the intent before either path.
     */
    @UiThread
    fun launchOtherApp(intent: Intent, launchCfg: OptionFlags, str: String) {
        AnalyticsLogger.logScreenView("LaunchOtherApp")
        if (launchCfg.newTask) {
            intent.addFlags(268435456)
        }
        val appContext = MyApplication.getAppContext()
        val createYesNoDialog = if (SettingsIntents.isLockTaskMode(appContext)) {
            DialogUtils.createYesNoDialog(
                appContext,
                String.format(
                    this.getString(2131887128),
                    this.getString(2131887130),
                    this.getString(2131887123),
                    this.getString(2131887130)
                ),
                ExitLockTaskListener(this, launchCfg)
            )
        } else {
            null
        }
        if (createYesNoDialog != null) {
            createYesNoDialog.show()
        } else {
            startActivity(intent)
            if (launchCfg.finishAfterLaunch) {
                finish()
            }
        }
    }

    /**
     * Clears a window flag when the activity has a window. Codes 6 and 12 also empty
     * pendingSettings while holding its lock, and any other code only clears the flag.
     */
    fun releaseWindowAndCache(i: Int) {
        if (!(activity == null || activity?.window == null)) {
            CNMLACmnLog.outObjectInfo(2, this, "onPause", "自動ロック有効")
            activity?.window?.clearFlags(128)
        }
        if (i == 6 || i == 12) {
            val settings = SessionState.pendingSettings
            if (settings != null) {
                synchronized(settings) { (settings.entries as HashMap<*, *>).clear() }
            }
        }
    }

    /**
     * Handles the PDF password prompt. The edit field is captured when the dialog is created and
     * read when a result arrives.
     */
    inner class PasswordDialogListener : BaseDialogFragment(), InputDialogFragment.ResultListener {
        var passwordInput: EditText? = null
        override fun onDialogCreated(str: String?, alertDialog: AlertDialog) {
            passwordInput = alertDialog.findViewById(2131297593)
        }

        override fun onDialogResult(i: Int, str: String?) {
            val fragment = this@PreviewFragment
            var target: PrintableFile? = null
            // Before the pager exists the first pending item is the target; afterwards it is the
            // adapter's current item. Either is cast to PrintableFile.
            if (!fragment.pagerActive) {
                val pendingItems = SessionState.pendingItems
                if (!CNMLJCmnUtil.isEmpty(pendingItems)) {
                    target = pendingItems[0] as PrintableFile?
                }
            } else {
                val adapter = fragment.pagerAdapter
                if (adapter != null) {
                    target = adapter.getItemAt(fragment.currentPage) as PrintableFile?
                }
            }

            // For result 1, an open status of 0 with the typed text counts as success. The
            // password is then stored on the file and in pendingLabel, which onActivityCreated
            // reapplies on return, and the pager is either built or refreshed.
            if (i == 1) {
                if (target != null && passwordInput != null) {
                    if (PdfDocumentUtils.checkOpenStatus(
                            target.filePath,
                            passwordInput!!.text.toString()
                        ) == 0
                    ) {
                        target.setPdfPassword(passwordInput!!.text.toString())
                        SessionState.pendingLabel = passwordInput!!.text.toString()
                        if (!fragment.pagerActive) {
                            fragment.setupPager()
                        } else {
                            fragment.pagerAdapter?.notifyDataSetChanged()
                        }
                    } else {
                        // A wrong password shows the retry alert once per tag, and the lock stays
                        // raised until its callback. If the alert is already up or no manager
                        // exists, clicks are unlocked.
                        val fragmentManager = fragment.activityFragmentManager
                        if (fragmentManager != null && fragmentManager.findFragmentByTag("SCN007_ALERT_04_TAG") == null) {
                            AlertDialogFragment.newWithMessageIds(
                                DialogCallback(fragment),
                                2131887024,
                                2131886612,
                                0,
                                true
                            )
                                .showDialog(fragmentManager, "SCN007_ALERT_04_TAG")
                        } else {
                            unlockAfterRetry(fragment)
                        }
                    }
                } else {
                    unlockNoTarget(fragment)
                }
            } else {
                // Any other result marks every pending PrintableFile with the same icon and
                // continues without a password. When statusIcons is null, no pager is built or
                // refreshed here, but clicks are still unlocked.
                if (fragment.statusIcons != null) {
                    val pendingList = SessionState.pendingItems
                    if (!CNMLJCmnUtil.isEmpty(pendingList)) {
                        for (entry in pendingList) {
                            if (entry is PrintableFile) {
                                fragment.statusIcons!![entry.getProperty("Id")] = 2131231101
                            }
                        }
                        SessionState.extras = fragment.statusIcons
                    }
                    if (!fragment.pagerActive) {
                        fragment.setupPager()
                    } else {
                        fragment.pagerAdapter?.notifyDataSetChanged()
                    }
                }
                unlockAfterPassword(fragment)
            }
        }
    }

    /**
     * Reopens the password prompt after the retry alert. The lock stays raised only if the prompt
     * really opened.
     */
    open inner class PasswordRetryListener : BaseDialogFragment(), AlertDialogFragment.ResultListener {
        override fun onDialogResult(i: Int, str: String?) {
            val fragment = this@PreviewFragment
            applyClickedFlag(fragment, fragment.showPasswordDialog())
        }
    }

    companion object {
        @JvmStatic
        fun unlockClicks(fragment: PreviewFragment) {
            fragment.mClickedFlg = false
        }

        @JvmStatic
        fun lockClicks(fragment: PreviewFragment) {
            fragment.mClickedFlg = true
        }

        @JvmStatic
        fun unlockAfterPrint(fragment: PreviewFragment) {
            fragment.mClickedFlg = false
        }

        @JvmStatic
        fun unlockAfterCancel(fragment: PreviewFragment) {
            fragment.mClickedFlg = false
        }

        @JvmStatic
        fun unlockAfterRetry(fragment: PreviewFragment) {
            fragment.mClickedFlg = false
        }

        @JvmStatic
        fun unlockNoTarget(fragment: PreviewFragment) {
            fragment.mClickedFlg = false
        }

        @JvmStatic
        fun unlockAfterPassword(fragment: PreviewFragment) {
            fragment.mClickedFlg = false
        }

        @JvmStatic
        fun applyClickedFlag(fragment: PreviewFragment, flag: Boolean) {
            fragment.mClickedFlg = flag
        }
    }

    /**
     * Reacts only to results tagged with the guide dialog's tag. Result 1 opens the guide URL,
     * falling back to a plain VIEW intent if no activity handles it. Every tagged result then
     * navigates to the recorded view, leaving the lock raised.
     */
    inner class GuideDialogListener : BaseDialogFragment(), AlertDialogFragment.ResultListener {
        override fun onDialogCreated(str: String?, alertDialog: AlertDialog) {}

        override fun onDialogResult(i: Int, str: String?) {
            if (str != null && str == "PRINT_PREVIEW_ALERT_SHOW_GUIDE_TO_DETAIL_INFO") {
                val fragment: Fragment = this@PreviewFragment
                if (i == 1) {
                    val activity = fragment.activity
                    if (activity != null) {
                        val parse = Uri.parse(ServerUrls.detailGuideUrl())
                        try {
                            PrintDialogUtils.openUri(parse, activity)
                        } catch (e: ActivityNotFoundException) {
                            PrintDialogUtils.startActivitySafely(null, Intent("android.intent.action.VIEW", parse), activity)
                        }
                    }
                }
                ScreenRouter.instance.navigate(fragment.activity, SessionState.currentView, null, null)
            }
        }
    }

    /**
     * Any result other than 1 unlocks clicks and stays on this screen. Result 1 navigates to the
     * recorded view.
     */
    inner class DeselectDialogListener : BaseDialogFragment(), AlertDialogFragment.ResultListener {
        override fun onDialogCreated(str: String?, alertDialog: AlertDialog) {}

        override fun onDialogResult(i: Int, str: String?) {
            val fragment = this@PreviewFragment
            if (i != 1) {
                unlockAfterCancel(fragment)
                return
            }
            ScreenRouter.instance.navigate(fragment.activity, SessionState.currentView, null, null)
        }
    }

    /**
     * Supplies the share menu for the screens chosen in onActivityCreated and relies on the
     * fragment's shareHelper being set.
     */
    class PreviewMenuProvider(val fragment: PreviewFragment) : MenuProvider {
        /**
         * When the share dialog closes, it builds an intent for the same uris and launches it as a
         * new task that finishes the fragment. Any exception is caught, so a failure leaves the
         * screen as it was.
         */
        class DismissLaunchListener(val provider: PreviewMenuProvider, val uris: ArrayList<Uri>) : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface) {
                val menuProvider = provider
                try {
                    val buildIntent = menuProvider.fragment.shareHelper!!.buildIntent(uris)
                    if (buildIntent != null) {
                        menuProvider.fragment.launchOtherApp(
                            buildIntent,
                            OptionFlags().apply {
                                this.finishAfterLaunch = true
                                this.newTask = true
                            },
                            "LaunchOtherApp"
                        )
                    }
                } catch (e: Exception) {
                    e.toString()
                }
            }
        }

        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(2131558407, menu)
        }

        /**
         * Always returns true. Uris come from the "params.VIEWER" extra of the pending intent, and
         * a missing extra becomes an empty list, so nothing happens.
         */
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            val menuItemId = menuItem.itemId
            val intent = SessionState.pendingIntent
            val parcelableExtra = intent.getParcelableExtra<Parcelable>("params.VIEWER")
            val uris =
                (parcelableExtra as? UriListParcelable ?: UriListParcelable()).data.uris
            if (uris.isEmpty()) {
                return true
            }
            val contentResolver = fragment.requireActivity().contentResolver
            // The first uri's MIME type serves as the title, and the file name from its path is
            // used when the type is unknown.
            var title = MediaFiles.getMimeType(contentResolver, uris[0])
            if (title == null) {
                val uri = uris[0]
                if (uri != null) {
                    title = PathUtils.getName(PathUtils.toFile(uri.path))
                }
            }

            // The last argument tells the helper whether more than one uri is shared. A null
            // dialog ends handling.
            val shareDialog =
                fragment.shareHelper!!.createDialog(fragment.activity, menuItemId, title, uris.size > 1)
            if (shareDialog == null) {
                return true
            }
            // Only this item id gets the dismiss listener and shows the dialog; for other ids the
            // dialog is created but never shown.
            if (menuItemId == 2131296351) {
                shareDialog.setOnDismissListener(
                    DismissLaunchListener(
                        this@PreviewMenuProvider,
                        uris
                    )
                )
                shareDialog.show()
            }

            return true
        }

        /**
         * Forces the share item visible each time the menu is prepared.
         */
        override fun onPrepareMenu(menu: Menu) {
            val item = menu.findItem(2131296351)
            item?.isVisible = true
        }

    }
}
