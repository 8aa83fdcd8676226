/*
 * Collects timed entries for one debug tag, each holding a duration and the objects logged with
 * it, plus the stamp that the next duration is measured from.
 */
package com.ju.lib.utils.consum;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 记录
 */
public class Record {
    public long startStamp;
    public List<ConsumeEntity> list;
    public static class ConsumeEntity {
        public ConsumeEntity(long duration, List<Object> list) {
            this.duration = duration;
            this.list = list;
        }

        public long duration;
        public List<Object> list;
    }

    public Record(long startStamp) {
        this.startStamp = startStamp;
        this.list = new ArrayList<>();
    }

    public void add(ConsumeEntity entity) {
        // Printing loops lock the list too, so an append and a print never overlap.
        synchronized (list) {
            list.add(entity);
        }
    }

    public void updateStartStamp(long startStamp) {
        synchronized (this) {
            this.startStamp = startStamp;
        }
    }
}
