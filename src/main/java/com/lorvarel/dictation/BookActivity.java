package com.lorvarel.dictation;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvarel.ecdict.PronunciationStream;
import com.lorvarel.ecdict.Word;
import com.lorvarel.ecdict.WordBook;
import com.lorvarel.thread.Task;
import com.lorvarel.thread.TaskGroup;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One book: its words, the add and share rows, and the dictation that reads every word aloud.
 * MultiAddActivity and WordsManageActivity reach it through the static instance.
 */
public class BookActivity extends BaseActivity {

    /**
     * Time left for writing a word down before the next one is read, in ms.
     */
    private static final long WRITE_PAUSE = 4000;
    public static BookActivity instance;
    /**
     * Created on the UI thread in onCreate, so other threads post to it.
     */
    public static Handler hand;
    /**
     * The index passed by HomeActivity, and the book at it in Home's stream; the other screens
     * save and read the same object.
     */
    public int index;
    public WordBook book;
    private PronunciationStream pronunciationStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        instance = this;
        hand = new Handler();
        index = getIntent().getIntExtra("index", 0);
        book = HomeActivity.instance.wordBookStream.wordBooks.get(index);
        pronunciationStream = new PronunciationStream(getExternalFilesDir(null).getAbsolutePath() + "/pronunciation");
        init();
    }

    private void init() {
        TextView title = findViewById(R.id.title);
        title.setText(book.name);
        title.getPaint().setFakeBoldText(true);
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ListView listWords = findViewById(R.id.list_words);
        listWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The word rows are followed by the add row, then the share row.
                if (position == book.words.size()) {
                    Intent intent = new Intent();
                    intent.setClass(BookActivity.this, MultiAddActivity.class);
                    startActivity(intent);
                } else if (position == book.words.size() + 1) {
                    share();
                }
            }
        });
        showWords();
        setTopPadding(R.id.padding);
    }

    public void showWords() {
        ArrayList<ItemData> itemDatas = new ArrayList<>();
        for (Word word : book.words) {
            itemDatas.add(new ItemData(word, ItemType.SHOW_WORD));
        }
        itemDatas.add(new ItemData(ItemType.ADD_WORD));
        itemDatas.add(new ItemData(ItemType.SHARE_BOOK));

        ListView listWords = findViewById(R.id.list_words);
        listWords.setDivider(getDrawable(R.color.lineGray));
        listWords.setDividerHeight(1);
        listWords.setAdapter(new ItemAdapter(this, R.layout.item_word_show, itemDatas));
    }

    public void onBookClick(View v) {
        switch (v.getId()) {
            case R.id.label_manage_words:
                Intent intent = new Intent();
                intent.setClass(this, WordsManageActivity.class);
                startActivity(intent);
                break;
            case R.id.label_dictate:
                dictate();
                break;
            default:
                break;
        }
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, book.dumps());
        startActivity(Intent.createChooser(intent, "分享单词本"));
    }

    /**
     * Fetches the recordings not stored yet off the UI thread, then reads the words in order.
     */
    private void dictate() {
        int type = HomeActivity.instance.getDefaultPron();
        TaskGroup group = new TaskGroup();
        for (Word word : book.words) {
            if (pronunciationStream.getPronunciation(word, type) != null) {
                continue;
            }
            group.tasks.add(new Task(new Runnable() {
                @Override
                public void run() {
                    // A Chinese word has only its type 0 recording, which getPronunciation reads
                    // whatever the type.
                    pronunciationStream.downloadPronunciation(word, word.chinese ? 0 : type);
                }
            }));
        }
        group.start(8, new Runnable() {
            @Override
            public void run() {
                hand.post(new Runnable() {
                    @Override
                    public void run() {
                        play(0, type);
                    }
                });
            }
        });
    }

    /**
     * Plays the word at position, then after WRITE_PAUSE the next one. A word whose recording
     * can't be had or played is named in a toast and skipped.
     */
    private void play(int position, int type) {
        if (position == book.words.size()) {
            finishDictation();
            return;
        }
        Word word = book.words.get(position);
        String file = pronunciationStream.getPronunciation(word, type);
        MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
                hand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        play(position + 1, type);
                    }
                }, WRITE_PAUSE);
            }
        });
        try {
            if (file == null) {
                throw new IOException("no recording");
            }
            player.setDataSource(file);
            player.prepare();
            player.start();
        } catch (IOException e) {
            player.release();
            Toast.makeText(this, "无法播放读音，跳过：" + word.name, Toast.LENGTH_SHORT).show();
            play(position + 1, type);
        }
    }

    private void finishDictation() {
        book.times++;
        book.last = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        book.save(HomeActivity.instance.wordBookStream.path);
        // linkData rather than loadBooks, which would replace the book objects the open screens hold.
        HomeActivity.instance.linkData();
    }
}
