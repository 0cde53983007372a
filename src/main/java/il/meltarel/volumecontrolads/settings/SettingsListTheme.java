/*
 * Item with no fields of its own; the adapter shows it as the row of theme choices.
 */
package il.meltarel.volumecontrolads.settings;

public class SettingsListTheme extends SettingsListItemBase {
    public SettingsListTheme() {
        super("");
    }
}
