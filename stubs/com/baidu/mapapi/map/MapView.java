/* Stand-in for the Baidu map SDK (not served by any registry): the map widget. It is a plain view
   that draws nothing; its BaiduMap keeps the map's state and answers the app's listeners. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops the map's pending callbacks and listeners, so nothing is called after this. */
    public void onDestroy() {
        map.destroy();
    }
}
