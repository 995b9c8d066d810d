/*
 * Runs the push-message store on a Robolectric application and checks its rules. Twelve timed
 * messages and one older message go in, and a repeated msgid is refused. The test then pages the
 * list newest first, ten to a page. It follows the unread count through updateread, a further
 * insert and a delete, and checks that lasttime only moves forward.
 */
package com.telbetia.phone.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telbetia.android.Login;
import com.telbetia.android.resource.BizMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The push-message rules the inbox, the home badge and the catch-up rest on. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    /**
     * Every test message gets type "1", a digest built from its id, and a createtime that is the
     * given milliseconds written as a decimal string.
     */
    private static BizMessage msg(String id, long time) {
        BizMessage m = new BizMessage();
        m.setMsgid(id);
        m.setMsgtype("1");
        m.setCreatetime(String.valueOf(time));
        m.setDigest("text " + id);
        return m;
    }

    @Test
    public void pagesNewestFirstCountsUnreadAndKeepsTheNewestTime() {
        Context app = RuntimeEnvironment.getApplication();
        // UserNo is stored before the DBAdapter is built, so any read of it while the adapter is
        // built or opened already sees this number.
        app.getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE).edit().putString("UserNo", "13971000001").commit();
        DBAdapter db = new DBAdapter(app);
        db.open();
        long before = System.currentTimeMillis();
        long none = Long.parseLong(db.lasttime());
        assertTrue(none >= before); // nothing stored: the catch-up asks from now

        // Createtimes step by 1000 ms from 1700000000000, so M12 is the newest at 1700000012000,
        // and lasttime must report that value.
        for (int i = 1; i <= 12; i++) {
            assertTrue(db.insert(msg("M" + i, 1700000000000L + i * 1000)));
        }
        assertFalse(db.insert(msg("M3", 1800000000000L))); // the same message again is refused
        assertEquals("1700000012000", db.lasttime());
        db.insert(msg("OLD", 1600000000000L)); // an older one does not move it back
        assertEquals("1700000012000", db.lasttime());

        // With 13 rows stored, page 1 holds M12 down to M3 (ten rows). Page 2 holds M2, M1 and
        // then OLD, which has the smallest createtime.
        List<BizMessage> first = db.querylist(1);
        assertEquals(10, first.size());
        assertEquals("M12", first.get(0).getMsgid());
        assertEquals("M3", first.get(9).getMsgid());
        List<BizMessage> second = db.querylist(2);
        assertEquals(3, second.size());
        assertEquals("OLD", second.get(2).getMsgid());
        assertEquals("M12", db.querylist(0).get(0).getMsgid()); // the inbox's first load asks for page 0

        // All 13 rows count as unread: M1 to M12 plus OLD, while the refused duplicate adds
        // nothing. After updateread only the new M13 counts, and deleting it by msgid brings the
        // count back to 0.
        assertEquals(13, db.unread());
        assertTrue(db.updateread());
        assertEquals(0, db.unread());
        db.insert(msg("M13", 1700000013000L));
        assertEquals(1, db.unread());
        assertTrue(db.delete("M13"));
        assertEquals(0, db.unread());
        db.close();
    }
}
