/*
 * Location listener extended with callbacks that mark when location updates start and complete.
 */
package com.talrabex.price.gps;

import android.location.LocationListener;

/**
 * Интерфейс обработки местоположения
 * 
 * 
 */
public interface AportLocationListener extends LocationListener {

	public void onStartLocationAction();

	public void onComplatedLocationAction();
}
