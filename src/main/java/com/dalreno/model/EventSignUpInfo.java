/*
 * Plain bean holding the five sign-up form entries for an event: the participant's name, school
 * and community, plus a guardian and the guardian's phone number, all kept as unvalidated strings.
 */
package com.dalreno.model;

/**
 * The sign-up form of an event as the server keeps it. All fields are null when absent.
 */
public class EventSignUpInfo {
    private String name;
    private String school;
    private String community;
    private String guardian;
    /**
     * guardianMobile is free text; no format or length check happens here, so any validation must
     * be done before it is set or sent.
     */
    private String guardianMobile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getGuardian() {
        return guardian;
    }

    public void setGuardian(String guardian) {
        this.guardian = guardian;
    }

    public String getGuardianMobile() {
        return guardianMobile;
    }

    public void setGuardianMobile(String guardianMobile) {
        this.guardianMobile = guardianMobile;
    }
}
