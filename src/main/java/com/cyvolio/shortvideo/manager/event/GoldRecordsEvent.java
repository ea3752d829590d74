package com.cyvolio.shortvideo.manager.event;

import com.cyvolio.shortvideo.api.user.GoldRecord;

import java.util.List;

/**
 * One page of gold records, for the page after rowKey; resultCode is not 0 when loading failed.
 */
public class GoldRecordsEvent {
    public String rowKey;
    public int resultCode;
    public List<GoldRecord> records;
    public boolean hasMore;
}
