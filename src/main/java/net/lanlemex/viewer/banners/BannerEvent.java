/*
 * Holds one banner event as eight text fields, each set and read through its own accessor with no
 * checks, so any field stays null until set. The three event kinds are named by BannerEventType,
 * while the event type itself is stored as a String.
 */
package net.lanlemex.viewer.banners;

/**
 * A show, hide or click of a banner element, stored until it is sent to the banner's events URL.
 */
public class BannerEvent {

    /**
     * The eventType field holds text rather than this enum, so a caller turns a constant into a
     * string before storing it.
     */
    public enum BannerEventType {
        CLICK,
        SHOW,
        HIDE
    }

    private String eventUrl;
    private String bannerId;
    private String eventType;
    private String elementType;
    private String elementGuid;
    /**
     * Time, device id and element data are kept as plain text; no format is imposed or checked
     * here.
     */
    private String eventTime;
    private String deviceId;
    private String elementData;

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getElementGuid() {
        return elementGuid;
    }

    public void setElementGuid(String elementGuid) {
        this.elementGuid = elementGuid;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getElementData() {
        return elementData;
    }

    public void setElementData(String elementData) {
        this.elementData = elementData;
    }
}
