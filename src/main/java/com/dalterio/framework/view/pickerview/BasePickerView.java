package com.dalterio.framework.view.pickerview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.dalterio.framework.view.pickerview.listener.CustomListener;

/**
 * Base of the wheel pickers: a panel holding the custom header layout above a row of
 * NumberPicker wheels. It is shown at the bottom of the decor view over a dimmed backdrop, or in
 * a dialog.
 */
public abstract class BasePickerView {

    private static final float ROW_TEXT_SP = 18f;

    protected final Context context;
    /**
     * Header (the custom layout) and wheels; handed to the select listeners.
     */
    protected final LinearLayout contentView;
    protected final LinearLayout wheelsView;
    private final ViewGroup decorView;
    private final boolean isDialog;
    private final boolean outSideCancelable;
    private final float lineSpacingMultiplier;
    private final FrameLayout rootView;
    private Dialog dialog;

    protected BasePickerView(Context context, ViewGroup decorView, boolean isDialog, int layoutRes,
                             CustomListener customListener, boolean outSideCancelable,
                             float lineSpacingMultiplier) {
        this.context = context;
        this.isDialog = isDialog;
        this.outSideCancelable = outSideCancelable;
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        if (decorView == null && context instanceof Activity) {
            decorView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        }
        this.decorView = decorView;

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setClickable(true);
        if (layoutRes != 0) {
            View header = LayoutInflater.from(context).inflate(layoutRes, contentView, false);
            contentView.addView(header);
            if (customListener != null) {
                customListener.customLayout(header);
            }
        }
        wheelsView = new LinearLayout(context);
        wheelsView.setOrientation(LinearLayout.HORIZONTAL);
        wheelsView.setGravity(Gravity.CENTER);
        contentView.addView(wheelsView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Backdrop over the decor view; a tap on it closes the picker when allowed.
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (outSideCancelable) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Adds one wheel. Three rows show at a time; each row is the text height times the line
     * spacing multiplier.
     */
    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ROW_TEXT_SP,
                context.getResources().getDisplayMetrics()) * Math.max(1f, lineSpacingMultiplier);
        wheelsView.addView(wheel, new LinearLayout.LayoutParams(0, (int) (row * 3), 1f));
        return wheel;
    }

    /**
     * Puts the items on a wheel and selects the given index, kept inside the list.
     */
    protected static void setItems(NumberPicker wheel, String[] items, int selected, boolean cyclic) {
        if (items.length == 0) {
            items = new String[]{""};
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.length - 1);
        wheel.setDisplayedValues(items);
        wheel.setValue(Math.max(0, Math.min(selected, items.length - 1)));
        wheel.setWrapSelectorWheel(cyclic);
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        if (isDialog || decorView == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ((ViewGroup) contentView.getParent()).removeView(contentView);
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(outSideCancelable);
            dialog.show();
        } else {
            decorView.addView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private boolean isShowing() {
        return dialog != null ? dialog.isShowing() : rootView.getParent() != null;
    }

    /**
     * Hands the current selection to the select listener.
     */
    public abstract void returnData();
}
