/*
 * Holds one page of a listed reply for any entry type; the fragments decode their list replies
 * into it through a TypeToken.
 */
package com.dalreno.model;

import java.util.List;

/**
 * One page of entries: content (null when absent) and total, the number of all entries.
 */
public class WrapperList<T> {
    private List<T> content;
    private int total;

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * False for both a null and an empty list, so callers need only this one check before reading
     * getContent.
     */
    public boolean hasContent() {
        return content != null && !content.isEmpty();
    }
}
