/*
 * Holds a chat room's id, title, name, description, image URL and an integer count. Only count and
 * description can change after construction. It implements Serializable, so instances can go
 * through Java serialization.
 */
package in.weldato.teercounterapp.model;

import java.io.Serializable;

public class ChatRoom implements Serializable {
    String id, title, name, imageUrl, description;
    int count;

    public ChatRoom() {
    }

    /**
     * The parameter order differs from the field order: description comes before name. No getter
     * for name is shown.
     */
    public ChatRoom(String id, String title, String description, String name, String imageUrl, int count) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.count = count;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getCount() {
        return count;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
