/*
 * Lists the words of the book open in BookActivity with checkboxes, so that the user can select
 * all or none of them and delete the selected ones. The book is taken from the home activity's
 * book stream at BookActivity's index, so edits here change the same WordBook object. After a
 * confirmed delete, the book is saved and both this list and BookActivity's list are rebuilt.
 * freshLabel keeps the select-all and delete labels in step with the checked flags on the ItemData
 * entries.
 */
package com.lorvarel.dictation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvarel.ecdict.Word;
import com.lorvarel.ecdict.WordBook;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class WordsManageActivity extends BaseActivity {
    /**
     * Set in onCreate so that other code can reach this activity.
     */
    public static WordsManageActivity instance;
    private ListView listManageWords;
    /**
     * Holds one entry per word in book.words and is rebuilt by showWords.
     */
    private ArrayList<ItemData> itemData = new ArrayList<>();
    private WordBook book;
    ItemAdapter itemAdapter;
    private Handler hand = new Handler();

    /**
     * Reads the status bar height in pixels through reflection on the internal R$dimen class and
     * returns 24 if any step throws.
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

    /**
     * Needs the layout to be set already, because it looks the padding view up by id.
     */
    private void setTopPadding(){
        ConstraintLayout layout = findViewById(R.id.padding);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.height = getStatueBarHeight();
        layout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_words);
        instance = this;
        init();

    }

    private void init(){
        listManageWords = findViewById(R.id.list_manage_words);
        setOnBackClick();
        // Needs BookActivity.instance to exist with a valid index into the stream's books.
        book = HomeActivity.instance.wordBookStream.wordBooks.get(BookActivity.instance.index);
        this.showWords();
        setTopPadding();
    }

    /**
     * Clears the entries before rebuilding so that repeated calls do not duplicate rows. A new
     * adapter replaces the old one, and the old entries and their flags go with it.
     */
    private void showWords(){
        itemData.clear();
        for(Word x:book.words){
            ItemData item = new ItemData(x, ItemType.MANAGE_WORD);
            this.itemData.add(item);
        }
        this.itemAdapter = new ItemAdapter(this, R.layout.item_book_manager, this.itemData);
        this.listManageWords.setAdapter(itemAdapter);
    }

    private void setOnBackClick(){
        ImageView imageBack = findViewById(R.id.image_back);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns the checked entries in list order.
     */
    private ArrayList<ItemData> getSelectedItems(){
        ArrayList<ItemData> arrayList = new ArrayList<>();
        for (ItemData x:itemData){
            if (x.checked){
                arrayList.add(x);
            }
        }
        return arrayList;
    }

    public void freshLabel(){
        int sum = getSelectedItems().size();
        TextView labelAllSelect = findViewById(R.id.label_all_select);
        TextView labelDelete = findViewById(R.id.label_delete);
        // The select-all text is set first and replaced below when every entry is checked. An
        // empty list also shows the deselect text, because 0 equals 0.
        if (sum==0){
            labelAllSelect.setText("全选");
            labelDelete.setTextColor(getResources().getColor(R.color.defaultTextGary));
            labelDelete.setText("删除");
        }else {
            labelAllSelect.setText("全选");
            labelDelete.setText("删除("+sum+")");
            labelDelete.setTextColor(getResources().getColor(R.color.themeColor));
        }

        if (sum == this.itemData.size()){
            labelAllSelect.setText("全不选");
        }
    }

    /**
     * Chooses the select-all or delete action by the clicked view's id.
     */
    public void onLabelClick(View v){
        boolean select = false;
        switch (v.getId()){
            case R.id.label_all_select:
                // Selects all unless all are already selected. For example, 1 of 4 checked becomes
                // all 4 checked, and 4 of 4 becomes none.
                if (getSelectedItems().size() != this.itemData.size()){
                    select = true;
                }
                for(ItemData x:itemData){
                    x.checked = select;
                }
                for(CheckBox box:itemAdapter.checkBoxes){
                    box.setChecked(select);
                }
                freshLabel();
                break;
            case R.id.label_delete:
                // The selection is captured when the dialog opens, so confirming deletes exactly
                // that set.
                ArrayList<ItemData> items = getSelectedItems();
                String msg = "确认删除这 "+items.size()+" 个单词吗？";
                if (items.size() == 1){
                    msg = "确认删除单词 "+items.get(0).wordToBeShow.name+" ？";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // A null listener means the No button only dismisses the dialog.
                builder.setNegativeButton("否", null);
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for(ItemData item:items){
                            // Removes each selected Word object from the book's list.
                            book.words.remove(item.wordToBeShow);
                        }
                        // The book is saved before both lists and the labels are rebuilt, so every
                        // view reflects the saved book.
                        book.save(HomeActivity.instance.wordBookStream.path);
                        showWords();
                        BookActivity.instance.showWords();
                        freshLabel();
                    }
                });
                builder.setTitle("删除");
                builder.setMessage(msg);
                AlertDialog dlg = builder.create();
                dlg.show();
                // Colours are applied after show(), once the dialog's buttons exist.
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.themeColor));
                dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.themeColor));
                break;
        }
    }
}
