/*
 * Immutable pair of an event code and a status, with isStatusOK() as the only check on the status.
 */
package com.ju.lib.datareportV2.strategy.response;

/**
 * One event of the strategy's dotExcTagList: its event code and its status, 1 meaning the event
 * may be reported. Gson writes it into strategy.json under these field names.
 */
public class DotExcTag {

    private final String eventCode;
    private final int eventStatus;

    public DotExcTag(String eventCode, int eventStatus) {
        this.eventCode = eventCode;
        this.eventStatus = eventStatus;
    }

    public String getEventCode() {
        return eventCode;
    }

    public boolean isStatusOK() {
        // Only the value 1 passes. A status of 0, 2 or anything else reads as not OK.
        return eventStatus == 1;
    }
}
