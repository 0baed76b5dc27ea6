/*
 * Checks ChannelDao against a real Room database with main-thread queries allowed. It covers
 * ordering by playlist position, favorites keyed by originalIndex and sorted by name, and
 * insert-or-replace by id. Each test opens the database before it runs and closes it afterwards.
 */
package com.torrovo.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelDaoTest {
    private AppDatabase database;
    private ChannelDao dao;

    @Before
    public void openDatabase() {
        database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "iptv.db")
                .allowMainThreadQueries().build();
        dao = database.channelDao();
    }

    @After
    public void closeDatabase() {
        database.close();
    }

    /**
     * Only name, url and originalIndex are set; the other text fields stay null and id stays 0.
     */
    private static ChannelEntity channel(String name, int originalIndex) {
        ChannelEntity entity = new ChannelEntity();
        entity.name = name;
        entity.url = "http://127.0.0.1/" + name;
        entity.originalIndex = originalIndex;
        return entity;
    }

    @Test
    public void savesAPlaylistAndReadsItBackInPlaylistOrder() {
        ChannelEntity first = channel("VTV1", 0);
        first.userAgent = "Agent";
        first.licenseKey = "k:v";
        // Inserted out of order to show that getAllChannels sorts by originalIndex, not by
        // insertion order.
        dao.insertAll(Arrays.asList(channel("HTV7", 2), first, channel("VTV3", 1)));

        List<ChannelEntity> all = dao.getAllChannels();
        assertEquals(3, dao.getCount());
        assertEquals(Arrays.asList("VTV1", "VTV3", "HTV7"), Arrays.asList(all.get(0).name, all.get(1).name, all.get(2).name));
        assertEquals("Agent", all.get(0).userAgent);
        assertEquals("k:v", all.get(0).licenseKey);
        assertEquals(null, all.get(1).userAgent);

        dao.deleteAll();
        assertEquals(0, dao.getCount());
        assertTrue(dao.getAllChannels().isEmpty());
    }

    @Test
    public void favoritesAreSetByOriginalIndexAndListedByName() {
        // Two rows share index 0, so one setFavorite call flags both. Index 9 matches no row and
        // changes nothing.
        dao.insertAll(Arrays.asList(channel("VTV3", 0), channel("VTV3 copy", 0), channel("HTV7", 1), channel("ANTV", 2)));
        dao.setFavorite(0, true);
        dao.setFavorite(2, true);
        dao.setFavorite(9, true);

        List<ChannelEntity> favorites = dao.getFavorites();
        // Favorites come back sorted by name, not by index.
        assertEquals(Arrays.asList("ANTV", "VTV3", "VTV3 copy"),
                Arrays.asList(favorites.get(0).name, favorites.get(1).name, favorites.get(2).name));
        assertEquals(3, favorites.size());

        dao.setFavorite(0, false);
        assertEquals(1, dao.getFavorites().size());
        // The first row by originalIndex is one of the two index-0 rows, whose flag was just
        // cleared.
        assertFalse(dao.getAllChannels().get(0).isFavorite);
    }

    @Test
    public void idZeroInsertsANewRowAndAnExistingIdIsReplaced() {
        // An id of 0 lets the database assign one, so identical rows are both kept.
        dao.insertAll(Arrays.asList(channel("VTV1", 0), channel("VTV1", 0)));
        assertEquals(2, dao.getCount());

        ChannelEntity replacement = channel("VTV2", 5);
        replacement.id = dao.getAllChannels().get(0).id;
        dao.insertAll(Arrays.asList(replacement));
        assertEquals(2, dao.getCount());
        // The replaced row keeps its id but now has originalIndex 5, so it sorts last.
        assertEquals("VTV2", dao.getAllChannels().get(1).name);
    }
}
