// Stand-in for a map SDK view (not available here): keeps centre, marker, map type and route mode, and draws them plainly.
package map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class MapView extends View {

	public static final int MAP_NORMAL = 0;
	public static final int MAP_SATELLITE = 1;
	public static final int MAP_TRAFFIC = 2;

	public static final int ROUTE_DRIVING = 0;
	public static final int ROUTE_TRANSIT = 1;
	public static final int ROUTE_WALKING = 2;

	private double centerLat;
	private double centerLng;
	private String marker;
	private int mapType = MAP_NORMAL;
	private int routeMode = ROUTE_DRIVING;

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotPaint.setColor(Color.RED);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	public void setCenter(double lat, double lng) {
		centerLat = lat;
		centerLng = lng;
		invalidate();
	}

	public void setMarker(String title) {
		marker = title;
		invalidate();
	}

	public void setMapType(int type) {
		mapType = type;
		invalidate();
	}

	public void setRouteMode(int mode) {
		routeMode = mode;
		invalidate();
	}

	public double getCenterLat() {
		return centerLat;
	}

	public double getCenterLng() {
		return centerLng;
	}

	public String getMarker() {
		return marker;
	}

	public int getMapType() {
		return mapType;
	}

	public int getRouteMode() {
		return routeMode;
	}

	/** The view is centred on the given point: a background for the map type, a dot in the middle and the marker text above it. */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (mapType) {
		case MAP_SATELLITE:
			canvas.drawColor(Color.rgb(46, 74, 46));
			textPaint.setColor(Color.WHITE);
			break;
		case MAP_TRAFFIC:
			canvas.drawColor(Color.rgb(232, 232, 232));
			textPaint.setColor(Color.DKGRAY);
			break;
		default:
			canvas.drawColor(Color.rgb(242, 239, 233));
			textPaint.setColor(Color.DKGRAY);
			break;
		}
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		float radius = 6 * getResources().getDisplayMetrics().density;
		canvas.drawCircle(x, y, radius, dotPaint);
		if (marker != null) {
			canvas.drawText(marker, x, y - 2 * radius, textPaint);
		}
	}
}
