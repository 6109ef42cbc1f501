/*
 * Checks how IssuesModel and PageElementModel read the server's JSON, run under Robolectric. The
 * issue test covers required and optional keys, the day.month.year date form and the edition name
 * taken from the issue name. The element test builds nested element JSON with a helper, then
 * checks how children are split into article and media lists and how elements sort.
 */
package de.obvenix.epaper.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsFromJsonTest {

    @Test
    public void issueFromServerJson() throws Exception {
        // beilagen arrives as a string holding escaped JSON, and the assertion below expects it
        // kept as that string rather than parsed. No isBeilage key is given, so -1 is expected.
        IssuesModel issue = new IssuesModel(new JSONObject("{\"pubdate\":\"2026-12-17 05:00:00\",\"id\":42,"
                + "\"height\":400,\"width\":300,\"name\":\"Zeitung- Stadt_42\",\"valid\":\"2026-12-24 00:00:00\","
                + "\"beilagen\":\"[{\\\"id\\\":7}]\",\"paywall\":true}"));
        assertEquals(42, issue.id);
        assertEquals("17.12.2026", issue.getDEFormattedPubDate());
        assertEquals("Stadt", issue.getRawIssueName());
        assertEquals(-1, issue.isBeilage);
        assertTrue(issue.paywall);
        assertEquals("[{\"id\":7}]", issue.beilagen);

        // This issue has no paywall key, a pubdate that is no date and an explicit isBeilage. So
        // paywall stays null, the formatted date is empty and isBeilage reads 1. A name without
        // the prefix still yields the edition Stadt.
        IssuesModel noPaywall = new IssuesModel(new JSONObject(
                "{\"pubdate\":\"gestern\",\"id\":1,\"height\":1,\"width\":1,\"name\":\"Stadt_1\",\"isBeilage\":1}"));
        assertNull(noPaywall.paywall);
        assertEquals(1, noPaywall.isBeilage);
        assertEquals("", noPaywall.getDEFormattedPubDate());
        assertEquals("Stadt", noPaywall.getRawIssueName());

        // a missing required key ends the parsing: the lists stay unset
        assertNull(new IssuesModel(new JSONObject("{\"pubdate\":\"x\",\"id\":1}")).pages);
    }

    /**
     * Builds one element's JSON with fixed sizes and texts. The title holds two paragraphs and the
     * image is given as a server file path, and the assertions expect both rewritten.
     */
    private static String element(int id, int articleId, int page, double weight, String children) {
        return "{\"elementimage\":\"/srv/www/paper.publisher.example/htdocs/dialog/img/" + id + ".jpg\",\"id\":" + id
                + ",\"mmHeight\":50,\"mmWidth\":40,\"mmYBeg\":10,\"mmXBeg\":5,\"weight\":" + weight + ",\"onPageNo\":" + page
                + ",\"isAD\":false,\"adTYPE\":\"\",\"href\":\"\",\"elementimagesize\":\"300x200\",\"articleID\":" + articleId
                + ",\"articletitle\":\"<p>A</p><p>B</p>\",\"articlesubtitle\":\"U\",\"articleteaser\":\"T\","
                + "\"articletext\":\"X\",\"rawtext\":\"R\",\"editionpart\":\"E\",\"section\":\"S\",\"editor\":\"Red\","
                + "\"childelements\":[" + children + "]}";
    }

    @Test
    public void pageElementWithChildFromServerJson() throws Exception {
        // The parent has two children: id 2 with articleID 12 and its href key removed, and id 3
        // with articleID 0. The first is expected among the article children, carrying the
        // parent's pubdate and an empty href; the second is expected among the media children.
        PageElementModel element = new PageElementModel(new JSONObject(element(1, 11, 2, 1.0,
                element(2, 12, 2, 0.5, "").replace("\"href\":\"\",", "") + "," + element(3, 0, 2, 0.5, ""))), "2026-12-17", 42);
        assertEquals("http://paper2.publisher.example//img/1.jpg", element.elementimage);
        assertEquals(300.0, element.elementimagesizeWidth, 0);
        assertEquals(200.0, element.elementimagesizeHeight, 0);
        // Each paragraph becomes its text plus a space, so paragraphs A and B give "A B " with a
        // trailing space.
        assertEquals("A B ", element.articletitle);
        assertEquals(Integer.valueOf(42), element.issueid);
        assertEquals(1, element.childElementsArtikel.size());
        assertEquals(Integer.valueOf(12), element.childElementsArtikel.get(0).articleID);
        assertEquals("2026-12-17", element.childElementsArtikel.get(0).pubdate);
        assertEquals("", element.childElementsArtikel.get(0).href);
        assertEquals(1, element.childElementsMedia.size());

        // higher pages first, then lower weight first
        PageElementModel pageThree = new PageElementModel(new JSONObject(element(4, 14, 3, 9.0, "")), "", 42);
        List<PageElementModel> sorted = new LinkedList<>(List.of(element, element.childElementsArtikel.get(0), pageThree));
        Collections.sort(sorted);
        // Worked order: id 4 is on page 3; ids 2 and 1 share page 2 with weights 0.5 and 1.0, so
        // the page decides first and the weight settles the tie.
        assertEquals(List.of(4, 2, 1), List.of(sorted.get(0).pe_id, sorted.get(1).pe_id, sorted.get(2).pe_id));
    }
}
