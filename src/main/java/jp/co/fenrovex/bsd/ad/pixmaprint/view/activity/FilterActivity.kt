/*
 * Shows a preference screen where a date range, an all-day switch, a label choice and a
 * camera-connect entry are edited for one print target. The activity reads JobOptions from the
 * launching intent, passes its rangeEnd to SettingsFragment as KEY_PRINT_TARGET and hands over its
 * printerRepository before committing the fragment. SettingsFragment builds a SchedulePresenter
 * over a MenuCategoryStore for that target and attaches itself as the presenter's CalendarView, so
 * presenter calls come back as summary updates, pickers, choosers or dialogs. The two date picker
 * fragments write slots 0 and 1 of the presenter's store and keep slot 0 no later than slot 1.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference

import app.ui.handlers.FilterOrSearchDispatchObserver
import app.ui.handlers.FilterRegisterObserver

import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashSet

import app.analytics.AnalyticsLogger
import app.dialog3.LaunchCcDialogFragment
import app.dialog3.PhotoAlbumsGuideDialogFragment
import app.media.AppStorage
import app.printer.notify.PrinterSettings
import app.printer.select2.NonCancelableDialogFragment
import app.printer.select3.SchedulePresenter
import app.printer.ui.CategorySelectListener
import app.printer.ui.FileBrowserItemClickListener
import app.printer.ui.FolderBrowser
import app.printer.ui.SavePathConfirmListener
import app.settings.SettingsIntents
import app.view.CalendarView
import app.webarchive.CameraConnectHelper
import app.webarchive.JobOptions
import app.webarchive.MenuCategoryStore
import app.webarchive.NotificationReceiver
import printer.registration.PrinterRegistrar
import app.dialog.AlertDialogBuilder

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.NonCapitalPreferenceCategory

class FilterActivity : PrinterConnectActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setTitle(R.string.preference_title)
        setSupportActionBar(toolbar)

        val fragment = SettingsFragment()
        // Set before the commit so that it is already present when onCreateView copies it into the
        // presenter's registrar.
        fragment.printer = printerRepository
        val args = Bundle()
        // A missing extra, or one that is not a JobOptions, falls back to a fresh JobOptions; its
        // rangeEnd is what the fragment's printTarget will read.
        val opt = intent.getParcelableExtra<Parcelable>("params.MISC") as? JobOptions ?: JobOptions()
        args.putInt("KEY_PRINT_TARGET", opt.rangeEnd)
        fragment.arguments = args
        // replace swaps whatever is in content_frame for this fragment under the tag
        // TAG_PREFERENCE_FRAGMENT, and commit schedules the transaction rather than running it at
        // once.
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment, "TAG_PREFERENCE_FRAGMENT").commit()
    }

    /**
     * Shared date dialog: subclasses only decide where the picked date is stored through
     * applyDate, while this base builds a dialog that only its two buttons can close.
     */
    abstract class DatePickerFragmentBase : NonCancelableDialogFragment() {

        @NonNull
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Callers must put a Calendar under KEY_DEFAULT_DATE; missing arguments or a missing
            // date throw instead of showing a dialog.
            val arguments = arguments ?: throw RuntimeException("There is no arguments.")
            val defaultDate = arguments.getSerializable("KEY_DEFAULT_DATE") as Calendar?
                    ?: throw RuntimeException("There is no default date.")

            // Calendar.MONTH is zero-based, which matches the month argument DatePickerDialog
            // expects, so the fields pass through unchanged. The null date-set listener means
            // nothing reacts until OK is pressed.
            val dialog = DatePickerDialog(activity!!, null,
                    defaultDate.get(Calendar.YEAR),
                    defaultDate.get(Calendar.MONTH),
                    defaultDate.get(Calendar.DAY_OF_MONTH))
            // Together with setCancelable(false), neither a touch outside nor the back key
            // dismisses the dialog.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            // OK hands this fragment to DatePickerClickListener; Cancel gets a null listener and
            // only dismisses.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    DatePickerClickListener(this))
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    null as DialogInterface.OnClickListener?)
            return dialog
        }

        /**
         * Each subclass stores the date in the presenter's schedule and refreshes the matching
         * summary.
         */
        abstract fun applyDate(presenter: SchedulePresenter, date: GregorianCalendar)
    }

    /**
     * Edits slot 0 of the schedule, which the settings_key_due entry shows through setDueDate, and
     * pushes slot 1 forward when needed so slot 0 never ends after slot 1.
     */
    class StartDatePickerDialog : DatePickerFragmentBase() {

        override fun applyDate(presenter: SchedulePresenter, date: GregorianCalendar) {
            val settings = presenter.schedule
            settings.saveDate(0, date)
            presenter.view.setDueDate(date)

            val startDate = settings.getDate(1)
            // Example: slot 1 holds 5000 ms and 8000 ms is picked, so both slots become 8000;
            // picking 3000 leaves slot 1 at 5000. An empty slot 1 stays empty.
            if (startDate != null && date.timeInMillis > startDate.timeInMillis) {
                settings.saveDate(1, date)
                presenter.view.setDate(date)
            }
        }
    }

    /**
     * Edits slot 1, which the settings_key_date entry shows through setDate, and pulls slot 0 back
     * when it would end after the new date.
     */
    class EndDatePickerDialog : DatePickerFragmentBase() {

        override fun applyDate(presenter: SchedulePresenter, date: GregorianCalendar) {
            val settings = presenter.schedule

            settings.saveDate(1, date)
            presenter.view.setDate(date)

            val dueDate = settings.getDate(0)

            // Example: slot 0 holds 9000 ms and 6000 ms is picked, so slot 0 also becomes 6000; an
            // empty slot 0 is left empty.
            if (dueDate != null && dueDate.timeInMillis > date.timeInMillis) {
                settings.saveDate(0, date)
                presenter.view.setDueDate(date)
            }
        }
    }

    /** A category or folder choice made for the settings screen's presenter. */
    class CategoryDialog {
        /**
         * Carries only the fragment it was made for; setTitleText gives it to
         * folderBrowser.listener and showDatePicker gives it to CategorySelectListener.
         */
        class CategoryItem(@JvmField val owner: SettingsFragment)
    }

    /**
     * 設定画面
     */
    class SettingsFragment : PreferenceFragmentCompat(), CalendarView {
        /**
         * Created in onCreateView and dereferenced with !! in onResume, onPause and onDestroy, so
         * those callbacks assume onCreateView has run; onPreferenceTreeClick instead returns false
         * while it is null.
         */
        @JvmField var presenter: SchedulePresenter? = null
        /**
         * Only hideCalendar uses it: it unregisters this receiver from the activity and clears the
         * field, so a second call does nothing.
         */
        @JvmField var settings: NotificationReceiver? = null
        /**
         * Assigned by FilterActivity.onCreate before the fragment is committed and copied into the
         * presenter's registrar in onCreateView.
         */
        var printer: PrinterRegistrar? = null

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Android Q and later load preferences_q, earlier versions preferences; a key missing
            // from the loaded XML makes findPreference return null, and the setters below then
            // skip it.
            if (SettingsIntents.isAndroidQOrLater()) {
                setPreferencesFromResource(R.xml.preferences_q, rootKey)
            } else {
                setPreferencesFromResource(R.xml.preferences, rootKey)
            }
        }

        /**
         * Reads the target placed by FilterActivity on every access; -1 is the not-set marker, so
         * a stored -1 throws just like missing arguments.
         */
        val printTarget: Int
            get() {
                val arguments = arguments ?: throw IllegalStateException("Attached into the unexpected Activity.")
                val target = arguments.getInt("KEY_PRINT_TARGET", -1)
                if (target == -1) {
                    throw IllegalStateException("Print target is undefined.")
                }
                return target
            }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val target = printTarget
            // A new presenter is built each time the view is created, over a MenuCategoryStore for
            // the target and with the printer as registrar; attach makes this fragment its view.
            val presenter = SchedulePresenter()
            presenter.schedule = MenuCategoryStore(target)
            presenter.registrar = printer
            this.presenter = presenter
            presenter.attach(this)

            // カメラ接続
            requireActivity().run {
                // The ViewModel is scoped to the activity and observed with the activity as
                // lifecycle owner, so the observer stays registered until the activity is
                // destroyed, not just this fragment's view.
                ViewModelProvider(this)
                        .get(LaunchCcDialogFragment.LaunchCcViewModel::class.java)
                        .eventLiveData.observe(requireActivity(), FilterRegisterObserver(this@SettingsFragment, 0))
            }

            // 写真アルバムガイド
            requireActivity().run {
                ViewModelProvider(this)
                        .get(PhotoAlbumsGuideDialogFragment.PhotoAlbumsGuideViewModel::class.java)
                        .eventLiveData.observe(requireActivity(), FilterOrSearchDispatchObserver(this@SettingsFragment, 0))
            }

            return super.onCreateView(inflater, container, savedInstanceState)
        }

        override fun onDestroy() {
            // The presenter is destroyed before super.onDestroy, while the fragment is still
            // attached.
            presenter!!.destroy()
            super.onDestroy()
        }

        override fun onResume() {
            super.onResume()
            // Logged under the screen name SearchPhotos on every resume, before the presenter
            // resumes.
            AnalyticsLogger.logScreenView("SearchPhotos")
            presenter!!.resume()
        }

        override fun onPause() {
            super.onPause()
            // presenter の存在を確認
            presenter!!
        }

        override fun setDate(startDate: GregorianCalendar?) {
            // Without an activity the summary is set to null; a null date shows the
            // not_selected_date text, and any other date is formatted with the device's medium
            // date format.
            val dateText = if (activity == null) {
                null
            } else if (startDate == null) {
                getString(R.string.not_selected_date)
            } else {
                DateFormat.getMediumDateFormat(activity).format(startDate.time)
            }
            val dateBtn = findPreference<Preference>(getString(R.string.settings_key_date))
            dateBtn?.summary = dateText
        }

        override fun setDueDate(endDate: GregorianCalendar?) {
            // Same three cases as setDate, but for the settings_key_due entry, which shows slot 0
            // of the schedule.
            val dateText = if (activity == null) {
                null
            } else if (endDate == null) {
                getString(R.string.not_selected_date)
            } else {
                DateFormat.getMediumDateFormat(activity).format(endDate.time)
            }
            val dateBtn = findPreference<Preference>(getString(R.string.settings_key_due))
            dateBtn?.summary = dateText
        }

        override fun isDateSet(): Boolean {
            // Returns what CameraConnectHelper.launchCameraConnect reports; onPreferenceTreeClick
            // shows the camera-connect dialog when this is false.
            return CameraConnectHelper.launchCameraConnect(requireActivity())
        }

        override fun setAllDay(allDay: Boolean) {
            val allDayBtn = findPreference<Preference>(getString(R.string.settings_key_allday))
            // Only a two-state preference can show the flag; a preference of any other type under
            // the key is left as it is.
            if (allDayBtn is TwoStatePreference) {
                allDayBtn.isChecked = allDay
            }
        }

        override fun setLabel(label: String) {
            val labelBtn = findPreference<Preference>(getString(R.string.settings_key_label))
            labelBtn?.summary = label
        }

        override fun setEndDate(endDate: GregorianCalendar) {
            // Opens the picker that writes slot 0, seeded with endDate; onPreferenceTreeClick
            // calls this for settings_key_due with the stored slot 0 or the current time.
            val dialog = StartDatePickerDialog()
            val args = Bundle()
            args.putSerializable("KEY_DEFAULT_DATE", endDate)
            dialog.arguments = args
            // Both pickers use the tag TAG_DATE_PICKER on the activity's fragment manager; the
            // cast throws if the host is not a PrinterConnectActivity.
            dialog.show((activity as PrinterConnectActivity).supportFragmentManager, "TAG_DATE_PICKER")
        }

        override fun setStartDate(startDate: GregorianCalendar) {
            // Opens the picker that writes slot 1, seeded with startDate; used for
            // settings_key_date.
            val dialog = EndDatePickerDialog()
            val args = Bundle()
            args.putSerializable("KEY_DEFAULT_DATE", startDate)
            dialog.arguments = args
            dialog.show((activity as PrinterConnectActivity).supportFragmentManager, "TAG_DATE_PICKER")
        }

        /**
         * Builds a folder chooser that starts at the given path. An empty path means
         * AppStorage.DEFAULT_PATH.
         */
        override fun setTitleText(title: String) {
            val activity = requireActivity()
            val target = printTarget
            val folderBrowser = FolderBrowser(target, activity)
            val listener = CategoryDialog.CategoryItem(this)
            val context = folderBrowser.activity
            // currentPath starts as the given title; the empty case is replaced with DEFAULT_PATH
            // inside the try below.
            folderBrowser.currentPath = title
            folderBrowser.listener = listener
            try {
                val builder = AlertDialogBuilder(context)
                if (title == "") {
                    folderBrowser.currentPath = AppStorage.DEFAULT_PATH
                }
                // History comes from the pref_file_history string set in the private pref_file
                // store; without one, a new set holding only the current path is used.
                folderBrowser.paths = context.getSharedPreferences("pref_file", Context.MODE_PRIVATE)
                        .getStringSet("pref_file_history", null)
                if (folderBrowser.paths == null) {
                    val history = HashSet<String>()
                    folderBrowser.paths = history
                    history.add(folderBrowser.currentPath)
                }
                folderBrowser.entries = folderBrowser.listDirectories(folderBrowser.currentPath)
                // A null listing makes the chooser retry at DEFAULT_PATH; if that also lists null,
                // the method returns without showing anything.
                if (folderBrowser.entries == null) {
                    // 読めない場合は既定のフォルダで再試行
                    folderBrowser.currentPath = AppStorage.DEFAULT_PATH
                    if (folderBrowser.paths == null) {
                        val history = HashSet<String>()
                        folderBrowser.paths = history
                        history.add(folderBrowser.currentPath)
                    }
                    folderBrowser.entries = folderBrowser.listDirectories(folderBrowser.currentPath)
                    if (folderBrowser.entries == null) {
                        return
                    }
                }
                // The root path stays as it is; any other path loses one trailing slash, so /a/b/
                // becomes /a/b before pathView shows it.
                if (folderBrowser.currentPath != "/") {
                    val path = folderBrowser.currentPath
                    if (path.substring(path.length - 1) == "/") {
                        // 末尾の区切り文字を取り除く
                        folderBrowser.currentPath = path.substring(0, path.length - 1)
                    }
                }
                // The view is inflated with a null parent and later passed to setView with zero
                // spacing, so only the layout's own padding applies.
                val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                        .inflate(R.layout.view_filter, null)
                val listView = view.findViewById<ListView>(R.id.list_view_594)!!
                listView.overScrollMode = View.OVER_SCROLL_NEVER
                val pathView = view.findViewById<TextView>(R.id.path_view)!!
                folderBrowser.pathView = pathView
                pathView.text = folderBrowser.currentPath
                // The adapter is an inner class of folderBrowser, and the item click listener and
                // the OK listener receive the same folderBrowser, so all three share its path,
                // entries and dialog.
                val adapter = folderBrowser.DirectoryAdapter()
                listView.adapter = adapter
                listView.isScrollingCacheEnabled = false
                listView.onItemClickListener = FileBrowserItemClickListener(folderBrowser, adapter)
                builder.setPositiveButton(R.string.ok, SavePathConfirmListener(folderBrowser))
                builder.setNegativeButton(R.string.cancel, null)
                val dialog = builder.create()
                // Stored on folderBrowser before show, so its listeners can reach the dialog.
                folderBrowser.dialog = dialog
                dialog.setView(view, 0, 0, 0, 0)
                dialog.show()
            } catch (e: Exception) {
                e.toString()
            }
        }

        override fun showDatePicker() {
            val activity = requireActivity()
            val target = printTarget
            val folderBrowser = FolderBrowser(target, activity)
            val listener = CategoryDialog.CategoryItem(this)
            val context = folderBrowser.activity
            // Titles come from folderBrowser.history.categories in list order, and that order sets
            // the index used for the preselected choice.
            val builder = AlertDialogBuilder(context).setTitle(context.getString(R.string.filter_activity_title))
            val store = folderBrowser.history
            val names = ArrayList<String>()
            val categories = store.categories
            for (category in categories) {
                names.add(category.title)
            }
            // An empty category list throws rather than showing an empty chooser.
            if (names.size == 0) {
                throw RuntimeException("")
            }
            val items = names.toTypedArray()
            val selected = store.getSelectedCategory()
            // The first category whose type equals the selected one is checked; for types A, B, C
            // with B selected the list opens at index 1. If no type matches, the method throws.
            for (index in categories.indices) {
                if (categories[index].type == selected) {
                    // CategorySelectListener gets the folderBrowser and this fragment's
                    // CategoryItem; Cancel only closes the list.
                    builder.setSingleChoiceItems(items, index, CategorySelectListener(folderBrowser, listener))
                            .setNegativeButton(R.string.cancel, null)
                            .create().show()
                    return
                }
            }
            throw RuntimeException("Invalid category for index")
        }

        override fun showCalendar() {
            val launchCcDialogFragment = LaunchCcDialogFragment()
            // Shown under TAG_CAMERA_CONNECT_NAVIGATION on the activity's fragment manager.
            launchCcDialogFragment.show(requireActivity().supportFragmentManager, "TAG_CAMERA_CONNECT_NAVIGATION")
        }

        override fun showTimePicker() {
            // Appends a pref_scheduling category holding one entry keyed
            // preference_key_camera_connect, which onPreferenceTreeClick handles; each call
            // appends another category.
            val preferenceManager = preferenceManager
            val screen = preferenceScreen
            val context = screen.context
            val category = NonCapitalPreferenceCategory(context)
            category.setTitle(R.string.pref_scheduling)
            screen.addPreference(category)
            val launchCameraConnect = preferenceManager.createPreferenceScreen(context)
            launchCameraConnect.key = "preference_key_camera_connect"
            launchCameraConnect.title = getString(R.string.pref_launch_camera_connect)
            category.addPreference(launchCameraConnect)
        }

        override fun hideCalendar() {
            if (settings != null) {
                // Unregistered through the activity, which must still be attached; the field is
                // cleared so the same receiver is not unregistered twice.
                activity!!.unregisterReceiver(settings)
                settings = null
            }
        }

        override fun clearDate() {
            val dialog = PhotoAlbumsGuideDialogFragment()
            dialog.show(requireActivity().supportFragmentManager, "TAG_CAMERA_CONNECT_SUMMARY")
        }

        override fun onViewCreated(@NonNull view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // listView is the list the superclass built in onCreateView, so it exists here;
            // over-scroll effects are turned off.
            listView.overScrollMode = View.OVER_SCROLL_NEVER
        }

        override fun onPreferenceTreeClick(preference: Preference): Boolean {
            val key = preference.key
            // Returning false leaves the click to the default preference handling; true marks it
            // as consumed.
            if (key == null || presenter == null) {
                return false
            }
            if (key == getString(R.string.settings_key_label)) {
                // The label entry opens the category chooser built by showDatePicker.
                presenter!!.view.showDatePicker()
                return true
            } else if (key == getString(R.string.settings_key_allday)) {
                // Turning the all-day switch on changes nothing here; turning it off empties both
                // date slots and resets both summaries to not_selected_date.
                if (preference !is TwoStatePreference) {
                    throw RuntimeException("Invalid preference key")
                }
                val current = presenter!!
                if (!preference.isChecked) {
                    val schedule = current.schedule
                    schedule.saveDate(0, null)
                    schedule.saveDate(1, null)
                    current.view.setDueDate(null)
                    current.view.setDate(null)
                }
                return true
            } else if (key == getString(R.string.settings_key_due)) {
                // The due entry edits slot 0; with nothing stored, the picker opens at the current
                // time.
                val dueDate = presenter!!.schedule.getDate(0)
                if (dueDate == null) {
                    presenter!!.view.setEndDate(GregorianCalendar())
                } else {
                    presenter!!.view.setEndDate(dueDate)
                }
                return true
            } else if (key == getString(R.string.settings_key_date)) {
                // The date entry edits slot 1, with the same current-time default.
                val startDate = presenter!!.schedule.getDate(1)
                if (startDate == null) {
                    presenter!!.view.setStartDate(GregorianCalendar())
                } else {
                    presenter!!.view.setStartDate(startDate)
                }
                return true
            } else if (key == "preference_key_camera_connect") {
                val current = presenter!!
                val history = PrinterSettings.getInstance()
                // Branches on the camera-connect version: 25 or more logs ShowCC_1 and tries
                // launching, showing LaunchCcDialogFragment only if that fails; 0 to 24 logs
                // ShowCC_2 and shows that dialog; a negative value logs ShowCC_2 and shows
                // PhotoAlbumsGuideDialogFragment instead. Example: version 30 with a failed launch
                // shows LaunchCcDialogFragment.
                val version = CameraConnectHelper.getCameraConnectVersion()
                if (version >= 25) {
                    history.addHistory(1, "ShowCC_1",
                            PrinterSettings.getModelDisplayName(current.registrar.getSelectedPrinter()))
                    if (!current.view.isDateSet()) {
                        current.view.showCalendar()
                    }
                } else {
                    history.addHistory(1, "ShowCC_2",
                            PrinterSettings.getModelDisplayName(current.registrar.getSelectedPrinter()))
                    if (version >= 0) {
                        current.view.showCalendar()
                    } else {
                        current.view.clearDate()
                    }
                }
                // Runs on every branch, after the history entry has been added.
                history.initStorage()
                return true
            }
            return false
        }
    }
}
