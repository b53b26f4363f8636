/*
 * Robolectric tests of the Database singleton against the app context: saving, reading one or all
 * records, counting, updating, removing one record, and removing all with or without kept rows.
 * Each test starts from a table emptied of kept and unkept rows, because the same instance serves
 * every test. Records are created through save on a SpeedTest, which gives them their id, and then
 * read back through the database to check what was stored.
 */
package com.fenbebex.speedtest.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Robolectric's application context, where the database file lives for the test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Database database;

    @Before
    public void emptyTable() {
        database = Database.getInstance(context);
        database.removeAllRecords(true);
    }

    /**
     * Sets only ping and kept; fields left unset show that a sparse record still saves.
     */
    private SpeedTest save(String ping, boolean kept) {
        SpeedTest record = new SpeedTest();
        record.setPing(ping);
        record.setKept(kept);
        record.save(context);
        return record;
    }

    @Test
    public void saveInsertsThenUpdatesTheSameRow() {
        SpeedTest record = new SpeedTest();
        record.setPing("23");
        record.setDownload("54.5");
        record.setUpload("7");
        record.setTime(new GregorianCalendar(2026, 11, 16, 9, 30));
        record.setWifi(true);
        record.save(context);
        // The first save inserts a row and gives the record its id.
        int id = record.getId();

        record.setPing("99");
        // With an id already set, this save must rewrite that row rather than add a second one.
        record.save(context);

        assertEquals(id, record.getId());
        assertEquals(1, database.count());
        SpeedTest stored = database.getRecord(id);
        assertEquals("99", stored.getPing());
        assertEquals("54.5", stored.getDownload());
        assertEquals("7", stored.getUpload());
        // Compares milliseconds, not Calendar objects, because a read-back Calendar can differ in
        // fields other than the instant.
        assertEquals(new GregorianCalendar(2026, 11, 16, 9, 30).getTimeInMillis(), stored.getTime().getTimeInMillis());
        assertTrue(stored.isWifi());
        assertFalse(stored.isKept());
    }

    @Test
    public void readsAllRecordsAndNullForAnUnknownId() {
        // An empty table gives an empty list, not null, and a count of zero.
        assertTrue(database.getAllRecords().isEmpty());
        assertEquals(0, database.count());

        SpeedTest first = save("10", false);
        save("20", true);

        ArrayList<SpeedTest> all = database.getAllRecords();
        assertEquals(2, database.count());
        // Records come back in the order they were saved.
        assertEquals("10", all.get(0).getPing());
        assertEquals("20", all.get(1).getPing());
        assertTrue(all.get(1).isKept());
        assertEquals("10", database.getRecord(first.getId()).getPing());
        // An id 100 past any saved one matches no row, so getRecord returns null.
        assertNull(database.getRecord(first.getId() + 100));
    }

    @Test
    public void updateRecordRewritesItsRow() {
        // Updates a record read back from the table, so it carries its stored id.
        SpeedTest record = database.getRecord(save("10", false).getId());
        record.setPing("12");
        record.setKept(true);

        database.updateRecord(record);

        SpeedTest stored = database.getRecord(record.getId());
        assertEquals("12", stored.getPing());
        assertTrue(stored.isKept());
    }

    @Test
    public void removeRecordDeletesOnlyThatRow() {
        int id = save("10", false).getId();
        save("20", false);

        // Removing an id no row has changes nothing.
        database.removeRecord(id + 100);
        assertEquals(2, database.count());

        database.removeRecord(id);
        assertNull(database.getRecord(id));
        assertEquals(1, database.count());
    }

    @Test
    public void removeAllRecordsSparesKeptRowsUnlessIncluded() {
        save("10", false);
        SpeedTest kept = save("20", true);

        // With false, only rows not marked kept are removed, so just the kept row is left.
        database.removeAllRecords(false);
        assertEquals(1, database.count());
        assertEquals("20", database.getRecord(kept.getId()).getPing());

        database.removeAllRecords(true);
        assertEquals(0, database.count());
    }
}
