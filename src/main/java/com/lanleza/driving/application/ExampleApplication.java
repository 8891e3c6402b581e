/*
 * Keeps the running Application in a static field set in onCreate and gives the device's last
 * known position, trying the GPS fix first and the network fix second; both coordinates read 0
 * when neither provider has one.
 */
package com.lanleza.driving.application;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class ExampleApplication extends Application {

	/**
	 * Set only in onCreate, so it is null until the application object has been created.
	 */
	public static ExampleApplication application;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}

	/**
	 * 经度, 没有定位时为0
	 */
	public double getLongitude() {
		Location location = getLocation();
		return location == null ? 0 : location.getLongitude();
	}

	/**
	 * 纬度, 没有定位时为0
	 */
	public double getLatitude() {
		Location location = getLocation();
		return location == null ? 0 : location.getLatitude();
	}

	// 最近一次定位: 先GPS, 再网络
	private Location getLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}
}
