package de.obvenix.epaper.Models;

/**
 * A device as the device manager registers it: type ("2" for Android), push token, active flag and name.
 */
public class DeviceModel {
    public String deviceType;
    public String data;
    public String active;
    public String devicename;
}
