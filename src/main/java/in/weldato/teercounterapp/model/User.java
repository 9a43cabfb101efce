/*
 * Holds a user's server id, name and mobile number as text.
 */
package in.weldato.teercounterapp.model;

public class User {
    String id, name, mobile;

    public User(String id, String name, String mobile) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Id "7" gives "User 7: " followed by the name, a comma and the mobile; a null field prints as
     * null.
     */
    public String getSummary() {
        return "User " + id + ": " + name + ", " + mobile;
    }
}
