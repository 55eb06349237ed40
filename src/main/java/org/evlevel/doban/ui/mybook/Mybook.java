package org.evlevel.doban.ui.mybook;

/**
 * One day's my book entry: its id, the day (yyyyMMdd) and three memos. The calendar list shows
 * the short title.
 */
public class Mybook {
    long id;
    String ymd;
    String memo1;
    String memo2;
    String memo3;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getYmd() {
        return ymd;
    }

    public void setYmd(String ymd) {
        this.ymd = ymd;
    }

    public String getMemo1() {
        return memo1;
    }

    public void setMemo1(String memo1) {
        this.memo1 = memo1;
    }

    public String getMemo2() {
        return memo2;
    }

    public void setMemo2(String memo2) {
        this.memo2 = memo2;
    }

    public String getMemo3() {
        return memo3;
    }

    public void setMemo3(String memo3) {
        this.memo3 = memo3;
    }

    /**
     * The first memo that is not empty, cut to 20 characters with "..." after it, for one list
     * row; with no memo it gives "".
     */
    public String getShortTitle() {
        for (String memo : new String[] { memo1, memo2, memo3 }) {
            if (memo != null && !memo.isEmpty()) {
                return memo.length() > 20 ? memo.substring(0, 20) + "..." : memo;
            }
        }
        return "";
    }
}
