/*
 * Presenter that fills a CalendarView from a MenuCategoryStore. On attach it shows the selected
 * path as the label and passes the dates stored at 0 and 1 to the view. It also calls
 * showTimePicker when CameraConnectHelper reports that this is needed for the registrar.
 * detachView and onResume both call hideCalendar.
 */
package app.printer.select3;

import androidx.annotation.NonNull;

import base.PresenterBase;
import base.TaskContext;
import printer.registration.PrinterRegistrar;
import app.view.CalendarView;
import app.webarchive.CameraConnectHelper;
import app.webarchive.MenuCategoryStore;

import java.util.GregorianCalendar;

public final class SchedulePresenter extends PresenterBase {

    public CalendarView view;
    public MenuCategoryStore schedule;
    public PrinterRegistrar registrar;

    @Override
    public void attachView(@NonNull TaskContext viewController) {
        view = (CalendarView) viewController;
        view.setLabel(schedule.getSelectedPath());

        GregorianCalendar dueDate = schedule.getDate(0);
        GregorianCalendar scheduleDate = schedule.getDate(1);
        // Example: no due date but a schedule date still gives true; only two nulls give false.
        boolean hasDate = dueDate != null || scheduleDate != null;
        view.setAllDay(hasDate);
        view.setDueDate(dueDate);
        view.setDate(scheduleDate);

        if (CameraConnectHelper.isCameraConnectNeeded(registrar)) {
            view.showTimePicker();
        }
    }

    @Override
    public void detachView() {
        // hideCalendar is called before view is cleared, so detachView needs a view attached.
        view.hideCalendar();
        view = null;
    }

    @Override
    public void onResume() {
        view.hideCalendar();
    }

}
