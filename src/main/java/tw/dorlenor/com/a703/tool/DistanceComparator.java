/*
 * Comparator for sorting MapObject lists by distance; each distance comes from
 * Type1MapListView.getDistance.
 */
package tw.dorlenor.com.a703.tool;

import java.util.Comparator;

import tw.dorlenor.com.a703.object.MapObject;
import tw.dorlenor.com.a703.view.Type1MapListView;

/**
 * Orders places by their distance from the last known location, nearest first. Places whose
 * distance is a marker (-1 no coordinates, -2 no location fix) go last.
 */
public class DistanceComparator implements Comparator<MapObject> {
	public static final int ORDER_DISTANCE_DESC = 0;

	private int mOrder;

	public DistanceComparator(int order) {
		mOrder = order;
	}

	@Override
	public int compare(MapObject lhs, MapObject rhs) {
		double d1 = Type1MapListView.getDistance(lhs);
		double d2 = Type1MapListView.getDistance(rhs);
		// Any negative distance is a marker. Two markers compare equal, and a marker sorts after a
		// real distance; for example 3.2, -1, 0.5 sorts to 0.5, 3.2, -1.
		if (d1 < 0 || d2 < 0) {
			return d1 < 0 && d2 < 0 ? 0 : (d1 < 0 ? 1 : -1);
		}
		return Double.compare(d1, d2);
	}
}
