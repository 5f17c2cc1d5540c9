package app.view;

import androidx.annotation.Nullable;

import java.util.GregorianCalendar;

import base.TaskContext;

/**
 * Only the shown dates (setDate, setDueDate) are marked nullable. setStartDate and setEndDate open
 * a picker, so callers should pass a calendar.
 */
public interface CalendarView extends TaskContext {
    void setStartDate(GregorianCalendar calendar);

    void showTimePicker();

    void hideCalendar();

    void setEndDate(GregorianCalendar calendar);

    void setLabel(String label);

    void showDatePicker();

    void setDueDate(@Nullable GregorianCalendar calendar);

    void setTitleText(String text);

    void clearDate();

    void setAllDay(boolean enabled);

    boolean isDateSet();

    void setDate(@Nullable GregorianCalendar calendar);

    void showCalendar();
}
