/*
 * Holds one issue's metadata along with lists of its pages and sections, built either empty or
 * from a server JSON object. The two helper methods derive display strings from pubdate and name,
 * and return an empty string whenever the input is absent or not in the expected shape.
 */
package de.obvenix.epaper.Models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Nimmt alle Ausgabendaten auf
 */

public class IssuesModel {

    public int id;
    public int height;
    public int width;
    public int isBeilage;
    public Integer sort;
    public String pubdate;
    public String name;
    public String valid;
    public String beilagen;
    public String imagepath;
    public Boolean pdfsload;
    public Boolean elementsload;

    public LinkedList<IssuePagesModel> pages;
    public LinkedList<SectionModel> sections= null;
    public Boolean isAD;
    public Boolean paywall;

    /**
     * Only the no-argument constructor fills this, because the JSON constructor never assigns it,
     * so there it stays null.
     */
    public LinkedList<PageNoSectionsModel> elementsPageNo = null;

    /**
     * Gives every list and flag a non-null value, while valid, beilagen and sort stay null and
     * isBeilage stays 0.
     */
    public IssuesModel() {
        this.id = 0;
        this.pubdate = "";
        this.height = 0;
        this.name = "";
        this.width = 0;
        this.pages = new LinkedList<>();
        this.sections= new LinkedList<>();
        this.isAD = false;
        this.imagepath = "";
        this.pdfsload = false;
        this.elementsload = false;
        this.elementsPageNo = new LinkedList<>();
        this.paywall = false;

    }

    /**
     * pubdate, id, height, name and width use required getters. If any of them is missing, the
     * JSONException is only printed and every later field, pages and sections included, stays
     * null.
     */
    public IssuesModel(JSONObject object) {

        try {
            this.pubdate = object.getString("pubdate");
            this.id = object.getInt("id");
            this.height = object.getInt("height");
            this.name = object.getString("name");
            this.width = object.getInt("width");
            this.pages = new LinkedList<>();
            this.sections= new LinkedList<>();
            this.isAD = object.optBoolean("isAD", false);
            this.imagepath = object.optString("adimage");
            this.pdfsload = false;
            this.elementsload = false;
            this.valid = object.optString("valid");
            // -1 marks a missing key, unlike the 0 that the other constructor leaves.
            this.isBeilage = object.optInt("isBeilage", -1);
            this.beilagen = object.optString("beilagen");
            // paywall is tri-state: the parsed boolean when the key exists, and null when the
            // server omits it.
            if(object.has("paywall")) this.paywall = object.optBoolean("paywall");
            else{
                this.paywall = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a pubdate of the form yyyy-MM-dd HH:mm:ss into dd.MM.yyyy. A null or unparseable
     * value, such as one lacking the time part, yields an empty string.
     */
    public String getDEFormattedPubDate() {
        if (this.pubdate != null) {
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
            SimpleDateFormat outformat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
            Date date = null;
            try {
                date = inFormat.parse(this.pubdate);
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
            return outformat.format(date);
        } else {
            return "";
        }
    }

    /**
     * Removes the text before the first hyphen together with the "- " after it, then keeps what
     * comes before the first underscore, so "A - B_C" gives "B". A name made only of hyphens or
     * underscores splits into an empty array and so gives an empty string.
     */
    public String getRawIssueName() {
        if(this.name != null) {

            String[] namepartOne = this.name.split("-");
            if (namepartOne.length > 0) {
                String editionAndDate = this.name.replace(namepartOne[0] + "- ", "");
                String[] EDpart = editionAndDate.split("_");
                if (EDpart.length > 0) {
                    return EDpart[0];
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }else{
            return "";
        }

    }

}
