/*
 * Drives the person sync, the event rating and a failing call through the app's network
 * controllers against the CMS server that RunningApp provides. Each call is asynchronous, so every
 * test collects callback values in a list and awaits the list's size before asserting. It then
 * checks the local greenDAO tables, the stored sync markers or the requests the server received.
 */
package net.caldetra.mea.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cms.CmsServer;
import kotlin.Unit;
import net.caldetra.mea.RunningApp;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.refac.EventRatingController;
import net.caldetra.mea.controll.refac.PersonController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.refac.event.EventRatingRequest;

import org.junit.Test;

/** The app's network layer against the CMS stand-in. */
public class NetworkSyncTest extends RunningApp {

    @Test
    public void personSyncFullThenOnlyWhatChangedSince() {
        // Each successful fetch appends the sync timestamp it reports. The list's size counts
        // completed syncs, and its entries must match the timestamp stored for convention 4711.
        List<String> syncs = new ArrayList<>();
        PersonDao persons = DatabaseController.getDaoSession().getPersonDao();

        PersonController.INSTANCE.fetchPersons("4711", time -> add(syncs, time), code -> fails("error " + code));
        await(() -> syncs.size() == 1);
        // The first, full sync stores all four persons the server holds for convention 4711.
        assertEquals(4, persons.count());
        assertEquals(syncs.get(0), new PersonQueries().getTimestampOfLastSyncPersonList(4711L));

        // a person removed on the device comes back only with a full sync
        persons.deleteByKey(1L);
        // Person 2 is changed on the server after the first sync, so the second fetch has a change
        // to deliver.
        mCms.changePerson(4711L, 2L, "last_name", "Keller-Roth");
        PersonController.INSTANCE.fetchPersons("4711", time -> add(syncs, time), code -> fails("error " + code));
        await(() -> syncs.size() == 2);
        // detachAll clears greenDAO's identity scope so that load reads the rows the sync wrote
        // rather than entities cached earlier.
        persons.detachAll();
        assertEquals("Keller-Roth", persons.load(2L).getLast_name());
        assertNull(persons.load(1L));
        // The count is three because person 1 stays deleted: the second sync sent only changes,
        // not the whole list.
        assertEquals(3, persons.count());
        assertEquals(syncs.get(1), new PersonQueries().getTimestampOfLastSyncPersonList(4711L));
    }

    @Test
    public void eventRatingArrivesAtTheServerAndTheSuccessHandlerRuns() {
        List<String> answers = new ArrayList<>();
        EventRatingController.INSTANCE.sendEventRating("4711", new EventRatingRequest(9001L, 4, "Clear and practical"),
                status -> add(answers, status), code -> fails("error " + code));
        await(() -> answers.size() == 1);

        assertEquals("ok", answers.get(0));
        Map<String, Object> rating = mCms.getReceived(CmsServer.RATINGS).get(0);
        assertEquals(4711L, rating.get("conventionId"));
        assertEquals(9001L, rating.get("eventId"));
        // The rating of 4 is compared as 4L because the received map holds whole numbers as Long,
        // like the ids above.
        assertEquals(4L, rating.get("rating"));
        assertEquals("Clear and practical", rating.get("comment"));
    }

    @Test
    public void aFailingCallReachesTheErrorHandlerAndTheNextPersonSyncIsFull() {
        List<Integer> errors = new ArrayList<>();
        PersonController.INSTANCE.fetchPersons("999", time -> fails("no convention 999 on the server"), code -> add(errors, code));
        await(() -> errors.size() == 1);

        // Convention 999 does not exist on the server, so the error handler receives 404, and the
        // success handler would fail the test if it ran.
        assertEquals(404, (int) errors.get(0));
        // After the failure the stored timestamp is "1" and the persons version is -1, which the
        // test name ties to the next person sync being full.
        assertEquals("1", new PersonQueries().getTimestampOfLastSyncPersonList(999L));
        assertEquals(-1L, mPreferences.getVersionPersons("999"));
    }

    /**
     * The controllers are Kotlin objects whose callbacks are Kotlin functions returning Unit, so
     * Java lambdas must return Unit.INSTANCE; this helper turns an unexpected callback into a test
     * failure.
     */
    private static Unit fails(String message) {
        fail(message);
        return Unit.INSTANCE;
    }

    /**
     * Appends a callback's value and returns Unit for the same reason. The list sizes are what the
     * await conditions watch.
     */
    private static <T> Unit add(List<T> list, T value) {
        list.add(value);
        return Unit.INSTANCE;
    }
}
