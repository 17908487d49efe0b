/*
 * Puts icon glyphs or plain strings from string resources into TextViews and colours them, with
 * every icon going through setIcon. The icon font is looked up at most once per process:
 * getIconFont records that it tried, so a missing font costs one failed attempt and views then
 * keep their current typeface.
 */
package com.cytero.librarys.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.drabetro.cloud.base.ActivityUtils;

/**
 * Icons drawn as text: the glyph string goes into the TextView, set in the icon font
 * (assets/iconfont.ttf) when the app ships one.
 */
public class BgTool {

    private static final String ICON_FONT = "iconfont.ttf";
    /**
     * Null both before the first lookup and after a failed one; iconFontLooked tells the two
     * apart.
     */
    private static Typeface iconFont;
    private static boolean iconFontLooked;

    public static void setTextBgIcon(Context context, TextView textView, int strRes) {
        setIcon(context, textView, strRes);
    }

    public static void setTextBgIcon(Context context, TextView textView, int strRes, int colorRes) {
        setIcon(context, textView, strRes);
        // colorRes is looked up as a resource id, so a raw colour value passed here throws when no
        // such resource exists.
        textView.setTextColor(context.getResources().getColor(colorRes));
    }

    /** Takes a colour value (not a resource id), e.g. the theme colour. */
    public static void setTextBgIcon(Context context, TextView textView, int strRes, int color, boolean isIcon) {
        if (isIcon) {
            setIcon(context, textView, strRes);
        } else {
            // Plain text keeps the view's current typeface, so a view that once showed an icon
            // still uses the icon font.
            textView.setText(strRes);
        }
        textView.setTextColor(color);
    }

    /** The glyph in the theme colour. */
    public static void setTextBgIconTC(Activity activity, TextView textView, int strRes) {
        setIcon(activity, textView, strRes);
        textView.setTextColor(ActivityUtils.getThemeColor(activity));
    }

    /** Takes a colour resource id. */
    public static void setTextColorAndIcon(Context context, TextView textView, int strRes, int colorRes, boolean isIcon) {
        if (isIcon) {
            setIcon(context, textView, strRes);
        } else {
            textView.setText(strRes);
        }
        textView.setTextColor(context.getResources().getColor(colorRes));
    }

    private static void setIcon(Context context, TextView textView, int strRes) {
        Typeface font = getIconFont(context);
        if (font != null) {
            textView.setTypeface(font);
        }
        textView.setText(strRes);
    }

    private static synchronized Typeface getIconFont(Context context) {
        if (!iconFontLooked) {
            // Set before the attempt so a failure is not retried; synchronized keeps two threads
            // from loading at once.
            iconFontLooked = true;
            try {
                iconFont = Typeface.createFromAsset(context.getAssets(), ICON_FONT);
            } catch (RuntimeException e) {
                iconFont = null;
            }
        }
        return iconFont;
    }
}
