/*
 * Serializable holder of one bus's number, last stop and time, all kept as strings with no parsing
 * or checks; the stop screen's rows show them in that order.
 */
package dlb.busstop.data;

import java.io.Serializable;

public class Bus implements Serializable {
	private static final long serialVersionUID = 1L;

	private String number;
	private String lastStop;
	private String time;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getLastStop() {
		return lastStop;
	}

	public void setLastStop(String lastStop) {
		this.lastStop = lastStop;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
