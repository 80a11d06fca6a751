/*
 * Drives the geofencing tasks list of route 1 as Driver of vehicle 21, with geofences 11 to 14 and
 * tasks 101 to 103 stored in the greenDAO database. driveAsDriver sets the current route,
 * permissions and GPS before each test. Tests mark geofences visited, open the list through its
 * link, click its rows, answer dialogs, and check the database, the requests the CMS server
 * received and the services the app started. The last two tests hand geofence events to the
 * broadcast receiver and the job service, and drive the GPS service's start and stop by hand.
 */
package net.caldetra.mea.view.fragments.geofencing;

import static net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.BaseGefofencingTaskItem.TYPE_DIVIDER;
import static net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.BaseGefofencingTaskItem.TYPE_FINISH;
import static net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.BaseGefofencingTaskItem.TYPE_ROLE;
import static net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.BaseGefofencingTaskItem.TYPE_START_END;
import static net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.BaseGefofencingTaskItem.TYPE_TASK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Geofences;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.Tasks;
import net.caldetra.mea.view.customViews.editText.MeaLabeledEditTextView;
import net.caldetra.mea.view.fragments.GenericCustomPageFragment;
import net.caldetra.mea.view.fragments.geofencing.role.RoleFragment;
import net.caldetra.mea.view.fragments.geofencing.tasks.GeofencingController;
import net.caldetra.mea.view.fragments.geofencing.tasks.GeofencingTasksFragment;
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.GeofencingTasksAdapter;
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.BaseGefofencingTaskItem;
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.GeofencingRoleItem;
import net.caldetra.mea.view.fragments.geofencing.tasks.adapter.items.GeofencingTaskItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cms.CmsServer;

/**
 * The tasks list of route 1 (start 11, waypoint 12, milestone 13, end 14) driven with vehicle 21
 * as Driver (role 31), its dialogs, geofence events and the GPS service.
 */
public class GeofencingTasksTest extends GeofencingTestDrive {

    /**
     * The app's database session, fetched anew before each test.
     */
    private DaoSession mDao;

    @Before
    public void driveAsDriver() {
        mDao = DatabaseController.getDaoSession();
        // Route 1 already has vehicle 21 and role 31, so the tasks list opens without the
        // onboarding.
        mPreferences.setCurrentRoute(new CurrentRouteModel(1L, 21L, 31L, null));
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Location is granted and GPS enabled so that opening the list can start the GPS service.
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void listShowsStartRoleAndTasksWithDividersUpToTheFirstOpenMilestone() {
        List<BaseGefofencingTaskItem<?>> items = openTasks();
        // With no geofence visited, the list holds the start entry, the role, and then tasks 101,
        // 102 and 103 separated by dividers.
        assertEquals(Arrays.asList(TYPE_START_END, TYPE_ROLE, TYPE_TASK, TYPE_DIVIDER, TYPE_TASK, TYPE_DIVIDER, TYPE_TASK), types(items));
        assertEquals("Driver", ((GeofencingRoleItem) items.get(1)).getRole());
        assertEquals(Arrays.asList(101L, 102L, 103L), Arrays.asList(taskId(items.get(2)), taskId(items.get(4)), taskId(items.get(6))));
        // Opening the list starts the GPS service with its start action.
        assertEquals(GeofencingGPSService.START_ACTION, shadowOf(mApp).getNextStartedService().getAction());
    }

    @Test
    public void pageTaskIsMarkedDoneSentAndOpensItsPage() {
        // With geofences 11 and 12 visited, the page task 102 at row 4 can be clicked; clicking it
        // marks it done and opens its page.
        visit(11, 12);
        openTasks();
        row(4).performClick();
        // The finished task is sent asynchronously, so the test waits for it to arrive before
        // checking the database.
        await(() -> !mCms.getReceived(CmsServer.FINISHED_TASKS).isEmpty());

        assertTrue(mDao.getTasksDao().load(102L).getDone());
        Map<String, Object> sent = mCms.getReceived(CmsServer.FINISHED_TASKS).get(0);
        // The finished-task request names task 102 with the driver's role 31, vehicle 21 and route
        // 1.
        assertEquals(Arrays.asList(102L, 31L, 21L, 1L), Arrays.asList(sent.get("taskId"), sent.get("roleId"), sent.get("vehicleId"), sent.get("routeId")));
        assertTrue(current() instanceof GenericCustomPageFragment);
    }

    @Test
    public void instructionContinueRescansTheVehicleAndTheRoleScreenMarksItDone() throws Exception {
        // With 11 to 13 visited, row 6 is the instruction task 103. Its dialog's positive button
        // opens the scanner with 103 passed as the milestone argument.
        visit(11, 12, 13);
        openTasks();
        row(6).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
        idle();
        assertEquals(103L, current().getArguments().getLong("milestone"));

        // Scanning vehicle 21 again leads to the role screen, and choosing a role and next
        // completes task 103 and returns to the list.
        scan("meaapp://4711/vehicle/21");
        assertTrue(current() instanceof RoleFragment);
        ((ViewGroup) view(R.id.roleContainer)).getChildAt(0).performClick();
        click(R.id.nextButton);
        await(() -> !mCms.getReceived(CmsServer.FINISHED_TASKS).isEmpty());

        assertTrue(mDao.getTasksDao().load(103L).getDone());
        assertEquals(103L, mCms.getReceived(CmsServer.FINISHED_TASKS).get(0).get("taskId"));
        assertTrue(current() instanceof GeofencingTasksFragment);
    }

    @Test
    public void finishStopsGpsAndSendsThePdfExportForAValidEmailOnly() {
        // All four geofences visited and task 103 marked done in the database leave the finish
        // entry last in the list.
        visit(11, 12, 13, 14);
        Tasks instruction = mDao.getTasksDao().load(103L);
        instruction.setDone(true);
        mDao.getTasksDao().update(instruction);
        List<BaseGefofencingTaskItem<?>> items = openTasks();
        assertEquals(TYPE_FINISH, items.get(items.size() - 1).getViewType());

        // Finishing marks the route finished, hides the route button and sends the GPS service its
        // stop action.
        row(items.size() - 1).performClick();
        idle();
        assertTrue(mDao.getRoutesDao().load(1L).getFinished());
        assertEquals(View.GONE, view(R.id.routeFab).getVisibility());
        // lastStartedService empties the queue, because the start action from opening the list is
        // queued ahead of the stop.
        assertEquals(GeofencingGPSService.STOP_ACTION, lastStartedService().getAction());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // A blank and an incomplete address both show the error text and keep the dialog open.
        // Only a valid address closes it and sends exactly one export.
        for (String email : new String[]{" ", "driver@"}) {
            ((MeaLabeledEditTextView) dialog.findViewById(R.id.finishEmail)).getInput().setText(email);
            dialog.findViewById(R.id.dialogPositiveButton).performClick();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.errorText).getVisibility());
        }
        ((MeaLabeledEditTextView) dialog.findViewById(R.id.finishEmail)).getInput().setText("driver@example.com");
        dialog.findViewById(R.id.dialogPositiveButton).performClick();
        await(() -> !dialog.isShowing());

        List<Map<String, Object>> exports = mCms.getReceived(CmsServer.PDF_EXPORTS);
        assertEquals(1, exports.size());
        assertEquals("driver@example.com", exports.get(0).get("email"));
        assertEquals(1L, exports.get(0).get("routeId"));
    }

    @Test
    public void enterEventMarksGeofencesVisitedAndNotifiesInForegroundOrStoresInBackground() throws InterruptedException {
        openTasks();
        // The intent carries the extras Play services puts into a geofence event, naming geofence
        // 12.
        Intent event = enterEvent(12);
        // The receiver only enqueues the work as a job for GeofenceTransitionsJobIntentService;
        // the visit is stored when the service handles that work.
        new GeofenceBroadcastReceiver().onReceive(mApp, event);
        JobScheduler jobs = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(GeofenceTransitionsJobIntentService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());

        GeofenceTransitionsJobIntentService service = Robolectric.setupService(GeofenceTransitionsJobIntentService.class);
        runJob(service, event);
        // Entering 12 marks both 11 and 12 visited, shows a notification while the app is in the
        // foreground, and makes the task at row 4 available.
        assertEquals(Arrays.asList(true, true, false, false), visited());
        assertTrue(NotificationController.isShowing(NotificationConst.NotificationViewType.Both));
        assertTrue(((GeofencingTaskItem) items().get(4)).getAvailable());

        NotificationController.forceClose(NotificationConst.NotificationViewType.Both);
        // With the app in the background and no current activity, the event for 13 still marks it
        // visited, but the notification is stored with its link and waypoint type instead of being
        // shown.
        setForeground(false);
        // the event starts the app anew, with no activity alive
        Controller.getInstance().setCurrentActivity(null);
        runJob(service, enterEvent(13));
        assertEquals(Arrays.asList(true, true, true, false), visited());
        assertFalse(NotificationController.isShowing(NotificationConst.NotificationViewType.Both));
        Notifications pending = mDao.getNotificationsDao().loadAll().get(0);
        assertEquals("meaapp://4711/geofencing", pending.getLink());
        assertEquals(NotificationConst.eNotificationType.WAYPOINT.name(), pending.getType());
    }

    @Test
    public void gpsServiceStoppedWhileItsClientStillConnectsEndsTheConnection() {
        openTasks();
        // the system hands the service the start that the list sent, then the stop
        GeofencingGPSService gps = Robolectric.setupService(GeofencingGPSService.class);
        // The start intent the list sent is handed to the service, which begins connecting its
        // GoogleApiClient.
        gps.onStartCommand(shadowOf(mApp).getNextStartedService(), 0, 1);
        GoogleApiClient client = gps.getGoogleApiClient();
        assertTrue(client.isConnecting());
        // The stop arrives while the client is still connecting, and delivering it must end the
        // connection so the client is neither connecting nor connected.
        GeofencingController.INSTANCE.stopGPSService();
        gps.onStartCommand(lastStartedService(), 0, 2);
        assertFalse(client.isConnecting() || client.isConnected());
    }

    /** The job system hands the enqueued work to the service, which runs it on a worker thread. */
    private static void runJob(GeofenceTransitionsJobIntentService service, Intent work) throws InterruptedException {
        // onHandleWork runs on its own thread, as under the job system. join waits for it, and
        // idle then runs the main-thread work it posted.
        Thread worker = new Thread(() -> service.onHandleWork(work));
        worker.start();
        worker.join();
        idle();
    }

    private List<BaseGefofencingTaskItem<?>> openTasks() {
        // a link that no menu entry has
        assertTrue(open("meaapp://4711/geofencing/1") instanceof GeofencingTasksFragment);
        return items();
    }

    private List<BaseGefofencingTaskItem<?>> items() {
        RecyclerView list = view(R.id.taskRecyclerView);
        // Items are read from the adapter, not from views, so they include rows that are not laid
        // out.
        return ((GeofencingTasksAdapter) list.getAdapter()).getItems();
    }

    private View row(int position) {
        RecyclerView list = view(R.id.taskRecyclerView);
        // Measuring and laying out the list at 1080 by 10000 pixels gives the rows view holders,
        // since findViewHolderForAdapterPosition returns holders only for laid-out rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void visit(long... geofenceIds) {
        for (long id : geofenceIds) {
            // Each geofence is loaded, flagged visited and written back, so every id passed must
            // exist in the database.
            Geofences geofence = mDao.getGeofencesDao().load(id);
            geofence.setVisited(true);
            mDao.getGeofencesDao().update(geofence);
        }
    }

    private List<Boolean> visited() {
        List<Boolean> visited = new ArrayList<>();
        // Ids 11 to 14 in order, so the result reads start, waypoint, milestone, end.
        for (long id = 11; id <= 14; id++) {
            visited.add(mDao.getGeofencesDao().load(id).getVisited());
        }
        return visited;
    }

    private Intent lastStartedService() {
        Intent last = null;
        // getNextStartedService removes each intent it returns, so the loop empties the queue and
        // keeps the last one; the result is null if no service was started.
        for (Intent next = shadowOf(mApp).getNextStartedService(); next != null; next = shadowOf(mApp).getNextStartedService()) {
            last = next;
        }
        return last;
    }

    private static List<Integer> types(List<BaseGefofencingTaskItem<?>> items) {
        List<Integer> types = new ArrayList<>();
        for (BaseGefofencingTaskItem<?> item : items) {
            types.add(item.getViewType());
        }
        return types;
    }

    private static Long taskId(BaseGefofencingTaskItem<?> item) {
        // The cast fails for items that are not tasks, so callers pass only task positions.
        return ((GeofencingTaskItem) item).getModel().getId();
    }

    /** A geofence enter event as Play services delivers it to the app's PendingIntent. */
    private Intent enterEvent(long geofenceId) {
        // Geofence.Builder requires a region and an expiration. The request id carries the
        // geofence's id as text.
        Geofence geofence = new Geofence.Builder().setRequestId(String.valueOf(geofenceId))
                .setCircularRegion(48.14, 11.56, 60f).setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        // The geofence is written to a Parcel and marshalled to bytes, the form that the geofence
        // list extra holds.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>(Collections.singletonList(parcel.marshall()));
        parcel.recycle();
        // The transition extra marks the intent as an enter event.
        return new Intent(mApp, GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
    }
}
