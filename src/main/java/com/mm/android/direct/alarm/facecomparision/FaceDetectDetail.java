package com.mm.android.direct.alarm.facecomparision;

import com.mm.android.direct.cctv.push.PerimeterDetailActivity;
import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.List;

/** The detail of a face comparison push record that matched a known face: field 8 names the face list, 13 the person. */
public class FaceDetectDetail extends PerimeterDetailActivity {
    @Override
    protected List<String> lines() {
        List<String> lines = super.lines();
        String person = field(13);
        lines.add(getString(R.string.push_detail_person) + ": " + (person.isEmpty() || "null".equals(person) ? getString(R.string.common_no_name) : person));
        if (!field(8).isEmpty()) {
            lines.add(getString(R.string.push_detail_face_list) + ": " + field(8));
        }
        return lines;
    }
}
