/*
 * Scales a byte count down by 1024 at most twice, stopping once it is 900 or less, and formats the
 * result as a whole number in the given locale with no unit suffix; a null context yields "0".
 */
package com.dalterio.module.trackcore.format;

import android.content.Context;

import java.util.Locale;

public class FileSizeFormatter {

    /**
     * Uses Locale.US, so digits and separators do not follow the device locale.
     */
    public static String formatSize(Context context, long bytes) {
        return formatSizeWithOptions(context, bytes, false, Locale.US);
    }

    public static String formatSize(Context context, long bytes, Locale locale) {
        return formatSizeWithOptions(context, bytes, false, locale);
    }

    private static String formatSizeWithOptions(Context context, long bytes, boolean showDecimal, Locale locale) {
        if (context == null) {
            return "0";
        }

        float size = bytes;

        // Divide by 1024 (at most twice) while the value is greater than 900
        if (size > 900) {
            size = size / 1024;
            if (size > 900) {
                size = size / 1024;
            }
        }

        // Both public overloads pass showDecimal as false, so each branch here prints with no
        // decimals.
        if (size < 1) {
            return String.format(locale, "%.0f", size);
        } else if (size < 10) {
            if (showDecimal) {
                return String.format(locale, "%.1f", size);
            } else {
                return String.format(locale, "%.0f", size);
            }
        } else if (size < 100) {
            if (showDecimal) {
                return String.format(locale, "%.0f", size);
            } else {
                return String.format(locale, "%.0f", size);
            }
        } else {
            return String.format(locale, "%.0f", size);
        }
    }
}
