/*
 * Holds one plan entry as three time ranges (record, motion, alarm), each of which may be null and
 * is then skipped when drawn.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.recordplan;

import com.mm.android.direct.cctv.remoteconfig.model.TimeRange;

class RecordPlanSlot {
    TimeRange alarmRange;
    TimeRange motionRange;

    TimeRange recordRange;

    public RecordPlanSlot(TimeRange record, TimeRange motion, TimeRange alarm) {
        recordRange = record;
        motionRange = motion;
        alarmRange = alarm;
    }
}
