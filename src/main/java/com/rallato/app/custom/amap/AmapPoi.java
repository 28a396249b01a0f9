package com.rallato.app.custom.amap;

import com.amap.api.services.core.LatLonPoint;

/**
 * A place in the map's pick list: where it is, its name and address, and whether it is the one
 * chosen.
 */
public class AmapPoi {

	private LatLonPoint latlon;
	private String name;
	private String addr;
	private boolean checked;

	public AmapPoi(LatLonPoint latlon, String name, String addr) {
		this.latlon = latlon;
		this.name = name;
		this.addr = addr;
	}

	public LatLonPoint getLatlon() {
		return latlon;
	}

	public String getName() {
		return name;
	}

	public String getAddr() {
		return addr;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
