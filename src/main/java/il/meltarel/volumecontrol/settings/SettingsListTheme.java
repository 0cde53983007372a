/*
 * Row that the adapter shows as the theme picker, with an empty analytics name.
 */
package il.meltarel.volumecontrol.settings;

public class SettingsListTheme extends SettingsListItemBase {

    public SettingsListTheme() {
        super("");
    }
}
