/*
 * Asks the implementer to load the list of issues again.
 */
package de.obvenix.epaper.Interfaces;

public interface IIssuesReload {
    void reloadIssues();
}
