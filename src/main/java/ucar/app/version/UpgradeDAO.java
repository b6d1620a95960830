/*
 * Contract for the upgrade binder: start downloading the APK at a given path.
 */
package ucar.app.version;

public interface UpgradeDAO {
	public void gotoUpgrade(String path);
}
