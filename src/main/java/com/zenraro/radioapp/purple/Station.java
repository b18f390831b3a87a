/*
 * A plain holder of public fields, with text defaulting to empty and numbers to 0. getCategory is
 * its only logic, and it also counts a category of only spaces as blank.
 */
package com.zenraro.radioapp.purple;

/**
 * One entry of the station list. Type 0 is a stream, 1 an app in the store (url holds its id)
 * and 2 a recording (url holds its file path). Fields missing from the JSON keep their defaults.
 */
public class Station {
    public String name = "";
    public String url = "";
    public String logo = "";
    public String category = "";
    public int type;
    public int favourite;

    /**
     * A blank category reads as "- Other", the menu entry for stations without one.
     */
    public String getCategory() {
        if (category == null || category.trim().equals(""))
            return "- Other";
        return category;
    }
}
