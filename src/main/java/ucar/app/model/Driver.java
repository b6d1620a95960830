/*
 * Holds a driver's name and driveage for reading, plus a selected flag that callers can set and
 * read.
 */
package ucar.app.model;

/**
 * A driver row of DriverAdapter.
 */
public class Driver {

	private String name, driveage;

	private boolean selected;

	public String getName() {
		return name;
	}

	public String getDriveage() {
		return driveage;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
