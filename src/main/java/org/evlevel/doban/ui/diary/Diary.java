package org.evlevel.doban.ui.diary;

/**
 * One diary entry as the server sends it: its sn as id, a title, the memo and the regdate
 * (yyyyMMddHHmmss). The calendar list shows the short title.
 */
public class Diary {
    long id;
    String title;
    String memo;
    String regdate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    /**
     * The title cut to 20 characters with "..." after it, for one list row; a null title gives "".
     */
    public String getShortTitle() {
        if (title == null) return "";
        return title.length() > 20 ? title.substring(0, 20) + "..." : title;
    }
}
