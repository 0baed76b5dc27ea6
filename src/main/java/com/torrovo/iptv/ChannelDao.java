/*
 * Declares the Room queries over the channels table: a replacing bulk insert, a full wipe, a
 * favorite toggle keyed by list position, a row count, and two reads, one of all rows in list
 * order and one of favorites by name.
 */
package com.torrovo.iptv;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ChannelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ChannelEntity> channels);

    @Query("DELETE FROM channels")
    void deleteAll();

    @Query("UPDATE channels SET isFavorite = :isFavorite WHERE originalIndex = :index")
    void setFavorite(int index, boolean isFavorite);

    @Query("SELECT COUNT(*) FROM channels")
    int getCount();

    @Query("SELECT * FROM channels ORDER BY originalIndex ASC")
    List<ChannelEntity> getAllChannels();

    @Query("SELECT * FROM channels WHERE isFavorite = 1 ORDER BY name ASC")
    List<ChannelEntity> getFavorites();
}
