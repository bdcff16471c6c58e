/*
 * Draws a code entry as a row of outlined boxes with one character centered in each, replacing the
 * usual edit text look. Drawing and the finished check both read the box count from the view's
 * LengthFilter through getMaxLength, so the constructor makes sure one exists. Once a listener is
 * set, a text watcher reports every change to it.
 */
package com.dalterio.framework.view.verification;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Code input drawn as one box per character. The number of boxes is the max length set on the
 * view (android:maxLength), 6 when none is set. Filling the last box reports the code to the
 * {@link OnInputListener}.
 */
public class SplitEditText extends EditText {

    private static final int DEFAULT_LENGTH = 6;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private OnInputListener onInputListener;

    public SplitEditText(Context context) {
        this(context, null);
    }

    public SplitEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SplitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A limit set in XML is kept; only a view without a LengthFilter gets the default.
        if (getMaxLength() == 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEFAULT_LENGTH)});
        }
        // The caret and background are hidden because onDraw paints everything itself.
        setCursorVisible(false);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onInputListener == null) {
                    return;
                }
                // The filter stops the text at the limit, so equality means every box is filled;
                // clearing the field reports an empty string through onInputChanged.
                if (s.length() == getMaxLength()) {
                    onInputListener.onInputFinished(s.toString());
                } else {
                    onInputListener.onInputChanged(s.toString());
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        onInputListener = listener;
    }

    private int getMaxLength() {
        // Returns the first LengthFilter's limit, or 0 when there is none.
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the view's own text never appears.
        int count = getMaxLength();
        float gap = 8 * getResources().getDisplayMetrics().density;
        // For example, width 360px, no padding and density 2 give a gap of 16 and boxes of (360 -
        // 80) / 6 ≈ 46.7px.
        float width = (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (count - 1)) / count;
        // Inset by the stroke width so the outline is not clipped.
        float top = getPaddingTop() + boxPaint.getStrokeWidth();
        float bottom = getHeight() - getPaddingBottom() - boxPaint.getStrokeWidth();
        Paint textPaint = new Paint(getPaint());
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centers the glyphs: with top 2, bottom 98, ascent -30 and descent 8, the baseline is
        // (100 + 30 - 8) / 2 = 61.
        float baseline = (top + bottom - metrics.ascent - metrics.descent) / 2f;
        CharSequence text = getText();
        boxPaint.setColor(getCurrentHintTextColor());
        for (int i = 0; i < count; i++) {
            float left = getPaddingLeft() + i * (width + gap);
            box.set(left, top, left + width, bottom);
            canvas.drawRect(box, boxPaint);
            if (i < text.length()) {
                canvas.drawText(text, i, i + 1, box.centerX(), baseline, textPaint);
            }
        }
    }
}
