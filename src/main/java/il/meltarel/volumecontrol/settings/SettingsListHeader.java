package il.meltarel.volumecontrol.settings;

/**
 * A section title in the settings list.
 */
public class SettingsListHeader extends SettingsListItemBase {

    private final String header;

    public SettingsListHeader(String header) {
        super("");
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
