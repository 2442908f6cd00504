// Stand-in for the Baidu map controller: keeps the overlays, map type and status for its MapView.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    int mapType = MAP_TYPE_NORMAL;
    MapStatus status;

    BaiduMap() {
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * Returns nothing here, whereas Baidu's addOverlay returns the Overlay it adds.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
    }
}
