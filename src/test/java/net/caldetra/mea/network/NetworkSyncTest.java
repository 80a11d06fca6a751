package net.caldetra.mea.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cms.CmsServer;
import kotlin.Unit;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.refac.EventRatingController;
import net.caldetra.mea.controll.refac.PersonController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.refac.event.EventRatingRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's network layer against the CMS stand-in, started in-process. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSyncTest {

    private CmsServer mCms;

    @Before
    public void startAppAndServer() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        mCms = new CmsServer(0, Paths.get("stubs/cms/data.json"));
        mCms.start();
        GlobalPreferences.getInstance().setServerUrl("http://127.0.0.1:" + mCms.getPort() + "/");
    }

    @After
    public void stopServer() {
        mCms.stop();
    }

    @Test
    public void personSyncFullThenOnlyWhatChangedSince() throws Exception {
        List<String> syncs = new ArrayList<>();
        PersonDao persons = DatabaseController.getDaoSession().getPersonDao();

        PersonController.INSTANCE.fetchPersons("4711", time -> add(syncs, time), code -> fails("error " + code));
        waitUntil(() -> syncs.size() == 1);
        assertEquals(4, persons.count());
        assertEquals(syncs.get(0), new PersonQueries().getTimestampOfLastSyncPersonList(4711L));

        // a person removed on the device comes back only with a full sync
        persons.deleteByKey(1L);
        mCms.changePerson(4711L, 2L, "last_name", "Keller-Roth");
        PersonController.INSTANCE.fetchPersons("4711", time -> add(syncs, time), code -> fails("error " + code));
        waitUntil(() -> syncs.size() == 2);
        persons.detachAll();
        assertEquals("Keller-Roth", persons.load(2L).getLast_name());
        assertNull(persons.load(1L));
        assertEquals(3, persons.count());
        assertEquals(syncs.get(1), new PersonQueries().getTimestampOfLastSyncPersonList(4711L));
    }

    @Test
    public void eventRatingArrivesAtTheServerAndTheSuccessHandlerRuns() throws Exception {
        List<String> answers = new ArrayList<>();
        EventRatingController.INSTANCE.sendEventRating("4711", new EventRatingRequest(9001L, 4, "Clear and practical"),
                status -> add(answers, status), code -> fails("error " + code));
        waitUntil(() -> answers.size() == 1);

        assertEquals("ok", answers.get(0));
        Map<String, Object> rating = mCms.getReceived(CmsServer.RATINGS).get(0);
        assertEquals(4711L, rating.get("conventionId"));
        assertEquals(9001L, rating.get("eventId"));
        assertEquals(4L, rating.get("rating"));
        assertEquals("Clear and practical", rating.get("comment"));
    }

    @Test
    public void aFailingCallReachesTheErrorHandlerAndTheNextPersonSyncIsFull() throws Exception {
        List<Integer> errors = new ArrayList<>();
        PersonController.INSTANCE.fetchPersons("999", time -> fails("no convention 999 on the server"), code -> add(errors, code));
        waitUntil(() -> errors.size() == 1);

        assertEquals(404, (int) errors.get(0));
        assertEquals("1", new PersonQueries().getTimestampOfLastSyncPersonList(999L));
        assertEquals(-1L, GlobalPreferences.getInstance().getVersionPersons("999"));
    }

    private static Unit fails(String message) {
        fail(message);
        return Unit.INSTANCE;
    }

    private static <T> Unit add(List<T> list, T value) {
        list.add(value);
        return Unit.INSTANCE;
    }

    /** Handlers run on the main looper once the answer is in. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("no answer within 10 s", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
