/*
 * Shows every word book held by the home activity's book stream as a checkable list and deletes
 * the checked books after a confirmation dialog. The checked flag on each ItemData entry is the
 * selection state, and the adapter's checkBoxes are kept in step with it. freshLabel rebuilds the
 * select-all and delete labels from those flags, and onLabelClickManager acts on them. A confirmed
 * delete removes the books through the stream, has the home activity reload and relink its books,
 * then closes this screen.
 */
package com.lorvarel.dictation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvarel.ecdict.WordBook;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ManagerActivity extends BaseActivity {
    ItemAdapter itemAdapter;
    public static ManagerActivity instance;
    public ArrayList<ItemData> itemData = new ArrayList<>();
    /**
     * Looks up the platform status_bar_height field through reflection on the internal R$dimen
     * class; the field value is a resource id, which getDimensionPixelSize turns into pixels. If
     * any step throws, such as the class or field not being found, it returns 24.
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
     * Sizes the padding view to the status bar height so the content sits below the bar; it needs
     * setContentView to have run because it looks the view up by id.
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
        setContentView(R.layout.activity_manager_books);
        // Published before init so that other code can reach this activity through the static
        // field.
        instance = this;
        init();
    }

    private void init(){
        TextView labelTitleManager = findViewById(R.id.title);
        labelTitleManager.getPaint().setFakeBoldText(true);
        showBooks();
        setBackOnClick();
        setTopPadding();
    }

    private void showBooks(){
        ListView listView = findViewById(R.id.list_books_manager);
        // One entry per book, in the stream's order; the list is only filled here, once per
        // activity instance.
        for(WordBook x:HomeActivity.instance.wordBookStream.wordBooks){
            this.itemData.add(new ItemData(x,ItemType.MANAGE_BOOK));
        }
        itemAdapter = new ItemAdapter(this, R.layout.item_book_manager, this.itemData);
        // The divider is drawn from a colour resource at a height of one pixel.
        listView.setDivider(getDrawable(R.color.lineGray));
        listView.setDividerHeight(1);
        listView.setAdapter(itemAdapter);
    }

    /**
     * The label texts depend on how many entries are checked. If every book in the stream is
     * checked, the select-all label shows the deselect text. With none checked, the delete label
     * is grey and shows no count; with 3 checked it shows "删除(3)" in the theme colour.
     */
    public void freshLabel(){
        TextView labelDelete = findViewById(R.id.label_delete);
        TextView labelAllSelect = findViewById(R.id.label_all_select);
        int sum = getCheckedItems().size();

        if (sum == HomeActivity.instance.wordBookStream.wordBooks.size()){
            labelAllSelect.setText("全不选");
        }
        else {
            labelAllSelect.setText("全选");
        }
        if (sum==0){
            labelDelete.setTextColor(getResources().getColor(R.color.defaultTextGary));
            labelDelete.setText("删除");
        }
        else {
            labelDelete.setTextColor(getResources().getColor(R.color.themeColor));
            labelDelete.setText("删除("+sum+")");
        }
    }

    /**
     * Builds a new list of the checked entries in list order; the list is empty when nothing is
     * checked.
     */
    private List<ItemData> getCheckedItems(){
        ArrayList<ItemData> lst = new ArrayList<>();
        for(ItemData x:itemData){
            if (x.checked){
                lst.add(x);
            }
        }
        return lst;
    }

    /**
     * Handles clicks on both labels, choosing the action by the clicked view's id.
     */
    public void onLabelClickManager(View v){
        boolean check = true;
        List<ItemData> checkedItems = getCheckedItems();
        switch (v.getId()){
            case R.id.label_all_select:
                // If every book is already checked, the click clears them all; otherwise it checks
                // them all. For example, 2 of 5 checked becomes all 5 checked.
                if (checkedItems.size() == HomeActivity.instance.wordBookStream.wordBooks.size()){
                    // 不选中
                    check = false;
                }
                for(ItemData x:itemData){
                    x.checked = check;
                }
                // The visible checkboxes are set as well as the flags, so the rows match the data.
                for(CheckBox box:itemAdapter.checkBoxes){
                    box.setChecked(check);
                }
                freshLabel();
                break;
            case R.id.label_delete:
                int sum = checkedItems.size();
                // With nothing checked, no dialog is shown.
                if (sum == 0){return;}

                String msg = "确定删除这"+checkedItems.size()+"本单词本吗?";
                // A single selection names the book instead of giving a count.
                if (sum == 1){
                    msg = "确定删除单词本 "+checkedItems.get(0).bookToBeShow.name+" ?";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("删除单词本");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Removes each book by name. A failed removal shows the stream's error
                        // text but does not stop the remaining removals.
                        for(ItemData x:checkedItems){
                            if (!HomeActivity.instance.wordBookStream.removeBook(x.bookToBeShow.name)){
                                HomeActivity.instance.showMessage("删除单词本 "+x.bookToBeShow.name+" 出错！\n"+HomeActivity.instance.wordBookStream.error);
                            }
                        }
                        // The home activity reloads and relinks its books before this screen
                        // closes, so it shows the list without the deleted books.
                        HomeActivity.instance.loadBooks();
                        HomeActivity.instance.linkData();
                        ManagerActivity.this.finish();
                    }
                });
                builder.setMessage(msg);
                AlertDialog dlg = builder.create();
                dlg.show();
                // Button colours are set after show(), once the dialog's buttons exist.
                dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.themeColor));
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.themeColor));
                break;
        }
    }

    public void setBackOnClick(){
        ImageView imageBack = findViewById(R.id.image_back);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
