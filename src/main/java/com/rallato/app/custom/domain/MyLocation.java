/*
 * Serializable bean for a place: latitude and longitude as doubles, plus a name and an address.
 * Being Serializable, it can travel as an Intent extra or in a Bundle.
 */
package com.rallato.app.custom.domain;

import java.io.Serializable;

/**
 * 位置
 */
public class MyLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private double lat;
	private double lon;
	private String name;
	private String addr;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
}
