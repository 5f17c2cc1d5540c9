/*
 * Hosts the bottom-navigation tab screen. onCreate binds the layout by hand, inflates the
 * navigation graph and picks the start tab from a notification extra. It then connects the toolbar
 * and bottom bar to one NavController. Results of activities launched from here come back through
 * onActivityResult, which chooses by request code. It either forwards the result to the fragment
 * currently shown in the nav host, or saves a scan folder and starts a scan, camera, print-release
 * or CPC flow. Permission outcomes arrive through onPermissionsGranted for codes 1, 2 and 5.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import androidx.viewbinding.ViewBindings
import app.appolon.AppolonCopyAction
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.capture.ReviseBundle
import app.consent.ScanDirectoryPrefs
import app.dialog3.DialogRunnable
import l7.ScreenRouter
import app.network.SessionState
import app.print.intent.PrintIntentHelper
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.notify.PrinterSettings
import app.printer.ui.DelayedInvoker
import app.printer.ui.FunctionItemClickHandler
import app.ui.binding.BottomNavBinding
import app.ui.handlers.TabDestinationListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity
import jp.co.fenrovex.android.cnml.common.CNMLUtil
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import app.media.AppStorage

class BaseTabActivity : ToolbarActivity() {
	/**
	 * Set in onCreate only after all three required views are found; reading it before then
	 * throws.
	 */
	lateinit var binding: BottomNavBinding

	/**
	 * A null array leads straight to the action for the code (1 camera capture, 5 notification
	 * list, 2 address screen). A non-null array is handed to requestPermissionsWithGuide to ask
	 * again.
	 */
	override fun onPermissionsGranted(i: Int, strArr: Array<String>?) {
		if (i == 1) {
			if (strArr == null) {
				FunctionItemClickHandler(this).startCameraCapture()
				return
			} else if (requestPermissionsWithGuide(1, strArr, true, false)) {
				return
			}
		}
		if (i == 5) {
			if (strArr == null) {
				// The notification list gets a copy of this activity's intent, so its extras
				// travel with it.
				val copyIntent = PrintIntentHelper.copyIntent(intent)
				copyIntent.setClass(this, NotificationListActivity::class.java)
				startActivity(copyIntent)
				return
			} else if (requestPermissionsWithGuide(5, strArr, true, false)) {
				return
			}
		}
		if (i == 2) {
			if (strArr == null) {
				FunctionItemClickHandler(this).showProvideAddress()
			} else {
				requestPermissionsWithGuide(2, strArr, true, false)
			}
		}
	}

	override fun onActivityResult(i: Int, i2: Int, intent: Intent?) {
		super.onActivityResult(i, i2, intent)
		// -1 is RESULT_OK. A successful result for code 10 is passed unchanged to the fragment
		// currently shown inside the nav host, if there is one.
		if (i == 10 && i2 == -1) {
			val fragment: Fragment? = getSupportFragmentManager().findFragmentById(R.id.fragment)
				?.childFragmentManager?.primaryNavigationFragment
			fragment?.onActivityResult(i, i2, intent)
			return
		}
		// The OK case for 10 has already returned, so this covers cancelled (0) results of 3 or 10
		// that carry data. The fragment receives them marked with
		// pref_cls_back_from_setup_activity.
		if ((i == 3 || i == 10) && i2 == 0 && intent != null) {
			val fragment: Fragment? = getSupportFragmentManager().findFragmentById(R.id.fragment)
				?.childFragmentManager?.primaryNavigationFragment
			intent.putExtra("pref_cls_back_from_setup_activity", true)
			fragment?.onActivityResult(i, i2, intent)
		} else {
			val functionItemClickHandler = FunctionItemClickHandler(this)
			// Looked up once and used by the scan, camera and CPC branches to choose the flow for
			// the selected device.
			val printer = functionItemClickHandler.currentPrinter
			// Code 106 returns a folder picked for scans. Its URI is stored and read/write access
			// (flags 1|2) is persisted. Printer or print-server devices start the scan job at
			// once; any other device opens ScannerMainActivity.
			if (106 == i && i2 == -1) {
				val data = intent!!.data
				ScanDirectoryPrefs(this).save(data.toString(), "directory_for_scan.uri")
				getContentResolver().takePersistableUriPermission(data!!, 3)
				if (printer is PrinterDeviceInfo || printer is PrintServerDeviceInfo) {
					// The dialog is posted only when none tagged dialog is already present, so a
					// second copy is not stacked.
					if (supportFragmentManager.findFragmentByTag("dialog") == null) {
						runOnUiThread(DialogRunnable(this, 0))
					}
					functionItemClickHandler.startJob(AppolonCopyAction.SCAN_TO)
					return
				}
				val modelName = PrinterSettings.getModelDisplayName(functionItemClickHandler.appServices.getSelectedPrinter())
				val instance = PrinterSettings.getInstance()
				instance.addHistory(1, "ShowTopScan", modelName)
				instance.initStorage()
				val copyIntent = PrintIntentHelper.copyIntent(getIntent())
				copyIntent.setClass(this, ScannerMainActivity::class.java)
				startActivity(copyIntent)
				return
			}
			// Code 107 saves the folder the same way, then opens the camera screen inside
			// MainActivity with a ReviseBundle.
			if (107 == i && i2 == -1) {
				val data2 = intent!!.data
				ScanDirectoryPrefs(this).save(data2.toString(), "directory_for_scan.uri")
				getContentResolver().takePersistableUriPermission(data2!!, 3)
				val pdfPath: String?
				if (printer is PrinterDeviceInfo || printer is PrintServerDeviceInfo) {
					pdfPath = null
				} else {
					pdfPath = StringBuilder().append(AppStorage.tempDir).append("/").append(CNMLUtil.dateString()).append(".pdf").toString()
				}
				val screenId = ScreenRouter.ScreenType.CAMERA_APP
				val reviseBundle = ReviseBundle(null, pdfPath)
				val copyIntent2 = PrintIntentHelper.copyIntent(getIntent())
				copyIntent2.setClass(this, MainActivity::class.java)
				copyIntent2.putExtra("next_fragment", screenId)
				copyIntent2.putExtra("next_fragment_bundle", reviseBundle)
				startActivity(copyIntent2)
				return
			}
			// Codes 8 and 9 continue only with data, an agreed service agreement and an
			// abp_activity_result of 0 or 2; 2 is also used when the extra is absent.
			if ((8 == i || 9 == i) && i2 == -1) {
				if (intent == null || AgreementManager.serviceAgreement != AgreementState.AGREE) {
					return
				}
				val intExtra = intent.getIntExtra("abp_activity_result", 2)
				if (intExtra != 0 && intExtra != 2) {
					return
				}
				// Code 9 sets the flag and 8 clears it. Devices reporting CPC support 1 start the
				// CPC flow directly; all others run DelayedInvoker on the UI thread.
				val bBuildFlag = 9 == i
				if (printer !is IjCsPrinterExtension || printer.getCpcSupport() != 1) {
					runOnUiThread(DelayedInvoker(functionItemClickHandler, bBuildFlag))
				} else {
					functionItemClickHandler.startCpcFlow(printer, bBuildFlag)
				}
			}
			if (200 == i) {
				// Take the pending release error and clear it
				val releaseErrorId = SessionState.pendingReleaseErrorId
				SessionState.pendingReleaseErrorId = 0
				// Only these two errors raise the alert; any other id, including the cleared 0, is
				// dropped.
				if (releaseErrorId == R.string.printer_is_busy || releaseErrorId == R.string.printer_access_denied) {
					functionItemClickHandler.showAlert(
						functionItemClickHandler.AlertHelper(),
						"TOP_PRINT_RELEASE_ERROR_ALERT_TAG",
						releaseErrorId
					)
				}
			}
		}
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// 1 is PixelFormat.RGBA_8888, giving the window a 32-bit colour surface.
		window.setFormat(1)
	}

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)

		// missingId tracks the view being checked. If any lookup fails, control falls through to
		// the throw below, which names that view.
		val view = getLayoutInflater().inflate(R.layout.view_base_tab, null, false)
		var missingId = R.id.base_tab_activity_on_create
		if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.base_tab_activity_on_create) != null) {
			val layout = view as ConstraintLayout
			missingId = R.id.nav_view
			val navView = ViewBindings.findChildViewById<BottomNavigationView>(view, R.id.nav_view)
			if (navView != null) {
				missingId = R.id.toolbar_6b0
				val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbar_6b0)
				if (toolbar != null) {
					binding = BottomNavBinding(layout, navView, toolbar)

					setContentView(layout)

					getSupportActionBar()?.hide()
					val bottomNavigationView = binding.bottomNav
					// A null tint keeps the menu icons in their own colours instead of the
					// selection tint.
					bottomNavigationView.itemIconTintList = null
					val findNavController = findNavController(R.id.fragment)
					// The graph is inflated here rather than taken from the layout, so its start
					// destination can be changed before it is assigned.
					val inflate = findNavController.navInflater.inflate(R.xml.nav)
					val intent = getIntent()
					val stringExtra =
						if (intent != null) intent.getStringExtra("KEY_FROM_NOTIFICATION") else null
					if (stringExtra != null) {
						// All four notification keys open the help tab first; any other value
						// keeps the graph's own start destination.
						when (stringExtra) {
							"cp_web" -> inflate.setStartDestination(R.id.help_destination)
							"enhanced_scan" -> inflate.setStartDestination(R.id.help_destination)
							"membership_service_from_notification" -> inflate.setStartDestination(R.id.help_destination)
							"cloud" -> inflate.setStartDestination(R.id.help_destination)
						}
					}

					findNavController.graph = inflate

					// These four destinations count as top level, so no Up arrow is shown on them.
					// The fallback listener returns false, leaving an unhandled Up unconsumed.
					setupActionBarWithNavController(findNavController,
						AppBarConfiguration.Builder(
							setOf(
								R.id.homeFragment,
								R.id.help_destination,
								R.id.printServiceFragment,
								R.id.lifeFragment
							)
						).setOpenableLayout(null).setFallbackOnNavigateUpListener { false }.build()
					)
					bottomNavigationView.setupWithNavController(findNavController)

					findNavController.addOnDestinationChangedListener(TabDestinationListener(this))
					return
				}
			}
		}
		// Reached only when a required view is absent. The message names the first missing ID in
		// check order.
		val resourceName = view.resources.getResourceName(missingId)
		throw NullPointerException("Missing required view with ID: " + resourceName)
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// Replacing the stored intent makes later getIntent() calls, such as the copies built in
		// onActivityResult, see the newest extras.
		setIntent(intent)
	}
}
