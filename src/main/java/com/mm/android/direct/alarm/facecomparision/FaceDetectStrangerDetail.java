package com.mm.android.direct.alarm.facecomparision;

import com.mm.android.direct.cctv.push.PerimeterDetailActivity;
import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.List;

/** The detail of a face comparison push record of a face no list knows (field 17 is "1"). */
public class FaceDetectStrangerDetail extends PerimeterDetailActivity {
    @Override
    protected List<String> lines() {
        List<String> lines = super.lines();
        lines.add(getString(R.string.push_detail_person) + ": " + getString(R.string.push_stranger));
        return lines;
    }
}
