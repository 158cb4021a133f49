package com.mm.android.service;

import com.mm.android.mobilecommon.entity.RecordEntity;
import com.mm.android.mobilecommon.entity.download.RecordFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads of cloud records to the device. This build starts none (the cloud record page's
 * download row does nothing), so no record is ever being downloaded.
 */
public class DownloadService {
    DownloadService() {
    }

    /** The files of the given records that are being downloaded: none in this build. */
    public List<RecordFile> getDownloadingFiles(List<RecordEntity> records) {
        return new ArrayList<>();
    }
}
