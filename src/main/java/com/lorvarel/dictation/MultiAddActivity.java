/*
 * Adds many words at once to the book that BookActivity has open, taking one word per line from a
 * text box. Each non-blank line that is not already in the book becomes a Task that looks the word
 * up online and appends the result, or a fallback Word, to the book. The tasks run as one
 * TaskGroup while a progress dialog counts finished tasks. The group's final callback saves the
 * book to the stream path, then posts the BookActivity list refresh and the closing of this screen
 * to handlers.
 */
package com.lorvarel.dictation;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvarel.ecdict.Word;
import com.lorvarel.thread.Task;
import com.lorvarel.thread.TaskGroup;

import java.lang.reflect.Field;

public class MultiAddActivity extends BaseActivity {
    /**
     * Created with the activity so it is bound to the UI thread's looper; the group callback posts
     * the dialog and finish calls through it.
     */
    private Handler hand = new Handler();

    /**
     * Same reflective status bar lookup as the other screens, falling back to 24 on any exception.
     */
    public int getStatueBarHeight(){
        try{
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int height = Integer.parseInt(field.get(object).toString());
            return getResources().getDimensionPixelSize(height);
        }catch(Exception e)
        {
            return 24;
        }
    }

    private void setTopPadding(){
        ConstraintLayout layout = findViewById(R.id.padding);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.height = getStatueBarHeight();
        layout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window when the keyboard opens instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_multi_add);
        init();
    }
    private void init(){
        ImageView imageBack = findViewById(R.id.image_back);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTopPadding();
    }

    public void onAddClick(View v){
        EditText editText = findViewById(R.id.textbox_words);
        String text = editText.getText().toString();
        // With empty input nothing happens and no dialog is shown.
        if (text.isEmpty()){return;}
        String[] words = text.split("\n");
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("匹配单词");
        dialog.setMessage("进度:");
        dialog.show();
        TaskGroup group = new TaskGroup();
        for(String currentLine:words){
            if (currentLine.equals("")){continue;}
            // Lines already in the book are skipped, so existing words are not added twice.
            if (BookActivity.instance.book.isExist(currentLine)){continue;}
            Task task = new Task(new Runnable() {
                @Override
                public void run() {
                    Word matched = Word.matchOnline(currentLine);
                    // When no match is found, the line is stored as typed. The text before the
                    // first space becomes the name and the rest becomes the meaning, so "run to
                    // move fast" gives "run" and "to move fast". A line with no space becomes the
                    // name with a placeholder meaning.
                    if (matched == null){
                        HomeActivity.instance.showMessage("警告：单词匹配失败，判定为汉字："+currentLine);
                        int split = currentLine.indexOf(" ");
                        if (split==-1){
                            BookActivity.instance.book.words.add(new Word(currentLine,"暂无释义"));
                        }else{
                            BookActivity.instance.book.words.add(new Word(currentLine.substring(0,split),currentLine.substring(split + 1)));
                        }

                    }else{
                        BookActivity.instance.book.words.add(matched);
                    }
                }
            });
            task.onDone = new Runnable() {
                @Override
                public void run() {
                    // Shows the finished count out of the total, for example 3/10.
                    dialog.setMessage("进度："+group.getDoneTask().size()+"/"+group.tasks.size());
                }
            };
            group.tasks.add(task);

        }
        group.start(8, new Runnable() {
            @Override
            public void run() {
                // The book is saved before any UI is refreshed, and both UI steps are posted to
                // handlers instead of touching views from this callback.
                BookActivity.instance.book.save(HomeActivity.instance.wordBookStream.path);
                BookActivity.hand.post(new Runnable() {
                    @Override
                    public void run() {
                        BookActivity.instance.showWords();
                    }
                });
                hand.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancel();
                        finish();
                    }
                });

            }
        });


    }
}
