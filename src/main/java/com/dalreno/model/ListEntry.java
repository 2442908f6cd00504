/*
 * Declares one method, for entries that can report a long id.
 */
package com.dalreno.model;

public interface ListEntry {
    public long getId();
}
