package app.view;

import androidx.annotation.Nullable;

import java.util.GregorianCalendar;

import base.TaskContext;

/**
 * Only the start and due dates are marked nullable. setEndDate and setDate carry no such mark, so
 * callers should pass a calendar.
 */
public interface CalendarView extends TaskContext {
    void setStartDate(@Nullable GregorianCalendar calendar);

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

    void setDate(GregorianCalendar calendar);

    void showCalendar();
}
