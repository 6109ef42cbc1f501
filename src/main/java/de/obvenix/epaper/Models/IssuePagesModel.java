/*
 * Plain data holder for one issue page, with public fields only and no behaviour, so each field
 * starts at its Java default.
 */
package de.obvenix.epaper.Models;

public class IssuePagesModel {

	public long id;
	public int pageno;
	public int displaypageno;
	public String pdfFile;
	public String jpegFile;
	public String hash;
	public String editionPart;
	public int pageType;
	public int height;
	public int width;
	public String pageInfo;
	public String pageSection;

}
