// Stand-in for a Baidu map text label.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
    int bgColor;
    int fontSize;
    int fontColor;
    String text;
    LatLng position;

    public TextOptions bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    /** Labels are drawn unrotated. */
    public TextOptions rotate(float rotate) {
        // The angle is discarded; Baidu's TextOptions keeps it and rotates the label.
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
