/*
 * A Serializable pair of key and value strings exposed through getters. Nothing in this class
 * assigns either field.
 */
package in.weldato.teercounterapp.model;

import java.io.Serializable;

public class KeyValue implements Serializable {

    String key, value;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

}
