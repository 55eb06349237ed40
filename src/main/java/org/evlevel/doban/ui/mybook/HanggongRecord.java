/*
 * Holds one practice record that MybookCalendar.getList builds from each element of the response's
 * hanggong array: id from sn, ymd from tdate, both counts kept as text, and readBook set only when
 * read_book is exactly Y.
 */
package org.evlevel.doban.ui.mybook;

public class HanggongRecord {
    long id;
    /**
     * Expected as yyyyMMdd; the calendar reads characters 6 and 7 as the day and skips values
     * shorter than 8.
     */
    String ymd;
    String hgCount;
    String mainCount;
    boolean readBook;

    public HanggongRecord() {
    }

    public HanggongRecord(long id, String ymd, String hgCount, String mainCount, boolean readBook) {
        this.id = id;
        this.ymd = ymd;
        this.hgCount = hgCount;
        this.mainCount = mainCount;
        this.readBook = readBook;
    }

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

    public String getHgCount() {
        return hgCount;
    }

    public void setHgCount(String hgCount) {
        this.hgCount = hgCount;
    }

    public String getMainCount() {
        return mainCount;
    }

    public void setMainCount(String mainCount) {
        this.mainCount = mainCount;
    }

    public boolean isReadBook() {
        return readBook;
    }

    public void setReadBook(boolean readBook) {
        this.readBook = readBook;
    }
}
