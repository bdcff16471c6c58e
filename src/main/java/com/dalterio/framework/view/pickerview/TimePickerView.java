/*
 * Picks a date and time with six wheels, for year, month, day, hour, minute and second. value
 * holds the chosen fields, while start and end hold the range limits. refresh recomputes every
 * wheel's range from the fields before it, clamps each value and refills every wheel. refresh runs
 * once at construction and again whenever any wheel turns. Wheels hidden by setType still hold
 * values, so those values are clamped and returned like the rest.
 */
package com.dalterio.framework.view.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.dalterio.framework.view.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker with one wheel each for year, month, day, hour, minute and second; setType
 * chooses the wheels shown. The choice is kept between the range's start and end. Build it with
 * {@link Builder}.
 */
public class TimePickerView extends BasePickerView {

    /**
     * The order of the fields gives the index used in start, end, value, wheelMin, wheels, labels
     * and type.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener selectListener;
    private final String[] labels;
    /**
     * Months are stored 0-based here, as in Calendar.
     */
    private final int[] start = new int[6], end = new int[6], value = new int[6];
    /**
     * Lowest value on each wheel now; the wheel's index plus this is the field's value.
     */
    private final int[] wheelMin = new int[6];
    private final NumberPicker[] wheels = new NumberPicker[6];

    private TimePickerView(Builder builder) {
        super(builder.context, builder.decorView, builder.isDialog, builder.layoutRes,
                builder.customListener, builder.outSideCancelable, builder.lineSpacingMultiplier);
        selectListener = builder.selectListener;
        labels = builder.labels;
        // Without a range, the start defaults to 1900-01-01 00:00:00.
        Calendar startDate = builder.startDate;
        if (startDate == null) {
            startDate = Calendar.getInstance();
            startDate.set(1900, 0, 1, 0, 0, 0);
        }
        Calendar endDate = builder.endDate;
        if (endDate == null) {
            endDate = Calendar.getInstance();
            endDate.set(2100, 11, 31, 23, 59, 59);
        }
        // The initial date defaults to now. Values outside the range are clamped by the refresh
        // call at the end of the constructor.
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            start[i] = startDate.get(FIELDS[i]);
            end[i] = endDate.get(FIELDS[i]);
            value[i] = date.get(FIELDS[i]);
            final int index = i;
            wheels[i] = addWheel();
            // builder.type must have at least six entries.
            wheels[i].setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // newVal is an index on the wheel, so adding wheelMin turns it back into the
                    // field value. refresh then runs again because a new year or month can change
                    // the day range and the start or end limits of later wheels.
                    value[index] = wheelMin[index] + newVal;
                    refresh();
                }
            });
        }
        refresh();
    }

    /**
     * Works out each wheel's range from the wheels before it, keeps each value inside it and
     * refills the wheels.
     */
    private void refresh() {
        // Each flag stays true only while every earlier field equals the range's start or end.
        // Only then do the range's fields limit the current wheel.
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 6; i++) {
            int min, max;
            switch (i) {
                case 0:
                    min = start[0];
                    max = end[0];
                    break;
                case 1:
                    min = 0;
                    max = 11;
                    break;
                case 2:
                    Calendar month = Calendar.getInstance();
                    month.clear();
                    // The year and month were already clamped earlier in this pass, so the day
                    // count fits them. For example, February 2024 gives 29.
                    month.set(value[0], value[1], 1);
                    min = 1;
                    max = month.getActualMaximum(Calendar.DAY_OF_MONTH);
                    break;
                case 3:
                    min = 0;
                    max = 23;
                    break;
                default:
                    min = 0;
                    max = 59;
                    break;
            }
            // Example: with a start of 2020-03-15 and year 2020, the month minimum is 2 (March).
            // The day minimum is then 15 in March but 1 in April.
            if (atStart) {
                min = Math.max(min, start[i]);
            }
            if (atEnd) {
                max = Math.min(max, end[i]);
            }
            // This keeps at least one item on the wheel even when the bounds cross.
            max = Math.max(min, max);
            value[i] = Math.max(min, Math.min(value[i], max));
            // The flag is updated with the clamped value, so later wheels see the final choice.
            atStart = atStart && value[i] == start[i];
            atEnd = atEnd && value[i] == end[i];

            String[] items = new String[max - min + 1];
            for (int v = min; v <= max; v++) {
                // Months are 0-based in Calendar and shown 1-based.
                int shown = i == 1 ? v + 1 : v;
                // Every field except the year is padded to two digits, and the label, if not null,
                // is appended. For example, with the default labels, month value 2 shows as "03月".
                items[v - min] = (shown < 10 && i > 0 ? "0" + shown : String.valueOf(shown))
                        + (labels[i] != null ? labels[i] : "");
            }
            // wheelMin is stored so that the change listener can map the wheel index back to a
            // field value.
            wheelMin[i] = min;
            // Wrapping is always off, since a limited range could otherwise wrap past its bounds.
            setItems(wheels[i], items, value[i] - min, false);
        }
    }

    @Override
    public void returnData() {
        if (selectListener != null) {
            Calendar calendar = Calendar.getInstance();
            // clear zeroes the milliseconds and any field not set below, so the Date holds exactly
            // the six chosen fields.
            calendar.clear();
            calendar.set(value[0], value[1], value[2], value[3], value[4], value[5]);
            selectListener.onTimeSelect(calendar.getTime(), contentView);
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener selectListener;
        private ViewGroup decorView;
        private boolean isDialog;
        private int layoutRes;
        private CustomListener customListener;
        private Calendar date, startDate, endDate;
        /**
         * By default all six wheels are shown.
         */
        private boolean[] type = {true, true, true, true, true, true};
        /**
         * A null label adds no suffix, because refresh checks for it.
         */
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};
        private boolean outSideCancelable = true;
        private float lineSpacingMultiplier = 1.6f;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.selectListener = listener;
        }

        /**
         * The view the picker is drawn over; the activity's content view when not set.
         */
        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public Builder isDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return this;
        }

        /**
         * Header layout shown above the wheels; the listener binds its views.
         */
        public Builder setLayoutRes(int layoutRes, CustomListener listener) {
            this.layoutRes = layoutRes;
            this.customListener = listener;
            return this;
        }

        /**
         * The date selected when the picker opens.
         */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /**
         * If either bound is null, that bound falls back to the constructor's default.
         */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /**
         * Which of year, month, day, hour, minute, second have a wheel.
         */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /**
         * Text after the values of year, month, day, hour, minute, second.
         */
        public Builder setLabel(String year, String month, String day, String hours, String mins,
                                String seconds) {
            // Any label may be null, in which case that wheel shows bare numbers.
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            this.lineSpacingMultiplier = multiplier;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
