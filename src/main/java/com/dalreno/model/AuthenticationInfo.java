/*
 * Plain bean for one yearly authentication record; because status defaults to 0, a record with no
 * status set reads the same as one with status 0.
 */
package com.dalreno.model;

/**
 * One yearly authentication. id is a boxed Long and may be null; year and status (0, 1 or 2)
 * default to 0.
 */
public class AuthenticationInfo {
    private Long id;
    private int year;
    private int status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
