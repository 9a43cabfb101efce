/*
 * Pairs a User with a boolean selected flag. The user is fixed at construction, while the flag can
 * be changed through setSelected.
 */
package in.weldato.teercounterapp.model;

/*
A class to hold the selectable items
 */
public class SelectableItem {

    User item;
    boolean selected;

    public SelectableItem(User item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }

    public User getItem() {
        return item;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
