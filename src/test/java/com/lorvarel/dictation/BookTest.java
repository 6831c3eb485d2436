/*
 * Drives one book's screen from Home as a user would, checking the word list, adding words through
 * the online lookup, deleting checked words, sharing, and dictation. A local stub dictionary
 * server runs once for the whole class, and the ecdict.server property sends the app's online
 * requests to it, so lookups and recordings come from the stub. Each test saves a book named Unit
 * before launch and opens it from Home's first row. Results are then read back both from the
 * screens and from the saved Unit.wb file.
 */
package com.lorvarel.dictation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorvarel.ecdict.Word;
import com.lorvarel.ecdict.WordBook;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.DictServer;

@RunWith(RobolectricTestRunner.class)
public class BookTest {

    private static HttpServer server;
    private HomeActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back from the
        // server's address.
        server = DictServer.start(0);
        System.setProperty("ecdict.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // With the property cleared, later classes reach the online addresses unchanged.
        System.clearProperty("ecdict.server");
    }

    /**
     * The Word constructor marks every word Chinese, so English words are built here with the flag
     * cleared, as matchOnline does.
     */
    private static Word english(String name, String translated) {
        Word word = new Word(name, translated);
        word.chinese = false;
        return word;
    }

    /**
     * Home, after a book named Unit holding these words was saved, and that book opened.
     */
    private BookActivity openBook(Word... words) throws Exception {
        WordBook book = new WordBook();
        book.name = "Unit";
        book.words.addAll(Arrays.asList(words));
        book.save(App.filesDir() + "/books");
        // The book was saved to the books folder before launch, so Home loads it at start and row
        // 0 is that book, the only one.
        home = App.home();
        App.clickRow(home.findViewById(R.id.list_book_home), 0);
        return App.next(home, BookActivity.class);
    }

    private static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // The last two rows are the add and share rows that showWords appends, so they are left
        // out.
        for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void addWords(BookActivity bookActivity, String lines) throws Exception {
        ListView list = bookActivity.findViewById(R.id.list_words);
        // Count minus 2 is the add row, which opens MultiAddActivity.
        App.clickRow(list, list.getAdapter().getCount() - 2);
        MultiAddActivity add = App.next(bookActivity, MultiAddActivity.class);
        ((EditText) add.findViewById(R.id.textbox_words)).setText(lines);
        App.click(add, R.id.label_add);
        // The add screen is done once it is finishing, and only then is the book file read or
        // another add started.
        App.until(add::isFinishing);
    }

    @Test
    public void openingABookListsItsWords() throws Exception {
        BookActivity book = openBook(english("apple", "n. 苹果\nn. 苹果树"), new Word("把", "把握"));
        ListView list = book.findViewById(R.id.list_words);
        assertEquals("Unit", ((TextView) book.findViewById(R.id.title)).getText().toString());
        assertEquals(List.of("apple", "把"), rowTexts(list, R.id.label_word_name));
        // The row shows the translation's line break as a space.
        assertEquals(List.of("n. 苹果 n. 苹果树", "把握"), rowTexts(list, R.id.label_word_translate));
    }

    @Test
    public void addedLinesAreMatchedOnlineOrTakenAsChinese() throws Exception {
        BookActivity book = openBook();
        // The blank line gives no word, and "把 把握" splits at the space into name and translation.
        // Adding apple again must not make a duplicate, so three words remain.
        addWords(book, "apple\nwater\n\n把 把握");
        addWords(book, "apple");
        WordBook saved = WordBook.loads(App.filesDir() + "/books/Unit.wb");
        assertEquals(3, saved.words.size());
        for (Word word : saved.words) {
            switch (word.name) {
                case "apple":
                    assertEquals("n. 苹果\nn. 苹果树", word.translated);
                    break;
                case "把":
                    assertTrue(word.chinese);
                    assertEquals("把握", word.translated);
                    break;
                default:
                    // The stub's translation of water isn't checked, only that no other name was
                    // saved.
                    assertEquals("water", word.name);
            }
        }
        ListView list = book.findViewById(R.id.list_words);
        // Three word rows plus the add and share rows.
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void managingWordsDeletesTheCheckedOnes() throws Exception {
        BookActivity book = openBook(english("apple", "n. 苹果"), english("pear", "n. 梨"));
        App.click(book, R.id.label_manage_words);
        WordsManageActivity manage = App.next(book, WordsManageActivity.class);
        ListView list = manage.findViewById(R.id.list_manage_words);
        App.click(manage, R.id.label_all_select);
        // populateItems lays out the rows, so getChildAt returns the checkboxes.
        shadowOf(list).populateItems();
        assertTrue(((CheckBox) list.getChildAt(0)).isChecked() && ((CheckBox) list.getChildAt(1)).isChecked());
        assertEquals("全不选", ((TextView) manage.findViewById(R.id.label_all_select)).getText().toString());
        // Clicking again clears every box before one is checked by hand.
        App.click(manage, R.id.label_all_select);

        ((CheckBox) list.getChildAt(0)).setChecked(true);
        // A freshly made view for row 0 is checked too, so the check is kept in the row data and
        // not only in the drawn box.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list)).isChecked());
        // Delete asks for confirmation, and its positive button does the deletion.
        App.click(manage, R.id.label_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // The book screen's list is refreshed as well, and the file on disk holds only pear.
        assertEquals(List.of("pear"), rowTexts(book.findViewById(R.id.list_words), R.id.label_word_name));
        assertEquals("pear", WordBook.loads(App.filesDir() + "/books/Unit.wb").words.get(0).name);
    }

    @Test
    public void sharingSendsTheBookText() throws Exception {
        BookActivity book = openBook(english("apple", "n. 苹果"));
        ListView list = book.findViewById(R.id.list_words);
        // The last row is share, which wraps the send intent in a chooser under EXTRA_INTENT.
        App.clickRow(list, list.getAdapter().getCount() - 1);
        Intent chooser = shadowOf(book).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the book's file text from dumps.
        assertEquals(book.book.dumps(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("apple"));
    }

    @Test
    public void dictationPlaysEveryWordThenCountsTheBook() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Each prepared source is recorded in play order and reported as 500 ms long. Its
        // completion therefore comes once the looper clock passes that.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        BookActivity book = openBook(english("apple", "n. 苹果"), new Word("把", "把握"), english("pear", "n. 梨"));
        // Type 1 is set through Home, which BookActivity reads when dictation starts.
        home.setDefaultPron(1);
        App.click(book, R.id.label_dictate);
        // until moves the looper clock on, which carries both the 500 ms plays and the 4000 ms
        // pauses between words.
        App.until(() -> book.book.times == 1);

        File recordings = new File(App.filesDir(), "pronunciation");
        // Recordings are named by the word's hashCode, and type 1 lands under GB. The Chinese word
        // is fetched as type 0, which lands under US.
        File apple = new File(recordings, "GB/" + book.book.words.get(0).hashCode() + ".m4a");
        File ba = new File(recordings, "US/" + book.book.words.get(1).hashCode() + ".m4a");
        File pear = new File(recordings, "GB/" + book.book.words.get(2).hashCode() + ".m4a");
        // The stored bytes are exactly the stub's response to each request.
        assertArrayEquals("type=1 audio=apple".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(apple.toPath()));
        assertArrayEquals("text=把。组词：把握".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(ba.toPath()));
        List<DataSource> order = new ArrayList<>();
        for (File file : new File[]{apple, ba, pear}) {
            order.add(DataSource.toDataSource(file.getAbsolutePath()));
        }
        // The words play in book order, one source each.
        assertEquals(order, played);
        // After linkData, Home's row shows the new count and today's date.
        View row = home.itemAdapter.getView(0, null, home.findViewById(R.id.list_book_home));
        assertEquals("1", ((TextView) row.findViewById(R.id.label_book_times_item_home)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) row.findViewById(R.id.label_book_last_item_home)).getText().toString());

        // Zeroing apple's modified time shows whether the second run fetches it again.
        apple.setLastModified(0);
        App.click(book, R.id.label_dictate);
        App.until(() -> book.book.times == 2);
        // The stored recordings are reused, so the file is untouched, and three more plays make
        // six.
        assertEquals(0, apple.lastModified());
        assertEquals(6, played.size());
        assertEquals(2, WordBook.loads(App.filesDir() + "/books/Unit.wb").times);
    }

    @Test
    public void dictationSkipsAWordWhoseRecordingCantBeHad() throws Exception {
        BookActivity book = openBook(english("apple", "n. 苹果"));
        // Port 1 is taken to serve nothing, so the apple download fails and its recording stays
        // missing.
        System.setProperty("ecdict.server", "http://127.0.0.1:1");
        try {
            App.click(book, R.id.label_dictate);
            // The count still rises, because a skipped word doesn't stop the dictation from
            // finishing.
            App.until(() -> book.book.times == 1);
        } finally {
            // The stub's address is restored in finally, so a failure here doesn't cut the other
            // tests off from it.
            System.setProperty("ecdict.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        assertEquals("无法播放读音，跳过：apple", ShadowToast.getTextOfLatestToast());
    }
}
