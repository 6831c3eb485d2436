/*
 * Shows the about screen: a bold title, a back arrow that closes it, and a spacer sized to the
 * status bar.
 */
package com.lorvarel.dictation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the app's name and its author.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView title = findViewById(R.id.title);
        // Fake bold makes the paint draw the title's own font heavier, without changing typeface.
        title.getPaint().setFakeBoldText(true);
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTopPadding(R.id.padding);
    }
}
