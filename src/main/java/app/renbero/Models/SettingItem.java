package app.renbero.Models;

/**
 * A row of the account menu: the id picks the action, icon is a drawable resource id.
 */
public class SettingItem {
    private int id;
    private String name;
    private int icon;

    public SettingItem(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
