/*
 * Checks the app's preferences-backed storage singleton and its database preparation under
 * Robolectric. A user is saved and read back, per-menu-item filter and shuffle lists are set,
 * cleared and dropped, and the shipped database is copied and then upgraded from a simulated older
 * install. The database test reads the file through AMDatabaseTool between calls to prepare, which
 * waits for the app's asynchronous preparation to signal completion.
 */
package com.evnotra.aao.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.evnotra.aao.AAOApplication;
import com.evnotra.aao.AppRunner;
import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.melronex.bend.BendUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's stored user, the question lists' filters and shuffled orders, and the shipped
 * database as the splash prepares it.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Location of the shipped database; every helper opened in the database test uses it, so each
     * open reaches the same file.
     */
    private static final String DB_URL = "documents:///app_data/data_src/db/config.db";

    @Test
    public void storedUserComesBackWithItsCredentials() {
        ChestSharedPreferencesStorage storage = ChestSharedPreferencesStorage.getInstance();
        BendUser user = new BendUser("ann@example.com", "secret");
        user.setId("u1");
        Map<String, Object> profile = new HashMap<>();
        profile.put("profession", "Ophthalmologist");
        user.put("profile", profile);
        user.put("credits", 3);
        user.put("anonymous", false);
        storage.saveUser(user);

        BendUser back = storage.getUser();
        assertEquals("u1", back.getId());
        assertEquals("ann@example.com", back.getUsername());
        assertEquals("secret", back.getPassword());
        assertEquals("Ophthalmologist", ((Map<?, ?>) back.get("profile")).get("profession"));
        // The integer 3 comes back as the Double 3.0, so the stored form does not keep integer
        // types.
        assertEquals(3.0, back.get("credits"));
        assertEquals(false, back.get("anonymous"));

        // Saving null clears the stored user rather than leaving the previous one.
        storage.saveUser(null);
        assertNull(storage.getUser());
    }

    @Test
    public void filtersAndShuffleAreKeptPerMenuItemUntilTheUsersDataIsDropped() {
        ChestSharedPreferencesStorage storage = ChestSharedPreferencesStorage.getInstance();
        // A user is stored first so the check after dropUsersData can show the user outlives the
        // dropped lists.
        storage.saveUser(new BendUser("ann@example.com", "secret"));
        storage.setFiltersIdsForDDSEPMenuItem("chapter-1", Arrays.asList("c1", "c2"));
        storage.setFiltersIdsForDDSEPMenuItem("chapter-2", Collections.singletonList("c3"));
        storage.setShuffleIndexesForDDSEPMenuItem("chapter-1", Arrays.asList(2, 0, 1));

        assertEquals(Arrays.asList("c1", "c2"), storage.getFilterIdsForDDSEPMenuItem("chapter-1"));
        assertEquals(Collections.singletonList("c3"), storage.getFilterIdsForDDSEPMenuItem("chapter-2"));
        assertEquals(Arrays.asList(2, 0, 1), storage.getShuffleIndexesForDDSEPMenuItem("chapter-1"));
        // A menu item with no shuffle set reads as an empty list, not null.
        assertEquals(Collections.emptyList(), storage.getShuffleIndexesForDDSEPMenuItem("chapter-2"));
        // The returned list accepts add without throwing; the test does not check whether the
        // change reaches storage.
        List<String> mutable = storage.getFilterIdsForDDSEPMenuItem("chapter-1");
        mutable.add("c9");

        // An empty list and a null both clear the stored value back to an empty list.
        storage.setFiltersIdsForDDSEPMenuItem("chapter-2", Collections.<String>emptyList());
        storage.setShuffleIndexesForDDSEPMenuItem("chapter-1", null);
        assertEquals(Collections.emptyList(), storage.getFilterIdsForDDSEPMenuItem("chapter-2"));
        assertEquals(Collections.emptyList(), storage.getShuffleIndexesForDDSEPMenuItem("chapter-1"));

        storage.setShuffleIndexesForDDSEPMenuItem("chapter-2", Arrays.asList(1, 0));
        // Clears filters and shuffles for every menu item while keeping the saved user.
        storage.dropUsersData();
        assertEquals(Collections.emptyList(), storage.getFilterIdsForDDSEPMenuItem("chapter-1"));
        assertEquals(Collections.emptyList(), storage.getShuffleIndexesForDDSEPMenuItem("chapter-2"));
        assertEquals("ann@example.com", storage.getUser().getUsername());
    }

    @Test
    public void shippedDatabaseIsCopiedOnceAndMigratedFromAnOlderVersion() {
        AAOApplication app = AAOApplication.getInstance();
        File file = app.getDatabasePath("config.db");
        // The file must be absent before the first prepare, so the copy itself is observed.
        assertTrue(!file.exists());
        prepare(app);
        assertTrue(file.isFile());
        SQLiteDatabase db = AMDatabaseTool.createDatabaseHelperFromAsset(app, DB_URL).getWritableDatabase();
        assertEquals(8, db.getVersion());
        assertTrue(AMDatabaseTool.countQuery(db, "select count(*) from qaQuestion") > 0);

        // What an install of version 6 holds: no qaProduct.claimCredits, old timestamps; and a
        // row the user made, which must survive.
        db.execSQL("ALTER TABLE qaProduct DROP COLUMN claimCredits");
        // Together with the dropped column and a user-made row, this makes the file look like a
        // version 6 install.
        db.execSQL("UPDATE collections SET updatedAt = 0 WHERE _id = 'qaCollection'");
        db.execSQL("INSERT INTO icUserFavorite (_id) VALUES ('mine')");
        db.setVersion(6);
        AMDatabaseTool.createDatabaseHelperFromAsset(app, DB_URL).close();

        prepare(app);
        db = AMDatabaseTool.createDatabaseHelperFromAsset(app, DB_URL).getWritableDatabase();
        assertEquals(8, db.getVersion());
        // The query would fail if the column were missing, so a count of 0 shows claimCredits was
        // added back with no values.
        assertEquals(0, AMDatabaseTool.countQuery(db, "select count(*) from qaProduct where claimCredits is not null"));
        // countQuery here reads a single long value, the timestamp restored by the migration.
        assertEquals(1490145244907000000L, AMDatabaseTool.countQuery(db, "select updatedAt from collections where _id = 'qaCollection'"));
        // The user's row survives, so the upgrade does not replace the file wholesale.
        assertEquals(1, AMDatabaseTool.countQuery(db, "select count(*) from icUserFavorite where _id = 'mine'"));
    }

    /**
     * Starts preparation with a callback that ignores its arguments and only sets the flag. It
     * then blocks in AppRunner.waitFor until the flag is true, and the AtomicBoolean makes the
     * callback's write visible to the waiting thread.
     */
    private static void prepare(AAOApplication app) {
        AtomicBoolean done = new AtomicBoolean();
        app.prepareDatabase((o, arg) -> done.set(true));
        AppRunner.waitFor(done::get);
    }
}
