// Stand-in for Google sign-in's button: a plain clickable frame whose first child is its label.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int COLOR_DARK = 0;
    public static final int COLOR_LIGHT = 1;

    private final TextView label;

    public SignInButton(Context context) {
        this(context, null);
    }

    /**
     * Unlike Google's SignInButton, this one does not read the buttonSize and colorScheme
     * attributes from XML: it always starts light and standard.
     */
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setText("Sign in");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
        setColorScheme(COLOR_LIGHT);
        setSize(SIZE_STANDARD);
    }

    public void setSize(int size) {
        int padding = (int) (getResources().getDisplayMetrics().density * (size == SIZE_WIDE ? 14 : 8));
        label.setPadding(padding, padding, padding, padding);
    }

    public void setColorScheme(int colorScheme) {
        boolean dark = colorScheme == COLOR_DARK;
        setBackgroundColor(dark ? Color.rgb(26, 115, 232) : Color.WHITE);
        label.setTextColor(dark ? Color.WHITE : Color.DKGRAY);
    }
}
