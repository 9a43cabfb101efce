/*
 * Holds one drawer row: its title, an icon resource id and a count, which MainActivity sets to the
 * unread total on the chat row and to 0 on every other row.
 */
package in.weldato.teercounterapp.model;

public class DrawerItem {
    String title;
    int icon, count;

    public DrawerItem(String title, int icon, int count) {
        this.title = title;
        this.icon = icon;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getCount() {
        return count;
    }
}
