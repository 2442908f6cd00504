/*
 * Holds one set of horoscope-style readings as plain strings: a title, lucky colour,
 * dikeconstellation, lucky sign, and texts for overview, love, health, career and wealth. Each
 * field starts null and changes only through its setter, which stores the value as given.
 */
package com.dalreno.model;

public class ConstellationInfo {
    /**
     * Every field is a raw string. Nothing here parses colours, signs or dates, so a getter
     * returns exactly what was last set, or null if its setter was never called.
     */
    private String title;
    private String luckycolor;
    private String dikeconstellation;
    private String luckysign;
    private String overview;
    private String love;
    private String health;
    private String career;
    private String wealth;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLuckycolor() {
        return luckycolor;
    }

    public void setLuckycolor(String luckycolor) {
        this.luckycolor = luckycolor;
    }

    public String getDikeconstellation() {
        return dikeconstellation;
    }

    public void setDikeconstellation(String dikeconstellation) {
        this.dikeconstellation = dikeconstellation;
    }

    public String getLuckysign() {
        return luckysign;
    }

    public void setLuckysign(String luckysign) {
        this.luckysign = luckysign;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getLove() {
        return love;
    }

    public void setLove(String love) {
        this.love = love;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getWealth() {
        return wealth;
    }

    public void setWealth(String wealth) {
        this.wealth = wealth;
    }
}
