/*
 * A host that opens the login window when asked.
 */
package de.obvenix.epaper.Interfaces;

public interface DelegateLoginWindow {
    void openLoginIn();
}
