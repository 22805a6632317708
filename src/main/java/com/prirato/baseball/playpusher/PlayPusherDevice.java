/*
 * Request and response body for device registration; Gson uses these field names as JSON keys, and
 * Platform defaults to PLATFORM_TYPE_ID.
 */
package com.prirato.baseball.playpusher;

public class PlayPusherDevice
{
    public String AppId;
    public String AppVersion;
    public String DeviceIdentifier;
    public String DeviceModel;
    public String DeviceName;
    public String DeviceToken;
    public String Identifier;
    public boolean IsEnabled;
    public boolean IsProduction;
    public int Platform = PlayPusher.PLATFORM_TYPE_ID;
    public String SdkVersion;
}
