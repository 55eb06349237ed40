package org.evlevel.doban.ui.adapter;

/**
 * One row of the app's lists: an id, a title and a content line; the calendar list adds a type
 * (1 mybook, 2 practice, 3 diary), a value and an order text; the alarm list an on/off flag.
 */
public class ListItem {
    private long id;
    private String title;
    private String content;
    private int type;
    private String value;
    private String order;
    private boolean enable;

    public ListItem(long id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public ListItem(String id, String title, String content) {
        this(Long.parseLong(id), title, content);
    }

    public ListItem(long id, String title, String content, int type) {
        this(id, title, content);
        this.type = type;
    }

    public long getId() { return id; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public int getType() { return type; }
    public String getValue() { return value; }
    public boolean isEnable() { return enable; }

    /** The order text as a number, e.g. "2024-03-051" gives 202403051. */
    public long getOrder() { return Long.parseLong(order.replaceAll("[^0-9]", "")); }

    public void setValue(String value) { this.value = value; }
    public void setOrder(String order) { this.order = order; }
    public void setEnable(boolean enable) { this.enable = enable; }
}
