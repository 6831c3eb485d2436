/*
 * Row type codes read by ItemAdapter; values 0 to 6, one per row kind, grouped by purpose rather
 * than value.
 */
package com.lorvarel.dictation;

public class ItemType {

    //首页单词本列表, 单词列表
    public static final int SHOW_BOOK = 0X0;
    public static final int SHOW_WORD = 0X3;


    //单词本, 单词添加
    public static final int ADD_BOOK = 0X1;
    public static final int ADD_WORD = 0X4;


    //管理单词本, 单词
    public static final int MANAGE_BOOK = 0X2;
    public static final int MANAGE_WORD = 0X5;


    //分享单词本
    public static final int SHARE_BOOK = 0X6;
}
