package de.obvenix.epaper.Models;

/**
 * One entry of a menu: its title, its icon (a drawable id) and its id.
 */
public class MenuModel {
    public String itemtitel;
    public int itemthumb;
    public int itemid;
}
