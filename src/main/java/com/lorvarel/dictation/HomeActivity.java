/*
 * Runs the two-page home screen: a list of word books and a settings page, swapped in and out of
 * one container by turn(). Books come from a WordBookStream rooted at the app's external "books"
 * folder; linkData() turns them into list rows, and a trailing row opens a dialog that adds a book
 * and then reloads and relinks the list. The settings page stores the default pronunciation as the
 * presence or absence of a "gb" file. The static instance lets other classes reach this activity's
 * resources.
 */
package com.lorvarel.dictation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvarel.ecdict.WordBook;
import com.lorvarel.ecdict.WordBookStream;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class HomeActivity extends BaseActivity {

    /**
     * Assigned in onCreate; ItemAdapter reads it for resources, so the home screen must be created
     * before any manage-book row is drawn.
     */
    public static HomeActivity instance = null;
    public ItemAdapter itemAdapter;
    /**
     * Built when the activity is constructed, on the main thread, so posted work runs there.
     */
    public Handler hand = new Handler();
    /**
     * Time of the last back press in milliseconds; 0 means the first press always shows the hint.
     */
    public long lastPressedTime = 0;
    public WordBookStream wordBookStream;
    /**
     * Both pages are inflated once in init() and kept, so switching pages reuses them instead of
     * inflating again.
     */
    View layoutBooks;
    View layoutSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        instance = this;
        init();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 1500 ms exit; for example, presses at 10000 and 11200 ms differ by
        // 1200 and close the screen, while a second press at 12000 ms only shows the toast again
        // and restarts the window.
        if (System.currentTimeMillis() - lastPressedTime < 1500) {
            finish();
        } else {
            Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
            lastPressedTime = System.currentTimeMillis();
        }
    }

    /**
     * Order matters: the pages must be inflated before setOnItemClick() and linkData() look up
     * their list, and loadBooks() must run before linkData() reads the loaded books. Any exception
     * is shown as a long toast instead of ending the activity.
     */
    private void init() {
        try{
            setTopPadding();
            layoutBooks = LayoutInflater.from(this).inflate(R.layout.layout_books, null);
            layoutSettings = LayoutInflater.from(this).inflate(R.layout.layout_settings, null);
            setOnItemClick();
            loadBooks();
            linkData();

            TextView titleHome = findViewById(R.id.title_home);
            titleHome.getPaint().setFakeBoldText(true);

            // Attaches the books page and highlights its tab as the starting view.
            turn(0);
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the stream with a fresh one, so books added or removed on disk show after the next
     * linkData().
     */
    public void loadBooks() {
        wordBookStream = new WordBookStream(getExternalFilesDir(null).getAbsolutePath() + "/books/");
        wordBookStream.loadWordBooks();
    }

    /**
     * Shows exactly one of the two marks, matching the stored pronunciation.
     */
    private void freshMark() {
        ImageView imageGB = findViewById(R.id.image_mark_gb);
        ImageView imageUS = findViewById(R.id.image_mark_us);
        if (getDefaultPron() == 1) {
            imageGB.setVisibility(View.VISIBLE);
            imageUS.setVisibility(View.INVISIBLE);
        } else {
            imageGB.setVisibility(View.INVISIBLE);
            imageUS.setVisibility(View.VISIBLE);
        }
    }

    public void onPronClick(View view) {
        switch (view.getId()) {
            case R.id.label_gb:
                setDefaultPron(1);
                freshMark();
                break;
            case R.id.label_us:
                setDefaultPron(0);
                freshMark();
                break;
            default:
                break;
        }
    }

    // 1: British pronunciation, 0: American pronunciation
    public int getDefaultPron() {
        // The stored setting is the file's existence only; its content is never read.
        File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/gb");
        if (file.exists()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Return values of createNewFile() and delete() are not checked, so true means only that no
     * exception was thrown.
     */
    public boolean setDefaultPron(int dPron) {
        File file = new File(getExternalFilesDir(null).getAbsolutePath() + "/gb");
        try {
            if (dPron == 1) {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } else {
                if (file.exists()) {
                    file.delete();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds one SHOW_BOOK row per loaded book and then one ADD_BOOK row, so the add row always
     * sits at index wordBooks.size(), which the click listener depends on. Each call makes a new
     * adapter and puts it on the list.
     */
    public void linkData() {
        ArrayList<ItemData> itemDatas = new ArrayList<>();
        for(WordBook book : wordBookStream.wordBooks) {
            itemDatas.add(new ItemData(book, ItemType.SHOW_BOOK));
        }

        ItemData addBook = new ItemData(ItemType.ADD_BOOK);
        itemDatas.add(addBook);

        itemAdapter = new ItemAdapter(this, R.layout.item_book_show, itemDatas);
        ListView listBooks = layoutBooks.findViewById(R.id.list_book_home);
        listBooks.setDivider(getDrawable(R.color.lineGray));
        listBooks.setDividerHeight(1);
        listBooks.setAdapter(itemAdapter);
    }

    /**
     * Page 0 shows the books list and page 1 the settings; any other value leaves the screen
     * unchanged. Each branch restyles both tabs, removes the other page if it is attached and adds
     * the requested one only if it is missing, so repeated calls never add a view twice.
     */
    private void turn(int page) {
        ImageView imageBook = findViewById(R.id.image_book_item_home);
        ImageView imageSettings = findViewById(R.id.image_settings);
        ImageView imageMultiSelect = findViewById(R.id.image_muilt_select);
        TextView labelBook = findViewById(R.id.label_books);
        TextView labelSettings = findViewById(R.id.label_setting);
        TextView titleHome = findViewById(R.id.title_home);

        ConstraintLayout containerHome = findViewById(R.id.layout_home_container);

        switch (page) {
            case 0:
                imageBook.setImageDrawable(getDrawable(R.drawable.book_actived));
                imageSettings.setImageDrawable(getDrawable(R.drawable.settings_default));

                labelBook.setTextColor(getResources().getColor(R.color.themeColor));
                labelSettings.setTextColor(getResources().getColor(R.color.defaultGray));

                titleHome.setText("单词本");
                imageMultiSelect.setVisibility(View.VISIBLE);

                // The lookup uses the id of each inflated layout's root view to tell whether that
                // page is currently attached.
                if (containerHome.getViewById(layoutSettings.getId()) != null) {
                    containerHome.removeView(layoutSettings);
                }

                if (containerHome.getViewById(layoutBooks.getId()) == null) {
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    containerHome.addView(layoutBooks, layoutParams);
                }
                break;
            case 1:
                imageBook.setImageDrawable(getDrawable(R.drawable.book_default));
                imageSettings.setImageDrawable(getDrawable(R.drawable.settings_actived));

                labelBook.setTextColor(getResources().getColor(R.color.defaultGray));
                labelSettings.setTextColor(getResources().getColor(R.color.themeColor));

                titleHome.setText("设置");
                imageMultiSelect.setVisibility(View.INVISIBLE);

                if (containerHome.getViewById(layoutBooks.getId()) != null) {
                    containerHome.removeView(layoutBooks);
                }

                if (containerHome.getViewById(layoutSettings.getId()) == null) {
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    containerHome.addView(layoutSettings, layoutParams);
                }
                // Refreshes the marks so the settings page reflects the stored pronunciation each
                // time it is opened.
                freshMark();
                break;
            default:
                break;
        }
    }

    /**
     * Both the tab icons and the views with ids layoutBooks and layoutSettings switch pages.
     */
    public void imageOnClick(View v) {
        switch (v.getId()) {
            case R.id.image_book_item_home:
                turn(0);
                break;
            case R.id.image_settings:
                turn(1);
                break;
            case R.id.layoutBooks:
                turn(0);
                break;
            case R.id.layoutSettings:
                turn(1);
                break;
            default:
                break;
        }
    }

    /**
     * Posting to the main-thread handler lets this be called from any thread.
     */
    public void showMessage(String text) {
        hand.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HomeActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onManagerClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, ManagerActivity.class);
        startActivity(intent);
    }

    /**
     * With 3 books, positions 0 to 2 open BookActivity with that position as "index", and position
     * 3, the add row, opens the dialog.
     */
    private void setOnItemClick() {
        ListView listBooks = layoutBooks.findViewById(R.id.list_book_home);
        listBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == wordBookStream.wordBooks.size()) {
                    showAddBookDialog();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, BookActivity.class);
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Asks for a name, tries to add a book with it, and reports failures by comparing the stream's
     * error string.
     */
    private void showAddBookDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View layoutAddBook = getLayoutInflater().inflate(R.layout.dialog_input, null);

        builder.setTitle("新单词本名称");
        builder.setView(layoutAddBook);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EditText editText = layoutAddBook.findViewById(R.id.textbox_content_input_dialog);

                WordBook wordBook = new WordBook();
                wordBook.name = editText.getText().toString();
                if (!wordBookStream.addBook(wordBook)) {
                    if (wordBookStream.error.equals("WordBookAlreadyExitsException")) {
                        showMessage("添加出错:单词本名称重复");
                    } else {
                        showMessage("添加出错:未知错误");
                    }
                }
                // The list is reloaded from disk and rebuilt whether or not the add succeeded.
                loadBooks();
                linkData();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons exist only after show(), so they are recolored after it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.themeColor));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.themeColor));
    }

    public void onAboutClick(View view) {
        switch (view.getId()) {
            case R.id.label_about:
                Intent intentAbout = new Intent();
                intentAbout.setClass(this, AboutActivity.class);
                startActivity(intentAbout);
                break;
            case R.id.label_open_source:
                Intent intentOpenSource = new Intent(Intent.ACTION_VIEW);
                // The system picks whatever views the link in R.string.git_link.
                intentOpenSource.setData(Uri.parse(getString(R.string.git_link)));
                startActivity(intentOpenSource);
                break;
            default:
                break;
        }
    }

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

    private void setTopPadding() {
        ConstraintLayout layout = findViewById(R.id.padding_home);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.height = getStatueBarHeight();
        layout.setLayoutParams(layoutParams);
    }
}
