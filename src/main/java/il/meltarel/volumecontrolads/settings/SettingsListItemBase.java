/*
 * Base type of every item in the settings list; it holds only the analytics name given at
 * construction.
 */
package il.meltarel.volumecontrolads.settings;

public class SettingsListItemBase {
	private String analyticsName;

	public SettingsListItemBase(String analyticsName) {
		this.analyticsName = analyticsName;
	}

	public String getAnalyticsName() {
		return analyticsName;
	}
}
