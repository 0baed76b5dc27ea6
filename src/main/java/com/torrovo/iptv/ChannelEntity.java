package com.torrovo.iptv;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Replacement works by id, but favorites and play links use originalIndex, and the two are
 * independent.
 */
@Entity(tableName = "channels")
public class ChannelEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;
    
    public String name;
    public String url;
    public String groupTitle;
    public String logoUrl;
    public String licenseKey;
    public String userAgent;
    public int originalIndex;
    public boolean isFavorite;
}
