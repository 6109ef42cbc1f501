package de.obvenix.epaper.Models;

/**
 * A section of an issue.
 */
public class SectionModel {
}
