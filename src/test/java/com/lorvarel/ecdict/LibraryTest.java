/*
 * Exercises the ecdict library against a local HttpServer from DictServer. It covers word book
 * files on disk, online word lookup, pronunciation downloads and TaskGroup's thread cap. Each test
 * gets a new server on a free port, and the ecdict.server system property points the library at
 * it. @After stops the server and clears the property so nothing carries into the next test, and
 * files live under a TemporaryFolder root. Several tests stop the server midway to check that
 * network failures come back as null or false.
 */
package com.lorvarel.ecdict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvarel.thread.Task;
import com.lorvarel.thread.TaskGroup;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.DictServer;

public class LibraryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from getAddress for
        // the property.
        server = DictServer.start(0);
        System.setProperty("ecdict.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("ecdict.server");
    }

    /**
     * A WordBook with only its name set, enough for the stream's add, rename and remove checks.
     */
    private WordBook book(String name) {
        WordBook book = new WordBook();
        book.name = name;
        return book;
    }

    @Test
    public void streamRefusesDuplicatesMissingBooksAndTakenNames() throws Exception {
        String path = folder.getRoot() + "/books";
        WordBookStream stream = new WordBookStream(path);
        assertTrue(stream.addBook(book("a")));
        assertTrue(stream.addBook(book("b")));
        // A duplicate name is refused, and the reason is left in stream.error as a class-like
        // name.
        assertFalse(stream.addBook(book("a")));
        assertEquals("WordBookAlreadyExitsException", stream.error);
        assertFalse(stream.removeBook("c"));
        assertEquals("BookNotFoundException", stream.error);
        // Index 0 is still "a" here, so renaming it to the existing "b" must fail.
        assertFalse(stream.renameBook(0, "b"));
        assertEquals("BookNameDuplicateException", stream.error);

        // A rename moves the file on disk: a.wb disappears and index 0 now resolves to c.wb.
        assertTrue(stream.renameBook(0, "c"));
        assertFalse(new File(path, "a.wb").exists());
        assertEquals(new File(path, "c.wb").getPath(), new File(stream.getBookPath(0)).getPath());
        // Reloading with an unrelated notes.txt in the folder must still find c and not the
        // renamed-away a.
        Files.writeString(new File(path, "notes.txt").toPath(), "not a book");
        stream.loadWordBooks();
        assertTrue(stream.checkExits("c") && !stream.checkExits("a"));
        assertTrue(stream.removeBook("c"));
        assertFalse(new File(path, "c.wb").exists());
    }

    @Test
    public void savedBookLoadsBackWithItsWords() throws Exception {
        WordBook book = book("Unit");
        book.times = 3;
        book.last = "2026-12-01";
        book.words.add(new Word("把", "把握"));
        Word apple = new Word("apple", "n. 苹果\nn. 苹果树");
        apple.chinese = false;
        book.words.add(apple);
        assertTrue(book.save(folder.getRoot() + "/books"));

        WordBook loaded = WordBook.loads(folder.getRoot() + "/books/Unit.wb");
        // Comparing dumps checks the whole round trip, and the lines after it check a multi-line
        // translation and the chinese flag one by one.
        assertEquals(book.dumps(), loaded.dumps());
        assertEquals(3, loaded.times);
        assertEquals("n. 苹果\nn. 苹果树", loaded.words.get(1).translated);
        assertFalse(loaded.words.get(1).chinese);
        assertTrue(loaded.words.get(0).chinese);
        // hashCode must survive a reload, because it names the recording files in
        // recordingsAreFetchedForEachKind.
        assertEquals(apple.hashCode(), loaded.words.get(1).hashCode());

        File bad = folder.newFile("bad.wb");
        Files.write(bad.toPath(), "Unit#gap#3\napple#gap#n.#gap#false".getBytes(StandardCharsets.UTF_8));
        // Malformed content must make loads return null rather than a partial book.
        assertNull(WordBook.loads(bad.getPath()));
    }

    @Test
    public void matchOnlineTakesOnlyTheAskedWord() {
        // /suggest lowercases the query and returns every entry starting with it, so matchOnline
        // must pick the exact word; "app" gets entries but none equal to it.
        Word apple = Word.matchOnline("Apple");
        assertEquals("apple", apple.name);
        assertEquals("n. 苹果\nn. 苹果树", apple.translated);
        assertFalse(apple.chinese);
        assertNull(Word.matchOnline("app"));
        assertNull(Word.matchOnline("zebra"));
        server.stop(0);
        // With the server stopped, the lookup fails quietly to null.
        assertNull(Word.matchOnline("apple"));
    }

    @Test
    public void recordingsAreFetchedForEachKind() throws Exception {
        PronunciationStream stream = new PronunciationStream(folder.getRoot().getPath());
        Word apple = new Word("apple", "n. 苹果");
        apple.chinese = false;
        assertNull(stream.getPronunciation(apple, 1));
        // Kind 1 is stored as GB/<hashCode>.m4a, and its bytes are exactly what /dictvoice echoed
        // back.
        assertTrue(stream.downloadPronunciation(apple, 1));
        String gb = stream.getPronunciation(apple, 1);
        assertEquals(new File(folder.getRoot(), "GB/" + apple.hashCode() + ".m4a").getAbsolutePath(), gb);
        assertArrayEquals("type=1 audio=apple".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(gb).toPath()));

        Word ba = new Word("把", "把握");
        // The Chinese word is fetched with kind 0 and then found under kind 1, and its text, built
        // from the word and its translation, comes from /gettts.
        assertTrue(stream.downloadPronunciation(ba, 0));
        String us = stream.getPronunciation(ba, 1);
        assertEquals("text=把。组词：把握", new String(Files.readAllBytes(new File(us).toPath()), StandardCharsets.UTF_8));

        server.stop(0);
        // With the server down, a kind-0 download fails and leaves no file behind.
        assertFalse(stream.downloadPronunciation(apple, 0));
        assertNull(stream.getPronunciation(apple, 0));
    }

    @Test
    public void taskGroupKeepsItsThreadCapAndCallsBack() throws Exception {
        // running counts tasks in flight and most keeps its peak, while done and failed count the
        // two callbacks.
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        AtomicInteger done = new AtomicInteger();
        AtomicInteger failed = new AtomicInteger();
        // done is set before a task's callback runs, so onComplete may come first.
        CountDownLatch callbacks = new CountDownLatch(6);
        TaskGroup group = new TaskGroup();
        for (int i = 0; i < 6; i++) {
            boolean fails = i == 5;
            Task task = new Task(() -> {
                // Taking the max of each new running count records the highest concurrency seen.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                running.decrementAndGet();
                if (fails) {
                    throw new IllegalStateException();
                }
            });
            task.onDone = () -> count(done, callbacks);
            task.onException = () -> count(failed, callbacks);
            group.tasks.add(task);
        }
        CountDownLatch complete = new CountDownLatch(1);
        // The test expects at most 2 tasks at once and complete to be counted down once all six
        // have ended.
        group.start(2, complete::countDown);
        assertTrue(complete.await(10, TimeUnit.SECONDS));
        assertTrue("at most 2 at once, saw " + most.get(), most.get() <= 2);
        assertTrue(callbacks.await(10, TimeUnit.SECONDS));
        assertEquals(5, done.get());
        assertEquals(1, failed.get());
        // The throwing task must end in STATUE_EXCEPTION, not the done state.
        assertEquals(Task.STATUE_EXCEPTION, group.tasks.get(5).statue);
    }

    /**
     * The counter is raised before countDown, so its value is visible once callbacks.await
     * returns.
     */
    private static void count(AtomicInteger counter, CountDownLatch callbacks) {
        counter.incrementAndGet();
        callbacks.countDown();
    }
}
