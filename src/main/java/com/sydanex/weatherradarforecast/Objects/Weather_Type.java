package com.sydanex.weatherradarforecast.Objects;

/**
 * One overlay row of the settings screen: its label and whether it is the chosen overlay.
 */
public class Weather_Type {
    private String text;
    private boolean select;

    public Weather_Type(String text, boolean select) {
        this.text = text;
        this.select = select;
    }

    public String getText() {
        return text;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
