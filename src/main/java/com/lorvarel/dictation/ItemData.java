/*
 * Holds one list row's data: its ItemType, a checked flag used by manage rows, and the word or
 * book it shows, which one depends on the constructor used.
 */
package com.lorvarel.dictation;

import com.lorvarel.ecdict.Word;
import com.lorvarel.ecdict.WordBook;

public class ItemData {
    public int type = -1;
    public boolean checked = false;

    public Word wordToBeShow;
    public WordBook bookToBeShow;


    //为添加按钮设置数据
    public ItemData(int itemType) {
        this.type = itemType;
    }

    //为单词设置数据
    public ItemData(Word word, int itemType) {
        this.type = itemType;
        wordToBeShow = word;
    }

    //为单词本设置数据
    public ItemData(WordBook wordBook, int itemType) {
        bookToBeShow = wordBook;
        type = itemType;
    }
}
