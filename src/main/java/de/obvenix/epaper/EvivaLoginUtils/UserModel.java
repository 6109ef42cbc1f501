package de.obvenix.epaper.EvivaLoginUtils;

/**
 * The signed-in user: login data, the server's session, customer id and access level.
 */
public class UserModel {
    public String login;
    public String passwort;
    public String session;
    public String custid;
    public int accesslevel;
}
