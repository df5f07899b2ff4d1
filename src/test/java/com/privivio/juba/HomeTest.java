package com.privivio.juba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.privivio.juba.ui.MainActivity;

import org.junit.Test;

/** Jobs 2-4: the home map, a manual position, a driver's detail. */
public class HomeTest extends AppTestBase {

	@Test
	public void fixCentresMapAndLoadsNearbyDrivers() {
		fixAt(39.9150, 116.4040);
		MainActivity main = launch(MainActivity.class);
		BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
		TextView location = (TextView) main.findViewById(R.id.textCurLocation);
		ListView list = (ListView) main.findViewById(R.id.listDriver);
		waitFor(() -> list.getAdapter() != null && map.getOverlays().size() >= list.getAdapter().getCount());
		assertEquals(39.9150, map.getMapStatus().target.latitude, 1e-6);
		assertEquals("北京市东城区王府井大街", location.getText().toString());
		assertTrue(list.getAdapter().getCount() >= 4);
		assertTrue(main.findViewById(R.id.imageButtonCallDriver).isEnabled());
	}
}
