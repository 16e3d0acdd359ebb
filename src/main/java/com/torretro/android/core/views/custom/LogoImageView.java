/*
 * Image view that shows the theme's navigation logo, pads it vertically, and goes to the main
 * screen when tapped. It takes the logo and padding from the shared theme manager for the
 * application.
 */
package com.torretro.android.core.views.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.torretro.android.core.managers.NavigationManager;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.utils.AppThemeManager;

public class LogoImageView extends AppCompatImageView {

    public LogoImageView(Context context) {
        super(context);
        setLogoImageAndPadding();
    }

    public LogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLogoImageAndPadding();
    }

    public LogoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLogoImageAndPadding();
    }

    /**
     * Called by all three constructors, so views inflated from XML and views built in code get the
     * same logo and click action. The padding value is rounded to whole pixels and applied to the
     * top and bottom only.
     */
    private void setLogoImageAndPadding() {
        setImageResource(AppThemeManager.Companion.getInstance(LexiApplication.getApplication()).navLogo());
        int padding = Math.round(AppThemeManager.Companion.getInstance(LexiApplication.getApplication()).paddingForLogoOnBlueBar());
        setPadding(0, padding, 0, padding);

        setOnClickListener(view -> NavigationManager.Companion.goToMain(getContext()));
    }
}
