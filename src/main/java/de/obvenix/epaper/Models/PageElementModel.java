/*
 * Parses one page element from a JSON object: its millimetre position and size, its image and its
 * texts. The elements nested under childelements go into two lists, split by articleID. The JSON
 * constructor fills the fields, moves the image path onto the configured domain, then calls
 * getChildElements, which builds each child through that same constructor. compareTo orders
 * elements by page number descending, then by weight ascending.
 */
package de.obvenix.epaper.Models;

import android.util.Log;

import de.obvenix.epaper.util.AppConfig;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageElementModel implements Comparable<PageElementModel> {

    public Integer pe_id;
    public String elementimage;
    public String opttext;
    public String adTYPE;
    public String href;
    public Integer articleID;
    public Integer pagenr;
    public String articletitle;
    public String articlesubtitle;
    public String artitleteaser;
    public String artitlelargeteaser;
    public String articletext;
    public String rawtext;
    public String editionpart;
    public String section;
    public String editor;
    public String pubdate;

    public LinkedList<PageElementModel> childElementsMedia = new LinkedList<>();
    public LinkedList<PageElementModel> childElementsArtikel = new LinkedList<>();

    public Double mmHeight;
    public Double mmWidth;
    public Double mmXBeg;
    public Double mmYBeg;
    public Double elementimagesizeHeight;
    public Double elementimagesizeWidth;
    public Double weight;

    public Integer issueid;
    /**
     * Each element gets its own instance, and only CompleteDomainPath is read from it, to rewrite
     * image paths.
     */
    private AppConfig config = new AppConfig();


    public Boolean isAD;
    public Boolean istfavorit;

    /**
     * Leaves every field null except the two child lists, so compareTo cannot be used on such an
     * element until weight and pagenr are set.
     */
    public PageElementModel(){

    }
    //ein neues ELement mit den dazugehörigen Daten
    public PageElementModel(JSONObject object, String pubdate, Integer issueid) {
        // A missing required key throws a JSONException that is only printed. Fields read before
        // that key keep their values, while later ones, including the child lists' contents, stay
        // unset.
        try{
            this.elementimage = object.getString("elementimage");
            if(this.elementimage != null){
                // Swaps the server-side directory prefix for CompleteDomainPath (protocol, domain
                // and a slash from AppConfig), so a matching path becomes an address under that
                // domain.
                this.elementimage = this.elementimage.replace("/srv/www/paper.publisher.example/htdocs/dialog", config.CompleteDomainPath);
            }
            this.pe_id = object.getInt("id");
            this.mmHeight = object.getDouble("mmHeight");
            this.mmWidth = object.getDouble("mmWidth");
            this.mmYBeg = object.getDouble("mmYBeg");
            this.mmXBeg = object.getDouble("mmXBeg");
            this.weight = object.getDouble("weight");
            this.pagenr = object.getInt("onPageNo");
            this.isAD = object.getBoolean("isAD");
            this.opttext = object.optString("opttext");
            this.href = object.optString("href");
            this.adTYPE = object.getString("adTYPE");
            this.issueid = issueid;
            String imagesize = object.getString("elementimagesize");
            if(object.has("articlelargeteaser")) {
                this.artitlelargeteaser = object.getString("articlelargeteaser");
            }else{
                Log.d("Parser", "kein largeteaser");
            }
            // elementimagesize is width x height, so "300x200" gives width 300.0 and height 200.0.
            // Any other number of parts sets both to 0.0.
            String[] sizes = imagesize.split("x");
            if(sizes.length == 2){
                this.elementimagesizeHeight = Double.parseDouble(sizes[1]);
                this.elementimagesizeWidth = Double.parseDouble(sizes[0]);
            }else{
                this.elementimagesizeHeight = 0.0;
                this.elementimagesizeWidth = 0.0;
            }
            articleID = object.getInt("articleID");
            this.mmHeight = object.getDouble("mmHeight");
            // Closing paragraph tags become spaces and opening ones vanish, so "<p>A</p><p>B</p>"
            // becomes "A B " with a trailing space.
            this.articletitle = object.getString("articletitle").replace("</p>", " ").replace("<p>", "");
            this.articlesubtitle = object.getString("articlesubtitle").replace("</p>", " ").replace("<p>", "");
            this.artitleteaser = object.getString("articleteaser");
            this.articletext = object.getString("articletext");
            this.rawtext = object.getString("rawtext");
            this.editionpart = object.getString("editionpart");
            this.section = object.getString("section");
            this.editor = object.getString("editor");
            this.pubdate = pubdate;
            //Elemente an der <childelement> dieses Objectes
            JSONArray childelements = object.getJSONArray("childelements");
            getChildElements(childelements);
        } catch (JSONException e){
           e.printStackTrace();
       }

    }

    /**
     * Unboxes weight and pagenr on both sides, so a null in either throws NullPointerException.
     * Comparing against the unboxed int makes the page check a value comparison, not an Integer
     * identity check.
     */
    @Override
    public int compareTo(PageElementModel o) {
        double otherWeight = o.weight;
        int otherPagenr = o.pagenr;

            if(this.pagenr == otherPagenr) {
                if(this.weight > otherWeight) return 1;
                if(this.weight < otherWeight) return - 1;
                else return 0;
            }
            // Different pages sort by page number descending: page 3 against page 5 returns 1, so
            // page 5 comes first. Within one page, the lower weight comes first.
            if (this.pagenr < otherPagenr) return 1;
            if (this.pagenr > otherPagenr) return -1;

        return 0;
    }

    // Arrays und Child handling
    private void getChildElements(JSONArray childelements) {
        // Each child becomes a full element through the JSON constructor, which already parses
        // that child's own childelements into the child's lists.
        try{
            for(int i = 0; i < childelements.length(); i++){
                JSONObject obj = childelements.getJSONObject(i);
                // The constructor stops at the first required key it lacks, such as weight, isAD
                // or adTYPE. The assignments below then still set the fields they cover from the
                // same object.
                PageElementModel newElem = new PageElementModel(obj, this.pubdate, this.issueid);
                newElem.elementimage = obj.getString("elementimage");
                if(newElem.elementimage != null){
                    newElem.elementimage = newElem.elementimage.replace("/srv/www/paper.publisher.example/htdocs/dialog", config.CompleteDomainPath);
                }
                newElem.pe_id = obj.getInt("id");
                newElem.mmHeight = obj.getDouble("mmHeight");
                newElem.mmWidth = obj.getDouble("mmWidth");
                newElem.mmYBeg = obj.getDouble("mmYBeg");
                newElem.mmXBeg = obj.getDouble("mmXBeg");
                newElem.articleID = obj.getInt("articleID");
                newElem.pagenr = obj.getInt("onPageNo");
                newElem.href = obj.optString("href");
                newElem.opttext = obj.optString("opttext");
                newElem.mmHeight = obj.getDouble("mmHeight");
                String[] sizes = obj.getString("elementimagesize").split("x");
                if(sizes.length == 2){
                    newElem.elementimagesizeWidth = Double.parseDouble(sizes[0]);
                    newElem.elementimagesizeHeight = Double.parseDouble(sizes[1]);
                }else{
                    newElem.elementimagesizeHeight = 0.0;
                    newElem.elementimagesizeWidth = 0.0;
                }
                newElem.articletitle = obj.getString("articletitle").replace("</p>", " ").replace("<p>", "");
                newElem.articlesubtitle = obj.getString("articlesubtitle").replace("</p>", " ").replace("<p>", "");
                newElem.artitleteaser = obj.getString("articleteaser");
                if(obj.has("articlelargeteaser")) {
                    newElem.artitlelargeteaser = obj.getString("articlelargeteaser");
                }else{
                    Log.d("Parser", "kein largeteaser");
                }
                newElem.articletext = obj.getString("articletext");
                newElem.rawtext = obj.getString("rawtext");
                newElem.editionpart = obj.getString("editionpart");
                newElem.section = obj.getString("section");
                newElem.editor = obj.getString("editor");
                // A positive articleID makes the child an article, while zero or negative puts it
                // among the media.
                if(newElem.articleID > 0) this.childElementsArtikel.add(newElem); else this.childElementsMedia.add(newElem);
                // Runs on this, not on newElem, so grandchildren and deeper descendants also land
                // in this element's two lists, flattened.
                getChildElements(obj.getJSONArray("childelements"));
            }
        }catch (JSONException e){
            // One malformed child ends the loop, so its later siblings are skipped.
            e.printStackTrace();
        }
    }
}
