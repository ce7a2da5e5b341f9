package com.telvavan.client.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.telvavan.client.base.utils.TFResourceManager;

/**
 * The app's button. setStyle switches it at run time to one of the TFButton.* styles, e.g. the
 * dialog buttons that TFDialog picks once it knows how many buttons it shows.
 */
public class TFButton extends Button {

    /**
     * Attributes read from a style besides its text appearance; obtainStyledAttributes needs them
     * in ascending id order.
     */
    private static final int[] STYLE_ATTRS = new int[] {
            android.R.attr.background,
            android.R.attr.paddingLeft,
            android.R.attr.paddingTop,
            android.R.attr.paddingRight,
            android.R.attr.paddingBottom
    };

    public TFButton(Context context) {
        super(context);
    }

    public TFButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies a button style by number: 1 blue, 5 dialog left (cancel), 6 dialog right (confirm),
     * 7 dialog right important, 8 dialog right very important, 9 dialog single. The style's text
     * appearance, background and padding replace the current ones; an unknown number changes
     * nothing.
     */
    public void setStyle(Context context, int style) {
        final String name = getStyleName(style);
        if (null == name) {
            return;
        }
        final int resId = TFResourceManager.getResourceID(name, "style");
        // Without the style resource there is nothing to apply; reading style 0 would read the
        // theme instead.
        if (0 == resId) {
            return;
        }

        // The text appearance sets only text attributes; background and padding are read from the
        // style below.
        setTextAppearance(context, resId);

        final TypedArray a = context.obtainStyledAttributes(resId, STYLE_ATTRS);
        // Indexes 0 to 4 follow the order of STYLE_ATTRS. A style without a background keeps the
        // current one.
        final Drawable background = a.getDrawable(0);
        // Set before the padding is read, because a new background brings its own padding, which
        // then becomes the default below.
        if (null != background) {
            setBackgroundDrawable(background);
        }
        // Padding set in the style wins over the padding the background brings.
        final int left = a.getDimensionPixelSize(1, getPaddingLeft());
        final int top = a.getDimensionPixelSize(2, getPaddingTop());
        final int right = a.getDimensionPixelSize(3, getPaddingRight());
        final int bottom = a.getDimensionPixelSize(4, getPaddingBottom());
        setPadding(left, top, right, bottom);
        // The TypedArray must be recycled once read.
        a.recycle();
    }

    /**
     * Numbers 2 to 4, like any other unknown number, map to null and leave the button unchanged.
     */
    private static String getStyleName(int style) {
        switch (style) {
            case 1:
                return "TFButton.Blue";
            case 5:
                return "TFButton.Dialog.Left";
            case 6:
                return "TFButton.Dialog.Right";
            case 7:
                return "TFButton.Dialog.Right.Important";
            case 8:
                return "TFButton.Dialog.Right.VeryImportant";
            case 9:
                return "TFButton.Dialog.Single";
            default:
                return null;
        }
    }
}
