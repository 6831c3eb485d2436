/*
 * Launches Home through MainActivity with the declaration accepted, then drives its book list,
 * tabs, settings and back key as a user would. Home's book list ends with one add row, so row
 * counts are the books plus one, and addBook uses that last row to open the name dialog. Book
 * names are compared as sets, so the tests don't rely on the order Home lists books in.
 * ManagerActivity is opened from Home, and its deletions are checked against both the files and
 * Home's list.
 */
package com.lorvarel.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarel.ecdict.WordBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static void addBook(HomeActivity home, String name) {
        ListView books = home.findViewById(R.id.list_book_home);
        // The last row is the add row, which opens a dialog whose text field takes the book's
        // name.
        App.clickRow(books, books.getAdapter().getCount() - 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.textbox_content_input_dialog)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the main looper handle the work queued by the click before the caller checks
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Set<String> bookNames(ListView books) {
        Set<String> names = new HashSet<>();
        // Count minus one skips the add row, and each other item carries its book.
        for (int i = 0; i < books.getAdapter().getCount() - 1; i++) {
            names.add(((ItemData) books.getAdapter().getItem(i)).bookToBeShow.name);
        }
        return names;
    }

    private static void pressBack(HomeActivity home) {
        // A back press is sent as the key going down and then up.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedBooksAreListedAndADuplicateNameIsRefused() throws Exception {
        HomeActivity home = App.home();
        addBook(home, "Unit 1");
        addBook(home, "Unit 2");
        ListView books = home.findViewById(R.id.list_book_home);
        assertEquals(Set.of("Unit 1", "Unit 2"), bookNames(books));
        View row = books.getAdapter().getView(0, null, books);
        // A new book starts with zero dictations.
        assertEquals("0", ((TextView) row.findViewById(R.id.label_book_times_item_home)).getText().toString());
        // The book is saved as its name plus .wb in the books folder.
        assertTrue(new File(App.filesDir(), "books/Unit 1.wb").exists());

        addBook(home, "Unit 1");
        assertEquals("添加出错:单词本名称重复", ShadowToast.getTextOfLatestToast());
        // Two books plus the add row are still listed, so the duplicate was not added.
        assertEquals(3, books.getAdapter().getCount());
    }

    @Test
    public void tabsSwapThePage() throws Exception {
        HomeActivity home = App.home();
        TextView title = home.findViewById(R.id.title_home);
        ImageView bookIcon = home.findViewById(R.id.image_book_item_home);
        App.click(home, R.id.layoutSettings);
        assertEquals("设置", title.getText().toString());
        // While settings shows, the book tab's icon switches to its plain drawable.
        assertEquals(R.drawable.book_default, shadowOf(bookIcon.getDrawable()).getCreatedFromResId());
        assertEquals(home.getColor(R.color.themeColor), ((TextView) home.findViewById(R.id.label_setting)).getCurrentTextColor());
        assertTrue(home.findViewById(R.id.label_gb).isShown());
        // The list is absent, not just hidden, so the page's views are swapped out rather than
        // toggled.
        assertTrue(home.findViewById(R.id.list_book_home) == null);

        App.click(home, R.id.image_book_item_home);
        assertEquals("单词本", title.getText().toString());
        assertEquals(R.drawable.book_actived, shadowOf(bookIcon.getDrawable()).getCreatedFromResId());
        assertTrue(home.findViewById(R.id.list_book_home).isShown());
        // The settings views are gone again once the book page returns.
        assertTrue(home.findViewById(R.id.label_gb) == null);
    }

    @Test
    public void pronunciationLabelsSetTheMarker() throws Exception {
        HomeActivity home = App.home();
        App.click(home, R.id.image_settings);
        File gb = new File(App.filesDir(), "gb");
        // Choosing GB creates a gb marker file in the files folder, and choosing US deletes it.
        App.click(home, R.id.label_gb);
        assertTrue(gb.exists());
        assertEquals(View.VISIBLE, home.findViewById(R.id.image_mark_gb).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.image_mark_us).getVisibility());
        App.click(home, R.id.label_us);
        assertFalse(gb.exists());
        assertEquals(View.VISIBLE, home.findViewById(R.id.image_mark_us).getVisibility());
    }

    @Test
    public void aboutAndOpenSourceLabelsOpenTheirTargets() throws Exception {
        HomeActivity home = App.home();
        App.click(home, R.id.image_settings);
        App.click(home, R.id.label_about);
        // next asserts that the screen started is AboutActivity.
        App.next(home, AboutActivity.class);

        App.click(home, R.id.label_open_source);
        // Open source starts a view intent on the git_link string.
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(home.getString(R.string.git_link)), link.getData());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithin1500ms() throws Exception {
        HomeActivity home = App.home();
        // The first press only warns with a toast.
        pressBack(home);
        assertFalse(home.isFinishing());
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        // The wait passes in real time, past the 1500 ms window, so the next press counts as a
        // first press again.
        Thread.sleep(1600);
        pressBack(home);
        assertFalse(home.isFinishing());
        // A second press within the window finishes Home.
        pressBack(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void managerSelectsAndDeletesCheckedBooks() throws Exception {
        // Twenty books are saved before launch, so Home lists them all at start.
        for (int i = 0; i < 20; i++) {
            WordBook book = new WordBook();
            book.name = "Unit " + i;
            book.save(App.filesDir() + "/books");
        }
        HomeActivity home = App.home();
        App.click(home, R.id.image_muilt_select);
        ManagerActivity manager = App.next(home, ManagerActivity.class);
        ListView list = manager.findViewById(R.id.list_books_manager);
        TextView allSelect = manager.findViewById(R.id.label_all_select);

        // Select-all reaches the rows not yet drawn.
        App.click(manager, R.id.label_all_select);
        assertEquals("全不选", allSelect.getText().toString());
        shadowOf(list).populateItems();
        // Row 19 is the last of the twenty.
        assertTrue(((CheckBox) list.getChildAt(19)).isChecked());
        App.click(manager, R.id.label_all_select);
        assertEquals("全选", allSelect.getText().toString());

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        App.click(manager, R.id.label_delete);
        // With nothing checked, delete opens no new dialog.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        CheckBox first = (CheckBox) list.getChildAt(0);
        // The name is read from the checkbox itself, since the test doesn't assume which book is
        // listed first.
        String deleted = first.getText().toString();
        first.setChecked(true);
        App.click(manager, R.id.label_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the deletion closes the manager.
        assertTrue(manager.isFinishing());
        assertFalse(new File(App.filesDir(), "books/" + deleted + ".wb").exists());
        ListView books = home.findViewById(R.id.list_book_home);
        assertFalse(bookNames(books).contains(deleted));
        // Nineteen books remain, plus the add row.
        assertEquals(20, books.getAdapter().getCount());
    }
}
