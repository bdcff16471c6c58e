/*
 * Shows one wheel of options, or two linked wheels where the second wheel's list depends on the
 * first wheel's choice. The Builder gathers the settings, and the constructor creates both wheels
 * with the second one hidden. setPicker then fills the wheels. Turning the first wheel refills the
 * second from options2Items. returnData reports the two wheel indices to the select listener.
 */
package com.dalterio.framework.view.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.dalterio.framework.view.pickerview.listener.CustomListener;

import java.util.List;

/**
 * Picker of one option, or of two linked options where the second list depends on the first
 * choice (province and city). Build it with {@link Builder}, then call setPicker and show.
 */
public class OptionsPickerView extends BasePickerView {

    private final OnOptionsSelectListener selectListener;
    /**
     * These flags set whether each wheel wraps around. They are reapplied every time a wheel is
     * refilled.
     */
    private final boolean cyclic1, cyclic2;
    /**
     * These are the initial indices passed to setItems, which clamps them into each list.
     */
    private final int selected1, selected2;
    private final NumberPicker wheel1, wheel2;
    /**
     * This is null when there is no second wheel. When it is not null, it holds one second list
     * per first option.
     */
    private List<? extends List<?>> options2Items;

    private OptionsPickerView(Builder builder) {
        super(builder.context, builder.decorView, builder.isDialog, builder.layoutRes,
                builder.customListener, builder.outSideCancelable, builder.lineSpacingMultiplier);
        selectListener = builder.selectListener;
        cyclic1 = builder.cyclic1;
        cyclic2 = builder.cyclic2;
        selected1 = builder.option1;
        selected2 = builder.option2;
        wheel1 = addWheel();
        wheel2 = addWheel();
        // The second wheel stays hidden until setPicker is given a non-empty list of second lists.
        wheel2.setVisibility(View.GONE);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The second wheel keeps its current index, and setItems clamps that index into
                // the new list. For example, index 5 becomes 2 when the new list has three items.
                // options2Items must have an entry for every first-wheel index, or get throws.
                if (options2Items != null) {
                    setItems(wheel2, toArray(options2Items.get(newVal)), wheel2.getValue(), cyclic2);
                }
            }
        });
    }

    public void setPicker(List<?> options1Items) {
        setPicker(options1Items, null);
    }

    /**
     * @param options2Items options2Items.get(i) is the second list for the i-th first option
     */
    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items) {
        this.options2Items = options2Items;
        // The first wheel is filled before the second, so that the second list can be chosen from
        // its clamped value.
        setItems(wheel1, toArray(options1Items), selected1, cyclic1);
        if (options2Items != null && !options2Items.isEmpty()) {
            // The second list is taken at the first wheel's actual index, not at the requested
            // selected1. For example, selected1 = 9 with four first options selects index 3, and
            // wheel2 shows options2Items.get(3).
            setItems(wheel2, toArray(options2Items.get(wheel1.getValue())), selected2, cyclic2);
            wheel2.setVisibility(View.VISIBLE);
        } else {
            // An empty list is treated the same as null. This keeps the value-change listener from
            // calling get on it.
            this.options2Items = null;
            wheel2.setVisibility(View.GONE);
        }
    }

    @Override
    public void returnData() {
        if (selectListener != null) {
            // option2 is 0 when there is no second wheel. options3 is always 0, since this picker
            // has no third wheel.
            int option2 = options2Items != null ? wheel2.getValue() : 0;
            selectListener.onOptionsSelect(wheel1.getValue(), option2, 0, contentView);
        }
    }

    /**
     * Each item is shown as String.valueOf(item), which is the item's toString, or "null" for a
     * null entry.
     */
    private static String[] toArray(List<?> items) {
        String[] array = new String[items.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = String.valueOf(items.get(i));
        }
        return array;
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener selectListener;
        private ViewGroup decorView;
        private boolean isDialog;
        private int layoutRes;
        private CustomListener customListener;
        private boolean cyclic1, cyclic2;
        private int option1, option2;
        private boolean outSideCancelable = true;
        /**
         * Each wheel is 18sp × 1.6 × 3 rows high. At a scale of 2 that is 36 × 1.6 × 3 = 172.8,
         * truncated to 172 px. Values below 1 are raised to 1 in addWheel.
         */
        private float lineSpacingMultiplier = 1.6f;

        public Builder(Context context, OnOptionsSelectListener listener) {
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
         * Whether each wheel wraps around; there are two wheels, so the third flag has no wheel.
         */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            // cyclic3 is accepted but never stored.
            this.cyclic1 = cyclic1;
            this.cyclic2 = cyclic2;
            return this;
        }

        public Builder setSelectOptions(int option1) {
            this.option1 = option1;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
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

        /**
         * Each build creates a new picker with its own views. Call setPicker on the result before
         * show, or the wheels stay empty.
         */
        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
