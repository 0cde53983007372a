/*
 * Holds a settings row's label and checkbox state. The label is fixed at construction, the checked
 * flag can be changed later through setIsChecked, and the analytics name goes to the base class.
 */
package il.meltarel.volumecontrol.settings;

/**
 * A settings row with a checkbox mirroring a preference.
 */
public class SettingsListCheckBoxItem extends SettingsListItemBase {

    private final String text;
    private boolean isChecked;

    public SettingsListCheckBoxItem(String analyticsName, String text, boolean isChecked) {
        super(analyticsName);
        this.text = text;
        this.isChecked = isChecked;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
