/*
 * Concrete ProgressDataBase whose Room invalidation tracker watches only the "progress_table"
 * table for changes.
 */
package com.edu.android.common.db.database;

import android.arch.persistence.room.InvalidationTracker;

public class ProgressDataBase_Impl extends ProgressDataBase {

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this,
                "progress_table");
    }
}
