// Stand-in for the cloud SDK's saved preview layout (com.cloud.db.dao.MemoryPreviewDao): rows kept
// in memory per account.
package com.cloud.db.dao;

import android.content.Context;

import com.cloud.db.entity.MemoryPreviewEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryPreviewDao {
    private static final Map<String, MemoryPreviewDao> daos = new HashMap<String, MemoryPreviewDao>();
    private final List<MemoryPreviewEntity> rows = new ArrayList<MemoryPreviewEntity>();

    public static synchronized MemoryPreviewDao getInstance(Context context, String user) {
        MemoryPreviewDao dao = daos.get(user);
        if (dao == null) {
            dao = new MemoryPreviewDao();
            daos.put(user, dao);
        }
        return dao;
    }

    public synchronized void add(MemoryPreviewEntity entity) {
        rows.add(entity);
    }

    public synchronized List<MemoryPreviewEntity> getMemoryPreviewList() {
        return new ArrayList<MemoryPreviewEntity>(rows);
    }

    public synchronized void deleteAllMemoryPreview() {
        rows.clear();
    }
}
