/*
 * Plain holder for one cell: its position as lng and lat, and its shift given twice, once as
 * offset_x/offset_y and once as offset_lng/offset_lat. Nothing here checks ranges or derives one
 * pair from the other.
 */
package com.brivelin.sixfoot.offset.model;

/**
 * 一个0.1度格子的坐标偏移
 */
public class Offset {
	private double lng;
	private double lat;
	private double offset_x;
	private double offset_y;
	private double offset_lng;
	private double offset_lat;

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getOffset_x() {
		return offset_x;
	}

	public void setOffset_x(double offset_x) {
		this.offset_x = offset_x;
	}

	public double getOffset_y() {
		return offset_y;
	}

	public void setOffset_y(double offset_y) {
		this.offset_y = offset_y;
	}

	public double getOffset_lng() {
		return offset_lng;
	}

	public void setOffset_lng(double offset_lng) {
		this.offset_lng = offset_lng;
	}

	public double getOffset_lat() {
		return offset_lat;
	}

	public void setOffset_lat(double offset_lat) {
		this.offset_lat = offset_lat;
	}
}
