/*
 * Runs MainActivity under Robolectric and checks the first-launch flow. MainActivity starts
 * GuideActivity, and the guide's result is fed back to MainActivity by hand; that result decides
 * whether home opens or the app finishes. openGuide must run before returnFrom, because it sets
 * the main and guideIntent fields that returnFrom reads. Accepting leaves a file named "accept" in
 * App.filesDir(), and denying or pressing Back does not.
 */
package com.lorvarel.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Set by each openGuide call and read by returnFrom, so each call starts a fresh MainActivity.
     */
    private MainActivity main;
    private Intent guideIntent;

    private GuideActivity openGuide() {
        App.grantPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        guideIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // The guide is built from the captured intent so that returnFrom can hand that same intent
        // back with the result.
        return Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
    }

    private void returnFrom(GuideActivity guide) {
        assertTrue(guide.isFinishing());
        // Separately built activities don't exchange results here, so the guide's result code and
        // intent are passed to main through receiveResult; without it main never learns the
        // choice.
        shadowOf(main).receiveResult(guideIntent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
    }

    @Test
    public void acceptingOpensHomeAndLaterLaunchesSkipTheGuide() throws Exception {
        GuideActivity guide = openGuide();
        assertEquals(guide.getString(R.string.declaration), ((TextView) guide.findViewById(R.id.label_declaration)).getText().toString());
        assertEquals(guide.getString(R.string.author), ((TextView) guide.findViewById(R.id.label_author)).getText().toString());

        App.click(guide, R.id.label_accept);
        returnFrom(guide);
        assertTrue(new File(App.filesDir(), "accept").exists());
        HomeActivity home = App.next(main, HomeActivity.class);
        ListView books = home.findViewById(R.id.list_book_home);
        // With no books saved, the home list holds only the ADD_BOOK item.
        assertEquals(1, books.getAdapter().getCount());
        assertEquals(ItemType.ADD_BOOK, ((ItemData) books.getAdapter().getItem(0)).type);

        // A second launch sees the saved "accept" file and must go straight to HomeActivity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.next(again, HomeActivity.class);
    }

    @Test
    public void denyingOrBackClosesTheApp() {
        GuideActivity guide = openGuide();
        App.click(guide, R.id.label_deny);
        returnFrom(guide);
        assertTrue(main.isFinishing());

        guide = openGuide();
        // Back is sent as a full press, down then up.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        returnFrom(guide);
        assertTrue(main.isFinishing());
        // Neither deny nor Back may write the acceptance file.
        assertFalse(new File(App.filesDir(), "accept").exists());
    }
}
