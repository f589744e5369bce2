/*
 * Robolectric tests of AudioRecordDao over a database file of its own. They cover the order of
 * pinned and unpinned queries, text-only matching in queryBySpeech, which columns updateById
 * overwrites, and deletes. The database assigns the ids, so records are built from a timestamp and
 * found again by it.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fentedex.jisbsq.bean.RecordDbBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordDaoTest {
    private AudioRecordDao dao;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        dao = new AudioRecordDao(new AudioRecordDbHelper(context, "dao-test.db", null, 1).getWritableDatabase(), context);
    }

    /**
     * Name, md5 and both paths derive from the timestamp: for 9 the path is /a/9.mp3 and the md5
     * is md59, which updateByIdKeepsTypeAndPin looks up.
     */
    private static RecordDbBean record(int type, String text, String speaker, long timestamp) {
        return new RecordDbBean(0, type, "name" + timestamp, text, speaker, "00:03", "md5" + timestamp,
                "/a/" + timestamp + ".mp3", "/o/" + timestamp + ".wav", timestamp, 0);
    }

    private static int idOf(List<RecordDbBean> list, long timestamp) {
        for (RecordDbBean bean : list) {
            if (bean.getTimestamp() == timestamp) return bean.getId();
        }
        // A timestamp with no record fails the test here instead of yielding some default id.
        throw new AssertionError("no record at " + timestamp);
    }

    @Test
    public void pinnedAndUnpinnedQueriesAreEachNewestFirst() {
        for (long t : new long[]{100, 300, 200, 400}) {
            assertTrue(dao.insertOrReplace(record(1, "t" + t, "BV001_streaming", t)));
        }
        // Before any pin, queryTop(0) returns all four records, and their ids are then looked up
        // by timestamp.
        List<RecordDbBean> all = dao.queryTop(0);
        dao.updateTop(idOf(all, 100), 1);
        dao.updateTop(idOf(all, 300), 1);

        List<RecordDbBean> pinned = dao.queryTop(1);
        List<RecordDbBean> unpinned = dao.queryTop(0);
        // The records were inserted as 100, 300, 200, 400, yet each list comes back newest first:
        // 300 and 100 pinned, 400 and 200 not.
        assertEquals(300L, (long) pinned.get(0).getTimestamp());
        assertEquals(100L, (long) pinned.get(1).getTimestamp());
        assertEquals(1, pinned.get(0).getIsTop());
        assertEquals(2, unpinned.size());
        assertEquals(400L, (long) unpinned.get(0).getTimestamp());
        assertEquals(200L, (long) unpinned.get(1).getTimestamp());
    }

    @Test
    public void queryBySpeechMatchesOnlyTextRecords() {
        dao.insertOrReplace(record(1, "你好", "BV001_streaming", 1));
        dao.insertOrReplace(record(2, "你好", "BV001_streaming", 2));
        dao.insertOrReplace(record(1, "你好", "BV002_streaming", 3));

        // A match needs the same text, the same speaker and type 1, so both the type 2 record and
        // the other speaker's record are left out.
        List<RecordDbBean> found = dao.queryBySpeech("你好", "BV001_streaming");
        assertEquals(1, found.size());
        assertEquals(1L, (long) found.get(0).getTimestamp());
        assertEquals(2, dao.queryByType(1).size());
    }

    @Test
    public void updateByIdKeepsTypeAndPin() {
        dao.insertOrReplace(record(2, "", "VC_BV001_streaming", 5));
        int id = ((RecordDbBean) dao.queryTop(0).get(0)).getId();
        dao.updateTop(id, 1);

        RecordDbBean changed = record(1, "新文字", "VC_BV056_streaming", 9);
        changed.setIsTop(0);
        dao.updateById(id, changed);

        RecordDbBean stored = dao.queryById("" + id);
        // The bean asked for type 1 and no pin, yet the row keeps type 2 and pin 1, while speaker,
        // path and md5 come from the bean.
        assertEquals(2, stored.getRecordtype());
        assertEquals(1, stored.getIsTop());
        assertEquals("VC_BV056_streaming", stored.getAudiospeaker());
        assertEquals("/a/9.mp3", stored.getAudiopath());
        assertEquals(stored.getId(), dao.queryByMd5("md59").getId());
    }

    @Test
    public void deleteByIdAndDeleteAll() {
        dao.insertOrReplace(record(1, "a", "BV001_streaming", 1));
        dao.insertOrReplace(record(1, "b", "BV001_streaming", 2));
        int first = idOf(dao.queryTop(0), 1);

        // deleteById reports true and the id is gone; deleteAll also reports true and empties the
        // table.
        assertTrue(dao.deleteById("" + first));
        assertNull(dao.queryById("" + first));
        assertEquals(1, dao.queryTop(0).size());

        assertTrue(dao.deleteAll());
        assertEquals(0, dao.queryTop(0).size());
    }
}
