/*
 * Holds one feed entry: an integer id and type, plus title, subtitle, thumbnail, url, date and
 * author strings, all fixed at construction. Getters expose every field except id.
 */
package in.weldato.teercounterapp.model;

public class FeedItem {
    String title, subtitle, thumbnail, url, date, author;
    int id, type;

    public FeedItem(int id, int type, String title, String subtitle, String thumbnail, String url, String date, String author) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.thumbnail = thumbnail;
        this.url = url;
        this.date = date;
        this.author = author;
    }

    /**
     * This overload takes no id, so id keeps Java's default of 0.
     */
    public FeedItem(int type, String title, String subtitle, String thumbnail, String url, String date, String author) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.thumbnail = thumbnail;
        this.url = url;
        this.date = date;
        this.author = author;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }
}
