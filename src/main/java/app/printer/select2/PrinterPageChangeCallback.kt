/*
 * Keeps the printer pager in step with swipes. When a drag starts, it pauses updates for the shown
 * printer and hides the buttons and badges of that page and its neighbours. When scrolling goes
 * idle, it either makes the new page's printer current or, after a snap-back to the same page,
 * restores the upper badges and restarts observation. Pages map to printers by index through
 * printerRepository, and to adapter views by MAC address. The settling state is not handled.
 */
package app.printer.select2

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import printer.IjPrinter
import app.printer.discovery2.PrinterDeviceInfo as EPPrinter
import app.printer.discovery2.PrintServerDeviceInfo

/**
 * All state it reads and changes, such as currentTabIndex, guideShown and the pager adapter, lives
 * on the fragment.
 */
class PrinterPageChangeCallback(val fragment: SelectFragment) : ViewPager2.OnPageChangeCallback() {

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        when (state) {
            // Settling on a different page makes it current: the guide flag is cleared, the
            // printer selected, a refresh scheduled and observation restarted.
            ViewPager2.SCROLL_STATE_IDLE -> {
                val currentItem = fragment.binding.includedLayout.viewPager.currentItem
                // Comparing currentTabIndex with the pager's item tells a real page change apart
                // from a drag that snapped back.
                if (fragment.currentTabIndex != currentItem) {
                    fragment.guideShown = false
                    fragment.currentTabIndex = currentItem
                    val printer = fragment.mainActivity.printerRepository.getPrinter(fragment.currentTabIndex)
                    fragment.mainActivity.printerRepository.connect(printer)
                    fragment.refreshPrinterState()
                    fragment.startPrinterObserve()
                } else {
                    // With one printer the drag branch hides nothing, so there is nothing to
                    // restore here.
                    if (fragment.mainActivity.printerRepository.printerManager.printerCount > 1) {
                        // 現在選択されてるタブを取得
                        val printer = fragment.mainActivity.printerRepository.getPrinter(fragment.currentTabIndex)

                        // 以下のいずれかの条件を満たす場合はアップバッジを表示する
                        //  * IjPrinter かつ protocolSearching が 0 でない
                        //  * EPPrinter
                        // PrintServerDeviceInfo の場合はアップバッジを表示しない
                        when (printer) {
                            is IjPrinter -> {
                                // A protocolSearching of 0 leaves the upper badges hidden as the
                                // drag left them.
                                if (printer.protocolSearching != 0) {
                                    fragment.mPrinterRegionViewPagerAdapter.setUpperBadgesVisibility(View.VISIBLE, View.VISIBLE, printer.macAddress)
                                }
                            }
                            is EPPrinter -> {
                                fragment.mPrinterRegionViewPagerAdapter.setUpperBadgesVisibility(View.VISIBLE, View.VISIBLE, printer.macAddress)
                            }
                            is PrintServerDeviceInfo -> {
                                fragment.mPrinterRegionViewPagerAdapter.setUpperBadgesVisibility(View.INVISIBLE, View.INVISIBLE, printer.macAddress)
                            }
                            else -> {
                                // null のときはこの処理ではとばす。
                            }
                        }
                        // Observation restarts after a snap-back because the drag branch stops
                        // device polling for an EPPrinter.
                        fragment.startPrinterObserve()
                    }
                }
            }
            ViewPager2.SCROLL_STATE_DRAGGING -> {
                // ドラッグ開始

                // プリンタが2件以上ある場合
                if (fragment.mainActivity.printerRepository.printerManager.printerCount > 1) {

                    // 現在のタブポジション
                    val itemIndex = fragment.binding.includedLayout.viewPager.currentItem

                    // 現在のプリンターデバイス
                    val printer = fragment.mainActivity.printerRepository.getPrinter(itemIndex)!!

                    // size is the printer count, used below to tell whether a next page exists.
                    val size = fragment.mainActivity.printerRepository.printerManager.printerCount

                    // An IjPrinter has its update task refreshed and an EPPrinter has its polling
                    // stopped. Other types keep running.
                    when (printer) {
                        is IjPrinter -> {
                            fragment.updateTask?.refresh()
                        }
                        is EPPrinter -> {
                            fragment.stopPollingDevice()
                        }
                        else -> {}
                    }

                    // The current page and its neighbours are hidden by MAC address, and the
                    // bounds checks below skip a missing neighbour. With 3 printers, index 0 hides
                    // pages 0 and 1, index 2 hides pages 1 and 2, and index 1 hides all three.
                    fragment.mPrinterRegionViewPagerAdapter.setButtonsVisibility(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, printer.macAddress)
                    fragment.mPrinterRegionViewPagerAdapter.setLowerBadgesVisibility(View.INVISIBLE, View.INVISIBLE, printer.macAddress)
                    fragment.mPrinterRegionViewPagerAdapter.setUpperBadgesVisibility(View.INVISIBLE, View.INVISIBLE, printer.macAddress)

                    // 一つ前のページ
                    if (itemIndex > 0) {

                        // ボタンを非表示
                        fragment.mPrinterRegionViewPagerAdapter.setButtonsVisibility(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, fragment.mainActivity.printerRepository.getPrinter(itemIndex - 1)!!.macAddress)

                        fragment.mPrinterRegionViewPagerAdapter.setLowerBadgesVisibility(View.INVISIBLE, View.INVISIBLE, fragment.mainActivity.printerRepository.getPrinter(itemIndex - 1)!!.macAddress)

                        fragment.mPrinterRegionViewPagerAdapter.setUpperBadgesVisibility(View.INVISIBLE, View.INVISIBLE, fragment.mainActivity.printerRepository.getPrinter(itemIndex - 1)!!.macAddress)

                    }
                    // 一つ次のページ
                    if (itemIndex != size-1) {

                        // ボタンを非表示
                        fragment.mPrinterRegionViewPagerAdapter.setButtonsVisibility(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, fragment.mainActivity.printerRepository.getPrinter(itemIndex + 1)!!.macAddress)

                        fragment.mPrinterRegionViewPagerAdapter.setLowerBadgesVisibility(View.INVISIBLE, View.INVISIBLE, fragment.mainActivity.printerRepository.getPrinter(itemIndex + 1)!!.macAddress)

                        fragment.mPrinterRegionViewPagerAdapter.setUpperBadgesVisibility(View.INVISIBLE, View.INVISIBLE, fragment.mainActivity.printerRepository.getPrinter(itemIndex + 1)!!.macAddress)
                    }
                }
            }
        }
    }
}
