/*
 * Holds the per-list display choices that StandardHolder.bind reads: four hide flags, a styled
 * flag, and a colour and text style for each of title, summary and distance. The no-argument
 * constructor takes the colours from App and makes titles bold while summary and distance stay
 * normal. The named constructor starts from those values and lets droid.<name>.* keys override any
 * of them, each key falling back to the value already set.
 */
package com.syvito.android;

import android.graphics.Typeface;

/**
 * How StandardHolder draws a list row: which parts are hidden, and, for styled rows, the text
 * colours and styles. The colours come from the app (droid.titleColor, droid.summaryColor,
 * droid.distanceColor); a named graphics first reads droid.<name>.* keys, e.g.
 * droid.ActivityThemesList.titleColor, titleStyle ("bold", "italic", "normal"), iconHidden.
 */
public class StandardGraphics {

    /**
     * All hide flags start false and styled starts true, so a plain instance shows every part in
     * the app's colours.
     */
    private boolean iconHidden = false;
    private boolean summaryHidden = false;
    private boolean distanceHidden = false;
    private boolean arrowHidden = false;
    private boolean styled = true;

    private int titleColor;
    private int summaryColor;
    private int distanceColor;
    private int titleStyle;
    private int summaryStyle;
    private int distanceStyle;

    /**
     * App.instanceApp must exist before any instance is built, because every colour is read from
     * it here.
     */
    public StandardGraphics() {
        App app = App.instanceApp;
        titleColor = app.getTitleColor();
        summaryColor = app.getSummaryColor();
        distanceColor = app.getDistanceColor();
        titleStyle = Typeface.BOLD;
        summaryStyle = Typeface.NORMAL;
        distanceStyle = Typeface.NORMAL;
    }

    public StandardGraphics(String _name) {
        // this() runs first so that each lookup below has the app-wide value as its default; e.g.
        // with no droid.X.titleStyle key, titleStyle stays Typeface.BOLD.
        this();
        App app = App.instanceApp;
        String prefix = "droid." + _name + ".";
        titleColor = app.getColorWithKey(prefix + "titleColor", titleColor);
        summaryColor = app.getColorWithKey(prefix + "summaryColor", summaryColor);
        distanceColor = app.getColorWithKey(prefix + "distanceColor", distanceColor);
        titleStyle = app.getTextStyleWithKey(prefix + "titleStyle", titleStyle);
        summaryStyle = app.getTextStyleWithKey(prefix + "summaryStyle", summaryStyle);
        distanceStyle = app.getTextStyleWithKey(prefix + "distanceStyle", distanceStyle);
        iconHidden = app.getBoolean(prefix + "iconHidden", iconHidden);
        summaryHidden = app.getBoolean(prefix + "summaryHidden", summaryHidden);
        distanceHidden = app.getBoolean(prefix + "distanceHidden", distanceHidden);
        arrowHidden = app.getBoolean(prefix + "arrowHidden", arrowHidden);
    }

    public void setIconHidden(boolean _hidden) { iconHidden = _hidden; }
    public void setSummaryHidden(boolean _hidden) { summaryHidden = _hidden; }
    public void setDistanceHidden(boolean _hidden) { distanceHidden = _hidden; }
    public void setArrowHidden(boolean _hidden) { arrowHidden = _hidden; }
    /**
     * Styled rows get the colours and text styles above; unstyled rows keep the layout's own.
     */
    public void setStyled(boolean _styled) { styled = _styled; }

    public boolean isIconHidden() { return iconHidden; }
    public boolean isSummaryHidden() { return summaryHidden; }
    public boolean isDistanceHidden() { return distanceHidden; }
    public boolean isArrowHidden() { return arrowHidden; }
    public boolean isStyled() { return styled; }

    public int getTitleColor() { return titleColor; }
    public int getSummaryColor() { return summaryColor; }
    public int getDistanceColor() { return distanceColor; }
    public int getTitleStyle() { return titleStyle; }
    public int getSummaryStyle() { return summaryStyle; }
    public int getDistanceStyle() { return distanceStyle; }
}
