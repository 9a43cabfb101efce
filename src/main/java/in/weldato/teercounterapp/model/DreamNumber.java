/*
 * Holds one dream entry together with its direct, house and ending values as text, plus the
 * entry's id on the server; every field is set once, in the constructor.
 */
package in.weldato.teercounterapp.model;

public class DreamNumber {
    String dream, direct, house, ending;
    int idOnServer;

    public DreamNumber(int idOnServer, String dream, String direct, String house, String ending) {
        this.idOnServer = idOnServer;
        this.dream = dream;
        this.direct = direct;
        this.house = house;
        this.ending = ending;
    }

    public int getIdOnServer() {
        return idOnServer;
    }

    public String getDream() {
        return dream;
    }

    public String getDirect() {
        return direct;
    }

    public String getHouse() {
        return house;
    }

    public String getEnding() {
        return ending;
    }
}
