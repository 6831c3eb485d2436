/*
 * Shows the declaration and author text at first launch and returns the user's choice to the
 * activity that started it. The accept and deny labels and the back key all end in choose(), which
 * sets RESULT_OK with a boolean "accept" extra and closes the screen.
 */
package com.lorvarel.dictation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.lang.reflect.Field;

public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        TextView labelDeclaration = findViewById(R.id.label_declaration);
        labelDeclaration.setText(getString(R.string.declaration));
        TextView labelAuthor = findViewById(R.id.label_author);
        labelAuthor.setText(getString(R.string.author));
        setTopPadding();
    }

    /**
     * Click handler for both choice labels; a click from any other view id is ignored.
     */
    public void onChoose(View view) {
        switch (view.getId()) {
            case R.id.label_accept:
                choose(true);
                break;
            case R.id.label_deny:
                choose(false);
                break;
            default:
                break;
        }
    }

    private void choose(boolean accept) {
        Intent intent = new Intent();
        intent.putExtra("accept", accept);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            choose(false);
            return false;
        }
        return false;
    }

    /**
     * Reads the status bar height resource id through reflection and converts it to pixels; if any
     * step throws, the fixed value 24 is returned instead.
     */
    public int getStatueBarHeight() {
        int statusBarHeight = 24;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int height =  Integer.parseInt(field.get(object).toString());
            statusBarHeight = getResources().getDimensionPixelSize(height);
            return statusBarHeight;
        } catch (Exception e) {
            return statusBarHeight;
        }
    }

    /**
     * Sizes the spacer view at the top to the status bar height so the content starts below it.
     */
    private void setTopPadding() {
        ConstraintLayout layout = findViewById(R.id.padding);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.height = getStatueBarHeight();
        layout.setLayoutParams(layoutParams);
    }
}
