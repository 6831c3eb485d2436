/*
 * Builds each list row from an ItemData, choosing layout and content by its type, for the lists of
 * books, words, manage screens and sharing. Each call inflates a new view. Checkbox rows write
 * their state back into their ItemData and tell the matching manage screen to refresh its label
 * through that screen's static instance.
 */
package com.lorvarel.dictation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends ArrayAdapter {

    /**
     * Every checkbox this adapter creates is added here, one per getView() call for a manage row,
     * so the list can hold more entries than rows are shown.
     */
    public ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    public ItemAdapter(Context context, int resource, List<ItemData> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list must contain only ItemData objects, or this cast fails.
        ItemData itemData = (ItemData) getItem(position);
        switch (itemData.type) {
            case ItemType.SHOW_BOOK:
                View showBookView = LayoutInflater.from(getContext()).inflate(R.layout.item_book_show, null);
                TextView labelBookName = showBookView.findViewById(R.id.label_book_name_item_home);
                TextView labelBookLast = showBookView.findViewById(R.id.label_book_last_item_home);
                TextView labelBookTimes = showBookView.findViewById(R.id.label_book_times_item_home);

                labelBookName.setText(itemData.bookToBeShow.name);
                labelBookLast.setText(itemData.bookToBeShow.last);
                // Joined with "" so that setText receives text; passing the int alone would make
                // TextView treat it as a resource id.
                labelBookTimes.setText("" + itemData.bookToBeShow.times);
                return showBookView;
            case ItemType.SHOW_WORD:
                View showWordView = LayoutInflater.from(getContext()).inflate(R.layout.item_word_show, null);
                TextView labelName = showWordView.findViewById(R.id.label_word_name);
                TextView labelTranslate = showWordView.findViewById(R.id.label_word_translate);

                labelName.setText(itemData.wordToBeShow.name);
                // Line breaks in the translation become spaces, so a translation of "a\nb" shows
                // as "a b" on one row.
                labelTranslate.setText(itemData.wordToBeShow.translated.replace("\n", " "));
                return showWordView;
            case ItemType.ADD_BOOK:
                // The add-book row uses the shared layout with its default text, while ADD_WORD
                // and SHARE_BOOK reuse it with new text.
                return LayoutInflater.from(getContext()).inflate(R.layout.item_add_new, null);
            case ItemType.ADD_WORD:
                View addWordView = LayoutInflater.from(getContext()).inflate(R.layout.item_add_new, null);
                TextView labelAddWord = addWordView.findViewById(R.id.label_addBook);
                labelAddWord.setText("添加单词");
                return addWordView;
            case ItemType.MANAGE_BOOK:
                View manageBookView = LayoutInflater.from(getContext()).inflate(R.layout.item_book_manager, null);
                CheckBox checkBox = manageBookView.findViewById(R.id.check_book);
                checkBox.setText(itemData.bookToBeShow.name);
                // Needs HomeActivity.instance, so it depends on the home screen having been
                // created.
                checkBox.setHighlightColor(HomeActivity.instance.getResources().getColor(R.color.themeColor));
                // The state is set before a listener is attached, so restoring it does not call
                // freshLabel().
                checkBox.setChecked(itemData.checked);
                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Writing back to ItemData keeps the choice when the row is rebuilt after
                        // scrolling.
                        itemData.checked = b;
                        ManagerActivity.instance.freshLabel();
                    }
                });
                checkBoxes.add(checkBox);
                return manageBookView;
            case ItemType.MANAGE_WORD:
                View manageWordView = LayoutInflater.from(getContext()).inflate(R.layout.item_book_manager, null);
                CheckBox checkBoxWord = manageWordView.findViewById(R.id.check_book);
                checkBoxWord.setText(itemData.wordToBeShow.name);
                checkBoxWord.setChecked(itemData.checked);
                checkBoxWord.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        itemData.checked = b;
                        WordsManageActivity.instance.freshLabel();
                    }
                });
                checkBoxes.add(checkBoxWord);
                return manageWordView;
            case ItemType.SHARE_BOOK:
                View shareBookView = LayoutInflater.from(getContext()).inflate(R.layout.item_add_new, null);
                ImageView image = shareBookView.findViewById(R.id.image_add_item);
                // Takes the drawable from MainActivity.instance, which must be set when a share
                // row is drawn.
                image.setBackgroundDrawable(MainActivity.instance.getDrawable(R.drawable.share));
                TextView labelShareBook = shareBookView.findViewById(R.id.label_addBook);
                labelShareBook.setText("分享单词本");
                return shareBookView;
            default:
                // An ItemData with an unknown type, such as the default -1, gets no view.
                return null;
        }
    }
}
