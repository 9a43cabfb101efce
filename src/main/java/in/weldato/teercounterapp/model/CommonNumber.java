/*
 * Holds one common-number entry: a city and a date, plus two sets of direct, house and ending
 * values kept as text. The ten-argument constructor adds the row id on top of the nine-argument
 * one; the values are read back only through getters, and no method changes them after
 * construction.
 */
package in.weldato.teercounterapp.model;

public class CommonNumber {
    /**
     * The numbers stay as text, e.g. a list such as "12, 45", and are never parsed.
     */
    String city, date, direct1, house1, ending1, direct2, house2, ending2;
    int id, resultId;

    public CommonNumber(int id, int resultId, String city, String date, String direct1, String house1, String ending1, String direct2, String house2, String ending2) {
        this(resultId, city, date, direct1, house1, ending1, direct2, house2, ending2);
        // id is set after delegating to the other constructor; an object built with the
        // nine-argument constructor keeps id at 0.
        this.id = id;
    }

    public CommonNumber(int resultId, String city, String date, String direct1, String house1, String ending1, String direct2, String house2, String ending2) {
        this.resultId = resultId;
        this.city = city;
        this.date = date;
        this.direct1 = direct1;
        this.house1 = house1;
        this.ending1 = ending1;
        this.direct2 = direct2;
        this.house2 = house2;
        this.ending2 = ending2;
    }

    public int getResultId() {
        return resultId;
    }

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }

    public String getDirect1() {
        return direct1;
    }

    public String getHouse1() {
        return house1;
    }

    public String getEnding1() {
        return ending1;
    }

    public String getDirect2() {
        return direct2;
    }

    public String getHouse2() {
        return house2;
    }

    public String getEnding2() {
        return ending2;
    }
}
