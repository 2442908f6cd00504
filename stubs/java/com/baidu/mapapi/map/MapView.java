// Stand-in for the Baidu map view: a plain view drawing its markers and labels around the map centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFF2EFE9);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * These lifecycle methods are empty, whereas Baidu's MapView needs them to resume, pause and
     * free its map engine.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (OverlayOptions o : mMap.overlays) {
            if (o instanceof MarkerOptions) {
                MarkerOptions m = (MarkerOptions) o;
                Drawable icon = getResources().getDrawable(m.icon.resId);
                int x = x(m.position), y = y(m.position);
                int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                icon.setBounds(x - w / 2, y - h, x + w / 2, y);
                icon.draw(canvas);
            } else if (o instanceof TextOptions && ((TextOptions) o).text != null) {
                TextOptions t = (TextOptions) o;
                mPaint.setTextSize(t.fontSize);
                float w = mPaint.measureText(t.text);
                int x = x(t.position), y = y(t.position);
                mPaint.setColor(t.bgColor);
                canvas.drawRect(x - w / 2, y - t.fontSize, x + w / 2, y + t.fontSize / 2, mPaint);
                mPaint.setColor(t.fontColor);
                canvas.drawText(t.text, x - w / 2, y, mPaint);
            }
        }
    }

    // Web-map scale: 256 px span the world's 360 degrees at zoom 0; the status target is the centre.
    private int x(LatLng p) {
        LatLng c = mMap.status == null ? p : mMap.status.target;
        return (int) (getWidth() / 2 + (p.longitude - c.longitude) * scale());
    }

    /**
     * Latitude maps linearly here, whereas Baidu's map uses a Mercator projection, so points far
     * north or south of the centre are drawn away from their true place.
     */
    private int y(LatLng p) {
        LatLng c = mMap.status == null ? p : mMap.status.target;
        return (int) (getHeight() / 2 - (p.latitude - c.latitude) * scale());
    }

    private double scale() {
        return 256 * Math.pow(2, mMap.status == null ? 0 : mMap.status.zoom) / 360;
    }
}
