/*
 * Room database at schema version 2 that holds ProgressDataEntity, with schema export turned off.
 */
package com.edu.android.common.db.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;

@Database(entities = {ProgressDataEntity.class}, version = 2, exportSchema = false)
public abstract class ProgressDataBase extends RoomDatabase {
  // Its migrate body runs no statements, so moving from version 1 to 2 leaves the existing tables
  // as they are.
  static final Migration MIGRATION_1_2 = new Migration(1, 2) {
    @Override
    public void migrate(SupportSQLiteDatabase database) {
    }
  };


}
