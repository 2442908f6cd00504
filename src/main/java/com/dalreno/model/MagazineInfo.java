/*
 * Describes one node of a two-level category tree; grouping subcategories means matching parent
 * against the id of a grade-0 entry.
 */
package com.dalreno.model;

/**
 * One magazine category; grade 0 is a top category, parent the id of its top category. logo and
 * name are null when absent.
 */
public class MagazineInfo {
    private int id;
    private int grade;
    /**
     * parent is a primitive int, so a top category with no parent sent reads 0; check grade, not
     * parent, to tell the levels apart.
     */
    private int parent;
    private String logo;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
