package de.obvenix.epaper.Models;

/**
 * The sections of one page of an issue.
 */
public class PageNoSectionsModel {
}
