package il.meltarel.volumecontrol.settings;

/**
 * A settings row that opens something when clicked.
 */
public class SettingsListClickbleItem extends SettingsListItemBase {

    private final String text;

    public SettingsListClickbleItem(String analyticsName, String text) {
        super(analyticsName);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
