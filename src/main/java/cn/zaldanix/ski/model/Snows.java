/*
 * Serializable holder for ski-field data. It carries a version number, a list of lists of Snow
 * entries and a list of Adress id/name pairs. Each Snow has ids, names, a location, two corner
 * coordinates (left and right lat/lon) and a list of Skiroute entries. skiroutes_index selects one
 * route from that list, and getSkiroute reads the selected route.
 */
package cn.zaldanix.ski.model;

import java.io.Serializable;
import java.util.List;

public class Snows implements Serializable{
	private static final long serialVersionUID = 1L;
	

	private int version;
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	private List<List<Snow>> snows;
	
	public List<List<Snow>> getSnows() {
		return snows;
	}
	public void setSnows(List<List<Snow>> snows) {
		this.snows = snows;
	}
	
	private List<Adress> adresses;

	public List<Adress> getAdresses() {
		return adresses;
	}
	public void setAdresses(List<Adress> adresses) {
		this.adresses = adresses;
	}
	
	
	public static class Adress implements Serializable{
		private static final long serialVersionUID = 1L;

		public long id;

		public String name;
	}
	
	public static class Snow implements Serializable{
		private static final long serialVersionUID = 1L;

		public long id;
		
		public String name;
		
		public String shortName;
		
		public String trailName;
		
		public long locationCode;
		
		public String locationName;
		
		public double leftLat;
		
		public double leftLon;
		
		public double rightLat;
		
		public double rightLon;
		
		public List<Skiroute> skiroutes;

		/**
		 * Index of the selected entry in skiroutes; it starts at 0.
		 */
		public int skiroutes_index;
		
		
		/**
		 * Returns null when the index is negative, the list is null, or the index is past the end.
		 * For example, with 3 routes an index of 3 gives null, and an index of 2 gives the last
		 * route.
		 */
		public Skiroute getSkiroute() {
			if (skiroutes_index < 0) return null;
			if (skiroutes == null) return null;
			if (skiroutes_index > skiroutes.size() - 1 ) return null;
			return skiroutes.get(skiroutes_index);
		}
	}
	
	public static class Skiroute implements Serializable {
		private static final long serialVersionUID = 1L;

		public long code;
		
		public String name;

		public long level;
	}
	
	
}
