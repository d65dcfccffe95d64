/*
 * Serializable record of one stop: its service key, texts, bus list as a single string, distance
 * and coordinates, passed between the screens as intent extras. Identity rests on locationId
 * alone, so two copies of a stop compare equal even when their other fields differ.
 */
package dlb.busstop.data;

import java.io.Serializable;

public class BusStop implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Not used by equals or hashCode.
	 */
	private long id;
	private String locationId;
	private String description;
	private String address;
	/**
	 * A single string; MockTest expects it to split on commas into three entries.
	 */
	private String buses;
	/**
	 * A float, unlike the double coordinates; the list rows show it as, for example, "111 m" or
	 * "2.1 km".
	 */
	private float distance;
	private double latitude;
	private double longitude;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBuses() {
		return buses;
	}

	public void setBuses(String buses) {
		this.buses = buses;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Stops are the same stop when the service gives them the same LocationID; the id is only
	 * the creation time (see BusinessObjectFactory).
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so equals(null) is false.
		if (!(o instanceof BusStop))
			return false;
		String other = ((BusStop) o).locationId;
		// Two stops that both lack a locationId count as equal.
		return locationId == null ? other == null : locationId.equals(other);
	}

	@Override
	public int hashCode() {
		// Kept in step with equals: equal ids give equal hashes and a null id gives 0, so stops
		// behave correctly as hash keys.
		return locationId == null ? 0 : locationId.hashCode();
	}

	/** The text the stop list shows. */
	@Override
	public String toString() {
		// Null when no description was set.
		return description;
	}
}
