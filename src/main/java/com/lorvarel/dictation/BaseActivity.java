package com.lorvarel.dictation;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Superclass of every screen. The screens draw their own title bar under a see-through status
 * bar, so each sizes a spacer view to the status bar's height.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Status bar height in pixels, or 24 if the system names none.
     */
    public int getStatueBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 24 : getResources().getDimensionPixelSize(id);
    }

    protected void setTopPadding(int spacerId) {
        View spacer = findViewById(spacerId);
        ViewGroup.LayoutParams layoutParams = spacer.getLayoutParams();
        layoutParams.height = getStatueBarHeight();
        spacer.setLayoutParams(layoutParams);
    }
}
