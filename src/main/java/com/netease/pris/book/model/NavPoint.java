/*
 * Data holder for one navigation entry: title, content path, chapter id, link, order, nesting
 * level (1, 2, 3...), digest, size and status integers. The constructor sets every string to "" so
 * none starts null. Both prices start at -1, and most other status ints start at 0.
 */
package com.netease.pris.book.model;

public class NavPoint {
    public String Text;                      //NavPoint标题
    public String ContentHRef;               //NavPoint引用的内容文件路径
    public String ChapterId;            //NavPoint引用的内容
    public String LinkUrl;                   //NavPoint链接所指的url
    public int Order;                       //NavPoint次序
    public int Level;                       //NavPoint层次(1、2、3、4...)
    public String Md5;           //NavPoint摘要信息
    //章节大小
    public long Size;

    public int State;
    public int AllowPreview = 0;
    public int Vip = 0;
    public int PayStatus = 0;
    public int DownloadPercent = 0;
    public int Price = -1;
    public int NPrice = -1;

    public int Id;

    public NavPoint(int order, int level) {
        Text = "";
        ContentHRef = "";
        ChapterId = "";
        LinkUrl = "";

        Md5 = "";

        Order = order;
        Level = level;
    }
}
