/*
 * Plain public-field holder with no behaviour, so each field starts at its Java default.
 */
package de.obvenix.epaper.Models;

/**
 * <p>
 *
 * Model für Ticker-Banner
 */

public class TickerModel {
    public String date;
    public String datetime;
    public String name;
    public String time;
    public String href;
    public int moddate;
}
