/*
 * Base class for every settings row; it holds only an analytics name fixed at construction.
 */
package il.meltarel.volumecontrol.settings;

public class SettingsListItemBase {

    private String analyticsName;

    public SettingsListItemBase(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }
}
