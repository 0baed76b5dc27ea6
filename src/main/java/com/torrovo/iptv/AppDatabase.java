/*
 * Room database holding the channels table at schema version 1, reached through its one DAO.
 */
package com.torrovo.iptv;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {ChannelEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ChannelDao channelDao();
}
