/*
 * Stand-in for com.google.android.gms.maps.Projection of Google Play services maps; the real
 * library can't be had here. Web Mercator: the world is 256 dp wide at zoom 0 and doubles with
 * each zoom level; the camera target sits at the centre of the map view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final LatLng target;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, float density, int width, int height) {
        this.target = target;
        this.worldSize = 256.0 * density * Math.pow(2.0, zoom);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double x = width / 2.0 + worldX(location.longitude) - worldX(target.longitude);
        double y = height / 2.0 + worldY(location.latitude) - worldY(target.latitude);
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(target.longitude) + point.x - width / 2.0;
        double y = worldY(target.latitude) + point.y - height / 2.0;
        double longitude = x / worldSize * 360.0 - 180.0;
        double n = Math.PI * (1.0 - 2.0 * y / worldSize);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
