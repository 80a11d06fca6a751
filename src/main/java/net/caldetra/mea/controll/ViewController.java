/*
 * Central navigation controller for the app's single activity: it keeps the fragment manager, the
 * activity and the navigation drawer in static fields set by init, and swaps fragments into the
 * mainView container. Deep link strings are split into path segments in deepLinkNavigation, mapped
 * by route key to fragments through fragmentFactory, and committed through
 * performFragmentTransaction, which can queue transactions while the activity cannot commit. Modal
 * dialogs are shown by addFragment and reported to registered ModalListeners through
 * onModalIsReady and onModalIsClosed. The mIsGlobal flag is state shared between
 * deepLinkNavigation and fragmentFactory. init must run first, because several methods dereference
 * mDrawerLayout and mFragmentManager without a null check.
 */
package net.caldetra.mea.controll;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.joshdholtz.sentry.Sentry;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.CustomEventQueries;
import net.caldetra.mea.database.customQueries.DayQueries;
import net.caldetra.mea.database.customQueries.GeofencingQuries;
import net.caldetra.mea.database.customQueries.MatchmakingQueries;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.database.customQueries.PoiQueries;
import net.caldetra.mea.helper.SurveyHelper;
import net.caldetra.mea.interfaces.ConventionListener;
import net.caldetra.mea.interfaces.LinkNotifier;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.model.greenDao.WhiteListEntryDao;
import net.caldetra.mea.model.refac.documents.EDocumentDisplay;
import net.caldetra.mea.network.NetworkListenerImpl;
import net.caldetra.mea.network.SessionRecoveryImpl;
import net.caldetra.mea.network.core.LoadingOptions;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaDialogHelper;
import net.caldetra.mea.util.SentryHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.fragments.ApprovalFragment;
import net.caldetra.mea.view.fragments.CachedPdfFragment;
import net.caldetra.mea.view.fragments.ChatDetailFragment;
import net.caldetra.mea.view.fragments.ChatOverviewFragment;
import net.caldetra.mea.view.fragments.CustomScheduleFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.ErrorFragment;
import net.caldetra.mea.view.fragments.EventDetailsFragment;
import net.caldetra.mea.view.fragments.GalleryFragment;
import net.caldetra.mea.view.fragments.GamificationOverviewFragment;
import net.caldetra.mea.view.fragments.GenericCustomPageFragment;
import net.caldetra.mea.view.fragments.GoodsGroupsFragment;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.MyNotesFragment;
import net.caldetra.mea.view.fragments.NewsDetailsFragment;
import net.caldetra.mea.view.fragments.NewsFragment;
import net.caldetra.mea.view.fragments.NotificationCenterFragment;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;
import net.caldetra.mea.view.fragments.PictureFragment;
import net.caldetra.mea.view.fragments.PoiFragment;
import net.caldetra.mea.view.fragments.PoiOverviewFragment;
import net.caldetra.mea.view.fragments.ProductsFragment;
import net.caldetra.mea.view.fragments.QuizOverviewFragment;
import net.caldetra.mea.view.fragments.ScannerOverviewFragment;
import net.caldetra.mea.view.fragments.ScheduleContext;
import net.caldetra.mea.view.fragments.ScheduleFragment;
import net.caldetra.mea.view.fragments.SettingsFragment;
import net.caldetra.mea.view.fragments.SponsorsFragment;
import net.caldetra.mea.view.fragments.SurveyFragment;
import net.caldetra.mea.view.fragments.TicketFragment;
import net.caldetra.mea.view.fragments.TwitterFragment;
import net.caldetra.mea.view.fragments.WOIFragment;
import net.caldetra.mea.view.fragments.WeatherOverviewFragment;
import net.caldetra.mea.view.fragments.WebViewFragment;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;
import net.caldetra.mea.view.fragments.documents.DocumentsFragment;
import net.caldetra.mea.view.fragments.exhibitors.detail.ExhibitorDetailFragment;
import net.caldetra.mea.view.fragments.exhibitors.overview.ExhibitorsFragment;
import net.caldetra.mea.view.fragments.geofencing.acceptance.AcceptanceFragment;
import net.caldetra.mea.view.fragments.geofencing.navigation.GeofencingNavigationFragment;
import net.caldetra.mea.view.fragments.geofencing.tasks.GeofencingController;
import net.caldetra.mea.view.fragments.geofencing.tasks.GeofencingTasksFragment;
import net.caldetra.mea.view.fragments.globalSetup.login.LoginController;
import net.caldetra.mea.view.fragments.globalSetup.login.LoginFragment;
import net.caldetra.mea.view.fragments.globalSetup.password.forgot.ForgotPasswordFragment;
import net.caldetra.mea.view.fragments.globalSetup.password.setup.SetupPasswordFragment;
import net.caldetra.mea.view.fragments.globalSetup.registration.RegistrationFragment;
import net.caldetra.mea.view.fragments.imprint.parent.ImprintFragment;
import net.caldetra.mea.view.fragments.matchmaking.overview.MatchMakingOverviewFragment;
import net.caldetra.mea.view.fragments.persons.PersonListFragment;
import net.caldetra.mea.view.fragments.profile.ProfileController;
import net.caldetra.mea.view.fragments.profile.overview.ProfileOverviewFragment;
import net.caldetra.mea.view.fragments.splashscreen.SplashScreenFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton navigation hub. It implements ModalListener so that SettingsFragment's modal events
 * can be routed back into it and then forwarded to every listener in mModalListeners.
 */
public class ViewController implements ModalListener{
    private static final String TAG = ViewController.class.getSimpleName();

    /**
     * Suffix appended to a deep link state to form the detail route key. For example "event" +
     * DETAIL_KEY gives "event-detail", which the "feature" switch in fragmentFactory turns into an
     * EventDetailsFragment.
     */
    private static final String DETAIL_KEY = "-detail";
    /**
     * Suffix for the voting route: "event" + VOTING_KEY gives "event-voting", which
     * fragmentFactory maps to a plain SurveyFragment.
     */
    private static final String VOTING_KEY = "-voting";
    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it on the unsynchronized fast path in getInstance.
     */
    private static volatile ViewController sInstance = null;
    /**
     * Four animation ids in the order FragmentTransaction.setCustomAnimations expects: enter,
     * exit, pop enter, pop exit. LEAVE_FRAGMENT_ANIMATION holds the same four slides with the
     * directions reversed. These match the default and goOut arrays that changeFragment builds
     * locally.
     */
    public static final int[] ENTER_FRAGMENT_ANIMATION = new int[]{R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right};
    public static final int[] LEAVE_FRAGMENT_ANIMATION = new int[]{R.anim.slide_in_from_left, R.anim.slide_out_to_right, R.anim.slide_in_from_right, R.anim.slide_out_to_left};

    /**
     * The following fields are static, so every caller of getInstance shares them. init overwrites
     * them, so after the activity is recreated they refer to the newest activity and its drawer.
     */
    private static Controller mController;
    private static FragmentManager mFragmentManager;
    private static BasicActivity mActivity;
    private static DrawerLayout mDrawerLayout;
    private static MenuVisibilityNotifier mMenuVisibilityNotifier;
    /**
     * Gates menuButtonClick: the drawer opens from the button only while this is true.
     * setMenuClickEnabled and setPagingEnabled both write it.
     */
    private static boolean mMenuEnabled = false;
    /**
     * Read by fragmentFactory for "setup", "profile", "imprint", "imprint-detail" and
     * "speakers-detail". deepLinkNavigation sets it to false when a link starts with the current
     * convention id. The five-argument fragmentFactory sets it to false when its isGlobal argument
     * is true. Both of those paths set it back to true afterwards.
     */
    private boolean mIsGlobal = true;
    /**
     * Receives the link and exception when an external link cannot be started in
     * changeFragment(String, ...). When it is null, a toast and a warning event are used instead.
     */
    private LinkNotifier linkNotifier;

    /**
     * True between onModalIsReady and onModalIsClosed.
     */
    private boolean modalIsActive = false;

    /**
     * The modal last shown by addFragment, cleared in onModalIsClosed. Breadcrumb code uses its
     * class name only when getCurrentFragment returns null.
     */
    private static MeaFragment currentModal;
    private FragmentManager.OnBackStackChangedListener onModalNestedBackStackChangedListener;
    /**
     * Listeners notified of modal ready and closed events. addModalListener keeps the list free of
     * duplicates.
     */
    private List<ModalListener> mModalListeners = new ArrayList<>();
    private List<ConventionListener.ConventionState> mConventionStateListeners = new ArrayList<>();

    /**
     * Transactions that could not be committed, queued by performFragmentTransaction(transaction,
     * true) or addToTransactionStack. executePendingTransactions commits them in insertion order
     * and then empties the list.
     */
    private List<FragmentTransaction> transactionsStack = new ArrayList<>();


    /**
     * Private so that getInstance is the only way to create the instance.
     */
    private ViewController(){}

    /**
     * Returns the only instance (shared instance) of ViewController in the app.
     *
     * @return ViewController
     */
    public static ViewController getInstance(){
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from each creating an
        // instance.
        if(sInstance == null){
            synchronized (ViewController.class){
                if(sInstance == null){
                    sInstance = new ViewController();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null until init has run.
     */
    public static FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    /**
     * Initializes the ViewController class.
     *
     * @param fragmentManager FragmentManager
     * @param activity BasicActivity
     */
    public void init(final FragmentManager fragmentManager, BasicActivity activity) {
        // Stores the shared references, then builds a fling detector and registers a drawer
        // listener. Every call adds a new listener to the drawer found in the given activity.
        mController = Controller.getInstance();
        mFragmentManager = fragmentManager;
        mActivity = activity;

        // Closes the open menu on a mostly horizontal fling in either direction. For example,
        // deltaX = -150, deltaY = 40 and velocityX = -300 passes all four tests (40 < 150, 150 >
        // 100, 300 > 120), so the drawer closes. A 90 px horizontal swipe fails the distance test
        // and leaves it open.
        GestureDetector.SimpleOnGestureListener onGesture = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                // Either MotionEvent can be null, for example when the detector never saw the down
                // event. In that case the fling is ignored and not consumed.
                if (event1 != null && event2 != null) {
                    float deltaY = event2.getY() - event1.getY();
                    float deltaX = event2.getX() - event1.getX();

                    if (Math.abs(deltaY) < Math.abs(deltaX) && Math.abs(deltaX) > 100 && Math.abs(velocityX) > 120 && ViewController.this.isMenuOpen()) {
                        closeMenu();
                    }

                    // Returns the base class result, which SimpleOnGestureListener gives as false,
                    // so the touch still reaches the drawer after the close is requested.
                    return super.onFling(event1, event2, velocityX, velocityY);
                } else {
                    return false;
                }
            }
        };

        // Built with the application context, so the detector does not hold on to the activity
        // through its context.
        final GestureDetector gestureDetector = new GestureDetector(mActivity.getApplicationContext(), onGesture);

        // Feeds touches on the drawer into the gesture detector. It is attached only while the
        // menu is reported open and removed on close, so closed-drawer touches bypass it.
        View.OnTouchListener swipeListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        };

        mDrawerLayout = mActivity.findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            // Holds the first non-zero slide offset seen and is never reset. Later slides count as
            // opening only when they exceed that value and lie strictly between 0.1 and 1. For
            // example, if the first value was 0.05, a later offset of 0.3 fires menuIsOpen; 0.08
            // does not. menuIsOpen can fire many times during one drag.
            float drawerPosition = 0;

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                if (drawerPosition == 0) {
                    drawerPosition = slideOffset;
                } else {
                    if (drawerPosition < slideOffset && slideOffset < 1 && slideOffset > 0.1) {
                        if (mMenuVisibilityNotifier != null) {
                            mMenuVisibilityNotifier.menuIsOpen();
                            mDrawerLayout.setOnTouchListener(swipeListener);
                        }
                    }
                }
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Reports the open state again once the drawer settles fully open, and attaches
                // the swipe-to-close listener.
                if (mMenuVisibilityNotifier != null) {
                    mMenuVisibilityNotifier.menuIsOpen();
                    mDrawerLayout.setOnTouchListener(swipeListener);
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Detaching the touch listener here pairs with the attach on open. Both happen
                // only when a visibility notifier is set.
                if (mMenuVisibilityNotifier != null) {
                    mMenuVisibilityNotifier.menuIsHidden();
                    mDrawerLayout.setOnTouchListener(null);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * indicates the class is initialized
     *
     * @return bool
     */
    public static boolean isInitialized() {
        // Only the fragment manager is checked; a true result does not guarantee that
        // mDrawerLayout was found.
        return mFragmentManager != null;
    }

    /**
     *  get current fragment
     *
     * @return MeaFragment
     */
    public static MeaFragment getCurrentFragment() {
        // Looks up whatever fragment fills the mainView container. It returns null when there is
        // none, when init has not run (an error is logged), or when that fragment is not a
        // MeaFragment (the cast failure is swallowed).
        MeaFragment currentFragment = null;

        try {
            if(mFragmentManager != null) {
                if(mFragmentManager.findFragmentById(R.id.mainView) != null) {
                    currentFragment = (MeaFragment)mFragmentManager.findFragmentById(R.id.mainView);
                }
            }
            else {
                Log.e(TAG,"mFragmentManager is Null");
            }
        } catch(ClassCastException cast) {
            // the current fragment is not a MeaFragment
        }

        return currentFragment;
    }

    /**
     * initializing the app
     */
    public void regularStart() {
        // Uses the Controller's current activity rather than mActivity, and silently does nothing
        // when that activity is missing or destroyed.
        if (Controller.getInstance().getCurrentActivity() == null) {
            return;
        }

        boolean isDead = Controller.getInstance().getCurrentActivity().isDestroyed();
        if (isDead) {
            return;
        }

        FragmentTransaction transaction;

        // No stored convention means the splash screen; otherwise the dashboard. Both are tagged
        // with DashboardFragment's simple name, so a lookup by that tag finds whichever one was
        // placed.
        if (GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
            transaction = mFragmentManager.beginTransaction().replace(R.id.mainView, SplashScreenFragment.newInstance(),
                    DashboardFragment.class.getSimpleName());
        } else {
            transaction = mFragmentManager.beginTransaction().replace(R.id.mainView, new DashboardFragment(),
                    DashboardFragment.class.getSimpleName());
        }

        // Uses the non-queuing overload, so the transaction is dropped if the activity's state is
        // already saved.
        performFragmentTransaction(transaction);
    }

    /**
     * Sets the visibility notifier to be notified about visibility of the menu.
     *
     * @param notifier MenuVisibilityNotifier
     */
    public void setMenuVisibilityNotifier(MenuVisibilityNotifier notifier){
        mMenuVisibilityNotifier = notifier;
    }

    /**
     * Returns a bool if the menu is open or not.
     *
     * @return boolean
     */
    public boolean isMenuOpen(){
        // Reports false before init instead of failing.
        if(mDrawerLayout != null){
            return mDrawerLayout.isDrawerOpen(Gravity.START);
        }
        return false;
    }

    /**
     * Shows the menu view.
     */
    public void showMenu(){
        if(mDrawerLayout != null){
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Hides the menu view.
     */
    public void closeMenu(){
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * When called menu click on view items are enables.
     *
     * @param enabled flag from menu (true if its not background)
     */
    public void setMenuClickEnabled(boolean enabled) {
        // Changes only the button gate; the drawer's lock mode is left as it was.
        mMenuEnabled = enabled;
    }

    /**
     * Called when the menu button is pressed.
     *
     * @param view the current focused view of the caller
     */
    public void menuButtonClick(View view) {
        // A null view or a disabled menu does not open the drawer. Instead it runs the sync check,
        // which may offer a logout. mDrawerLayout must have been set by init.
        if(view != null && mMenuEnabled){
            Utils.hideKeyboard(view, mController.getCurrentActivity());
            mDrawerLayout.openDrawer(Gravity.START);
        } else {
            checkForCorruptClient();
        }
    }

    /**
     * Set the ViewPager to paging enabled or disabled.
     *
     * @param enabled flag
     */
    public void setPagingEnabled(boolean enabled) {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer closed and blocks swipe-opening. Unlike
        // setSlideOutMenuEnabled, this also syncs mMenuEnabled, so the menu button follows the
        // same state.
        if(enabled){
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        mMenuEnabled = enabled;
    }

    /**
     * enables the swipe out effect on menu
     *
     * @param enabled flag
     */
    public void setSlideOutMenuEnabled(final boolean enabled) {
        // Same lock switch as setPagingEnabled, but mMenuEnabled is left unchanged, so the menu
        // button can still open a drawer that swiping cannot.
        if(enabled){
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * change from deeplink with session check
     *
     * @param deepLink string
     * @param externLink bool if is a web link
     * @param isNeedSession bool
     * @param animation bool
     */
    public void changeFragment(String deepLink, boolean externLink, boolean isNeedSession, boolean animation) {
        // Breadcrumb source name: the current fragment wins over the modal, and "unknown" is used
        // when there is neither. The breadcrumb is recorded even when the method returns early
        // below.
        String name = "unknown";
        if(currentModal != null) {
            name = currentModal.getClass().getSimpleName();
        }

        if(getCurrentFragment() != null) {
            name = getCurrentFragment().getClass().getSimpleName();
        }
        Sentry.addNavigationBreadcrumb("Navigation", name, deepLink);
        BasicActivity currentActivity = mController.getCurrentActivity();
        // Once the activity has saved its state, nothing is opened: neither an intent nor a
        // fragment transaction.
        if (currentActivity == null || currentActivity.isDestroyed() || currentActivity.isActivityStateIsSaved()) {
            return;
        }

        Utils.hideKeyboard(currentActivity.getCurrentFocus(), currentActivity);

        if(deepLink.split("://").length == 1) {
            deepLink = "http://" + deepLink;
        }
        String[] linkHostParts = deepLink.split("://");
        String linkHost = linkHostParts[0] + "://" + linkHostParts[1].split("/")[0];

        // With a session requested, a logged-in user on a whitelisted host gets the user's session
        // identifier. Every other case, including logged-in users on other hosts, gets the device
        // UUID from GlobalPreferences.
        if (isNeedSession) {
            String sessionId;
            if (UserManager.INSTANCE.isLoggedIn()
                    && DatabaseController.getDaoSession().getWhiteListEntryDao().queryBuilder().where(WhiteListEntryDao.Properties.Url.eq(linkHost)).buildCount().count() > 0) {
                sessionId = UserPreferences.INSTANCE.getSessionIdentifier();

            } else {
                sessionId = GlobalPreferences.getInstance().getUUID();
            }

            StringBuilder sessionLink = new StringBuilder();
            sessionLink.append(deepLink);
            // "?" in the link decides whether the parameter extends an existing query or starts
            // one. The identifier is appended as it is, without URL encoding.
            if (deepLink.contains("?")) {
                sessionLink.append("&session=");
            } else {
                sessionLink.append("?session=");
            }
            sessionLink.append(sessionId);
            deepLink = sessionLink.toString();
        }

        // The language parameter is added for whitelisted hosts whether or not a session was
        // requested. When both apply, the order is session first, then lang.
        if((DatabaseController.getDaoSession().getWhiteListEntryDao().queryBuilder().where(WhiteListEntryDao.Properties.Url.eq(linkHost)).buildCount().count() > 0)) {
            StringBuilder langLink = new StringBuilder();
            langLink.append(deepLink);
            if (deepLink.contains("?")) {
                langLink.append("&lang=");
            } else {
                langLink.append("?lang=");
            }
            langLink.append(GlobalPreferences.getInstance().getCurrentLanguage());
            deepLink = langLink.toString();
        }

        if (externLink || deepLink.endsWith(".pdf") || deepLink.startsWith("http://")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            try {
                // Any exception, such as no app handling the intent, is reported through
                // linkNotifier when one is set, or else shown as an error toast and recorded as a
                // warning event.
                currentActivity.startActivity(browserIntent);
            } catch (Exception ex) {
                if (linkNotifier != null) {
                    linkNotifier.invalidLink(deepLink, ex);
                } else {
                    Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get(LKey.ALERT_TITLE_ERROR), Toast.LENGTH_SHORT).show();
                    Sentry.captureEvent(new Sentry.SentryEventBuilder()
                            .setMessage("Invalid link: " + deepLink + " | origin unknown")
                            .setLevel(Sentry.SentryEventLevel.WARNING));
                }
                Log.ex(ex);
            }
            return;
        }

        if (!deepLink.endsWith(".pdf")) {
            // The web view fragment is flagged "fromDashboard" and pushed onto the back stack. It
            // goes straight to the four-argument changeFragment with goOut false, skipping the
            // drawer delay of the three-argument overload.
            Fragment documentFragment = new WebViewFragment(deepLink, true);
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromDashboard", true);
            documentFragment.setArguments(bundle);
            changeFragment(documentFragment, true, animation, false);
        }
    }

    /**
     * Drawer-aware variant: when the menu is open it is closed first, and the swap is posted 300
     * ms later so the close animation can run before the content changes. The no-argument Handler
     * binds to the calling thread's Looper, so the calling thread must have one.
     */
    public void changeFragment(final Fragment fragment, final boolean backStack, final boolean animation) {
        if (mActivity == null || mActivity.isDestroyed()) {
            return;
        }

        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeFragment(fragment, backStack, animation, false);
                }
            }, 300);
        } else {
            changeFragment(fragment, backStack, animation, false);
        }
    }

    /**
     *  Change Fragment
     *
     * @param fragment Fragment
     * @param backStack boolean
     * @param animation boolean
     * @param goOut boolean
     */
    public void changeFragment(Fragment fragment, boolean backStack, boolean animation, boolean goOut) {
        // Main swap routine: records a breadcrumb, closes the drawer, hides the keyboard, logs out
        // before a LoginFragment, shows a SettingsFragment as a dialog, and otherwise replaces
        // mainView with optional animation and back stack entry.
        String name = "unknown";
        if(currentModal != null) {
            name = currentModal.getClass().getSimpleName();
        }
        if(getCurrentFragment() != null) {
            name = getCurrentFragment().getClass().getSimpleName();
        }
        BasicActivity currentActivity = Controller.getInstance().getCurrentActivity();
        // Only a null fragment ends the call here, after an error event is sent. With an unusable
        // activity and a non-null fragment, execution continues; the transaction then reaches
        // performFragmentTransaction without queuing and is not committed there.
        if (currentActivity == null || currentActivity.isDestroyed() || currentActivity.isActivityStateIsSaved() || fragment == null) {
            Log.e(TAG,"currentActivity is null");
            if (fragment == null) {
                Sentry.addBreadcrumb("Navigation", "try to change fragment from " + name + " to target null");
                Sentry.captureEvent(new Sentry.SentryEventBuilder().setLevel(Sentry.SentryEventLevel.ERROR).setMessage("invalid changeFragment call"));
                return;
            }
        }

        Sentry.addNavigationBreadcrumb("Navigation", name, fragment.getClass().getSimpleName());

        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }

        if (currentActivity != null) {
            //hide keyboard
            Utils.hideKeyboard(currentActivity.getCurrentFocus(), currentActivity);
        }

        // Navigating to the login screen while logged in logs the user out before the screen is
        // shown.
        if (fragment instanceof LoginFragment) {
            if (UserManager.INSTANCE.isLoggedIn()) {
                UserManager.INSTANCE.logout();
            }
        }
        // SettingsFragment is treated as a DialogFragment shown over the current content, tagged
        // with its simple name. The backStack and animation flags do not apply to it. A dashboard
        // underneath gets onPause called directly.
        if (fragment instanceof SettingsFragment) {
            closeMenu();
            if (getCurrentFragment() instanceof DashboardFragment) {
                getCurrentFragment().onPause();
            }
            ((DialogFragment) fragment).show(mFragmentManager, "SettingsFragment");
        } else {
            // @formatter:off
            int animationIn = R.anim.slide_in_from_right;
            int animationOut = R.anim.slide_out_to_left;
            int animationReturnIn = R.anim.slide_in_from_left;
            int animationReturnOut = R.anim.slide_out_to_right;
            // Default direction: the new page slides in from the right and the old one out to the
            // left, with pop animations reversed. goOut swaps all four, giving the same values as
            // LEAVE_FRAGMENT_ANIMATION.
            int[] animations = new int[]{
                    animationIn,
                    animationOut,
                    animationReturnIn,
                    animationReturnOut
            };
            // @formatter:on

            if (goOut) {
                animations[0] = R.anim.slide_in_from_left;
                animations[1] = R.anim.slide_out_to_right;
                animations[2] = R.anim.slide_in_from_right;
                animations[3] = R.anim.slide_out_to_left;
            }

            // An open notification view of the XOR type is force-closed with the Both type before
            // the content is replaced.
            if (NotificationController.isShowing(NotificationConst.NotificationViewType.XOR)) {
                NotificationController.forceClose(NotificationConst.NotificationViewType.Both);
            }

            // Four branches cover the combinations of back stack and animation. Back stack entries
            // are named with the fragment's full class name. Each branch rechecks mActivity
            // because it is a different reference from the Controller's current activity checked
            // above.
            if (!backStack) {
                if (animation) {
                    if (mActivity == null || mActivity.isDestroyed()) {
                        return;
                    }
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction()
                            .setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
                            .replace(R.id.mainView, fragment);

                    performFragmentTransaction(fragmentTransaction);

                } else {
                    if (mActivity == null || mActivity.isDestroyed()) {
                        return;
                    }
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction()
                            .replace(R.id.mainView, fragment);

                    performFragmentTransaction(fragmentTransaction);
                }

            } else {
                if (animation) {
                    if (mActivity == null || mActivity.isDestroyed()) {
                        return;
                    }
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction()
                            .setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
                            .replace(R.id.mainView, fragment)
                            .addToBackStack(fragment.getClass().getName());

                    performFragmentTransaction(fragmentTransaction);

                } else {
                    if (mActivity == null || mActivity.isDestroyed()) {
                        return;
                    }
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction()
                            .replace(R.id.mainView, fragment)
                            .addToBackStack(fragment.getClass().getName());
                    performFragmentTransaction(fragmentTransaction);
                }
            }
        }

    }

    /**
     * commit the fragment transaction or keep it pending
     *
     * @param transaction FragmentTransaction
     * @param process     boolean
     */
    public void performFragmentTransaction(final FragmentTransaction transaction, boolean process) {
        // The Controller's current activity must be a MainActivity (or null); any other
        // BasicActivity makes this cast throw ClassCastException.
        MainActivity mainActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
        if (transaction == null
          || mainActivity == null
          || mainActivity.isDestroyed() || mainActivity.isActivityStateIsSaved() || mainActivity.isFinishing()) {
            // With process true, a transaction that cannot be committed now is kept for
            // executePendingTransactions. With process false it is simply not committed.
            if (process && transactionsStack != null) {
                transactionsStack.add(transaction);
            }
            return;
        }

        // commit() is always issued on the UI thread: directly when already there, or posted
        // through runOnUiThread from other threads. The commit itself is still carried out
        // asynchronously by the FragmentManager.
        if (Utils.isUiThread()) {
            transaction.commit();
        } else {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    transaction.commit();
                }
            });
        }
    }

    public void performFragmentTransaction(final FragmentTransaction transaction) {
        performFragmentTransaction(transaction, false);
    }

    /**
     * No-op before init; otherwise pops the top back stack entry asynchronously.
     */
    public void popBackStack() {
        if (mFragmentManager != null) {
            mFragmentManager.popBackStack();
        }
    }

    /**
     * add to current fragment a new another an modal
     *
     * @param fragment Fragment
     * @param addBackStack boolean
     * @param animation boolean
     * @param modal boolean
     */
    public void addFragment(final Fragment fragment, boolean addBackStack, final boolean animation, boolean modal) {
        // Shows the fragment as a modal dialog. The fragment must be both a MeaFragment and a
        // DialogFragment, or the casts below throw ClassCastException. The current activity must
        // be a MainActivity.
        MainActivity currentActivity = (MainActivity) mController.getCurrentActivity();

        if (currentActivity == null || currentActivity.isDestroyed()) {
            return;
        }

        String name = "unknown";
        if (currentModal != null) {
            name = currentModal.getClass().getSimpleName();
        }
        if (getCurrentFragment() != null) {
            name = getCurrentFragment().getClass().getSimpleName();
        }
        Sentry.addNavigationBreadcrumb("Navigation", name, fragment.getClass().getSimpleName());
        Sentry.addBreadcrumb("Navigation", fragment.getClass().getSimpleName() + " as modal");

        Utils.hideKeyboard(currentActivity.getCurrentFocus(), currentActivity);

        if (fragment instanceof LoginFragment) {
            if (UserManager.INSTANCE.isLoggedIn()) {
                UserManager.INSTANCE.logout();
            }
        }

        // The tag is the fragment's full class name, the same tag passed to show(). A second
        // request for a modal of the same class while one is registered is ignored.
        if (mFragmentManager.findFragmentByTag(fragment.getClass().getName()) == null) {
            setCurrentModal((MeaFragment) fragment);
            // SettingsFragment gets a listener that routes its ready and closed events back
            // through the singleton, so currentModal and modalIsActive are updated and
            // mModalListeners are told.
            if (fragment instanceof SettingsFragment) {
                ((SettingsFragment) fragment).setModalListener(new ModalListener() {

                    @Override
                    public void onModalIsReady() {
                        ViewController.getInstance().onModalIsReady();
                    }

                    @Override
                    public void onModalIsClosed() {
                        ViewController.getInstance().onModalIsClosed();
                    }
                });
            }
            Log.d(TAG,"add Modal " + fragment.getClass().getName());
            try {
                // show() is skipped once state is saved. When it runs, onModalIsReady fires right
                // after the call, before the dialog's transaction has been carried out.
                if (!Controller.getInstance().getCurrentActivity().isActivityStateIsSaved()) {
                    ((DialogFragment) fragment).show(mFragmentManager, fragment.getClass().getName());
                    onModalIsReady();
                }
            } catch (IllegalStateException e) {
                Log.ex(e);
            }
        }
    }

    public void clearBackStack() {
        Log.w(TAG, "##### clearBackStack #####");
        // popBackStack is asynchronous, so the entry count does not shrink during the loop.
        // Popping the first entry inclusively already removes every entry above it. mActivity must
        // be non-null here.
        if (!mActivity.isDestroyed() && !mActivity.isActivityStateIsSaved()) {
            for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); ++i) {
                FragmentManager.BackStackEntry backStackEntry = mFragmentManager.getBackStackEntryAt(i);
                Log.w(TAG, "id " + backStackEntry.getId() + " name " + backStackEntry.getName());
                mFragmentManager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }
        }
    }

    /**
     * Replaces mainView with no animation and no back stack entry, then closes the drawer after
     * the transaction has been handed off.
     */
    public void changeToCustomPageFragment(GenericCustomPageFragment fragment) {
        BasicActivity currentActivity = mController.getCurrentActivity();

        if (currentActivity == null || currentActivity.isDestroyed()) {
            return;
        }

        String name = "unknown";
        if (currentModal != null) {
            name = currentModal.getClass().getSimpleName();
        }
        if (getCurrentFragment() != null) {
            name = getCurrentFragment().getClass().getSimpleName();
        }
        Sentry.addNavigationBreadcrumb("Navigation", name, fragment.getClass().getSimpleName());

        Utils.hideKeyboard(currentActivity.getCurrentFocus(), currentActivity);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction()
          .replace(R.id.mainView, fragment);

        performFragmentTransaction(fragmentTransaction);
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * create fragment with pagetype
     *
     * @param pageType String
     * @param routeKey String
     * @param name String
     * @param data Object
     * @param isGlobal boolean
     * @return MeaFragment
     */
    public MeaFragment fragmentFactory(String pageType, String routeKey, String name, Object data, boolean isGlobal) {
        // A true isGlobal argument makes mIsGlobal false for this one call, and the field is
        // forced back to true afterwards whatever it was before. For example,
        // fragmentFactory("feature", "profile", name, null, true) returns a
        // ProfileOverviewFragment without clearing the current convention.
        if (isGlobal) {
            mIsGlobal = false;
        }
        MeaFragment fragment = fragmentFactory(pageType, routeKey, name, data);
        mIsGlobal = true;

        return fragment;
    }

    /**
     * Two-level switch: pageType picks a top-level case, and "feature" switches again on routeKey.
     * Unknown keys return null. Several branches change preferences, localization, menu or login
     * state, so calling the factory has side effects even if the fragment is never shown.
     */
    public MeaFragment fragmentFactory(String pageType, String routeKey, String name, Object data) {
        switch(pageType){
            case "feature":
                switch(routeKey){
                    // Leaving a convention: menu notifiers and the menu are reset, profile sync is
                    // flagged, the current convention's person list timestamp and version are set
                    // back to 1, the convention is cleared, colors are refreshed and the GPS
                    // service stops. The emptiness check reads the convention after it was set to
                    // the empty string here.
                    case "change-convention":
                    case "change_convention":
                        MainMenuFragment.clearMenuNotifiers();
                        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                            GlobalPreferences.getInstance().setNeedProfileDBSync(true);
                            MainMenuFragment.getInstance().resetMenu();
                            MainMenuFragment.reset();
                        }

                        L.resetLocalization();

                        if (GlobalPreferences.getInstance().getCurrentConventionLong() != null) {
                            new PersonQueries().insertOrUpdateTimestampOfPersonListSync(GlobalPreferences.getInstance().getCurrentConventionLong(), "1");
                            GlobalPreferences.getInstance().setVersionPersons(1L,GlobalPreferences.getInstance().getCurrentConventionString());
                        }

                        GlobalPreferences.getInstance().setCurrentConvention("");

                        MeaColor.getInstance().updateMainColors();

                        GeofencingController.INSTANCE.stopGPSService();
                        if (GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
                            return new ConventionOverviewFragment();
                        } else {
                            return new DashboardFragment();
                        }
                    case "notification-center":
                        return new NotificationCenterFragment();
                    case "points-of-interest":
                    case "poi":
                        PoiOverviewFragment poiOverview;
                        // data must be a String or null here; any other type makes the cast throw.
                        String route = (String) data;
                        if (Utils.hasContent(route)) {
                            poiOverview = new PoiOverviewFragment(route);
                        } else {
                            poiOverview = new PoiOverviewFragment();
                        }
                        poiOverview.setName(name);

                        return poiOverview;
                    case "points-of-interest-detail":
                        return new PoiFragment();
                    case "start":
                        return new DashboardFragment();
                    case "chat":
                        ChatOverviewFragment chatOverviewFragment = new ChatOverviewFragment();
                        chatOverviewFragment.setName(name);

                        return chatOverviewFragment;
                    case "news":
                        NewsFragment newsFragment = new NewsFragment();
                        newsFragment.setName(name);

                        return newsFragment;
                    case "news-detail":
                        return new NewsDetailsFragment();
                    case "setup":
                        // With mIsGlobal false this is the profile screen. Otherwise data is split
                        // on ";" into the "tokenSetup" array, so "a;b" becomes ["a", "b"]. data
                        // must be non-null in that branch.
                        if (mIsGlobal == false) {
                            return ProfileOverviewFragment.newInstance();
                        } else {
                            String splitData = data.toString();
                            String[] splittedData = splitData.split(";");
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("tokenSetup", splittedData);
                            SetupPasswordFragment setupPassword = new SetupPasswordFragment();
                            setupPassword.setArguments(bundle);
                            return setupPassword;
                        }
                    case "password":
                        // data is passed as a String under "setupResetPw".
                        Bundle bundle = new Bundle();
                        bundle.putString("setupResetPw", ((String) data));

                        SetupPasswordFragment setupPW = new SetupPasswordFragment();
                        setupPW.setArguments(bundle);
                        setupPW.setName(name);
                        return setupPW;
                    case "evaluation-detail":
                        SurveyFragment surveyFrag = new SurveyFragment();
                        surveyFrag.setName(name);
                        return surveyFrag;
                    case "notes":
                        MyNotesFragment notesFragment = new MyNotesFragment();
                        notesFragment.setName(name);
                        return notesFragment;
                    case "login":
                        // Full reset before login: menu, localization, user session, convention
                        // history, current convention, the stay-logged flag and colors are all
                        // cleared or reset.
                        MainMenuFragment.clearMenuNotifiers();
                        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                            MainMenuFragment.getInstance().resetMenu();
                            MainMenuFragment.reset();
                        }
                        L.resetLocalization();
                        UserManager.INSTANCE.logout();
                        GlobalPreferences.getInstance().clearConventionHistory();
                        GlobalPreferences.getInstance().setCurrentConvention("");
                        UserPreferences.INSTANCE.setStayLogged(false);
                        MeaColor.getInstance().updateMainColors();
                        return LoginFragment.newInstance();
                    case "sponsors":
                        SponsorsFragment sponsorsFragment = new SponsorsFragment();
                        sponsorsFragment.setName(name);
                        return sponsorsFragment;
                    case "sponsors-detail":
                        SponsorsFragment sponsorsDetailFragment = new SponsorsFragment();
                        sponsorsDetailFragment.setName(name);
                        return sponsorsDetailFragment;
                    case "gallery":
                        GalleryFragment galleryFragment;
                        // A non-null data value must be a String and is handed to the
                        // GalleryFragment constructor.
                        if (data != null) {
                            galleryFragment = new GalleryFragment((String) data);
                        } else {
                            galleryFragment = new GalleryFragment();
                        }
                        galleryFragment.setName(name);
                        return galleryFragment;
                    case "gallery-detail":
                        return new PictureFragment();
                    case "twitter":
                        TwitterFragment twitterFragment = new TwitterFragment();
                        twitterFragment.setName(name);
                        return twitterFragment;
                    case "weather":
                        WeatherOverviewFragment weatherFragment = new WeatherOverviewFragment();
                        weatherFragment.setName(name);
                        return weatherFragment;
                    case "profile-detail":
                    case "profile":
                        MeaFragment meaFragment = null;
                        // When mIsGlobal is true and a convention is selected, the convention
                        // context is cleared and a switch to the splash screen is started here as
                        // a side effect. The caller still receives a ProfileOverviewFragment in
                        // every case.
                        if (mIsGlobal) {
                            if (!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
                                GlobalPreferences.getInstance().setCurrentConvention("");
                                L.resetLocalization();
                                MeaColor.getInstance().updateMainColors();
                                if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                                    MainMenuFragment.getInstance().resetMenu();
                                }
                                MainMenuFragment.reset();
                                changeFragment(SplashScreenFragment.newInstance(), false, false);
                            }
                            meaFragment = ProfileOverviewFragment.newInstance();
                        } else {
                            meaFragment = ProfileOverviewFragment.newInstance();
                        }
                        return meaFragment;

                    case "webview":
                        return new WebViewFragment();
                    case "leaderboard":
                        return new GamificationOverviewFragment();
                    case "chat-detail":
                        return new ChatDetailFragment();
                    case "imprint":
                        // Clears convention context only when mIsGlobal is true, and passes the
                        // inverse of mIsGlobal to the imprint fragment.
                        if (mIsGlobal) {
                            L.resetLocalization();
                            GlobalPreferences.getInstance().setCurrentConvention("");
                            GlobalPreferences.getInstance().clearConventionHistory();
                        }
                        return ImprintFragment.newInstance(!mIsGlobal);
                    case "imprint-detail":
                    case "speakers-detail":
                        // isSidebar is true exactly when mIsGlobal was false, and that branch also
                        // sets mIsGlobal back to true. data must be non-null because toString is
                        // called on it.
                        boolean isSidebar = false;
                        if (mIsGlobal) {
                            L.resetLocalization();
                            GlobalPreferences.getInstance().setCurrentConvention("");
                            GlobalPreferences.getInstance().clearConventionHistory();
                        } else {
                            isSidebar = true;
                            mIsGlobal = true;
                        }
                        return ImprintFragment.newInstance(data.toString(), isSidebar);
                    case "forgot-password":
                        L.resetLocalization();
                        GlobalPreferences.getInstance().setCurrentConvention("");
                        return ForgotPasswordFragment.newInstance();
                    case "register":
                        L.resetLocalization();
                        GlobalPreferences.getInstance().setCurrentConvention("");
                        return RegistrationFragment.newInstance();
                    case "approval":
                        return new ApprovalFragment();
                    case "agenda":
                        ScheduleFragment scheduleFragment = new ScheduleFragment();
                        scheduleFragment.setName(name);

                        return scheduleFragment;
                    case "agenda-detail":
                        return new ScheduleFragment();
                    case "event-detail":
                        Block block = null;

                        // data is taken as a block id and looked up within the current convention.
                        // A failed query is logged and treated as not found. A found block yields
                        // a fragment built with the block's event id and the block id; otherwise
                        // an empty EventDetailsFragment is returned.
                        if(data != null) {
                            String eventId = String.valueOf(data);
                            if(eventId != null && !eventId.isEmpty()) {
                                try {
                                    block =
                                      DatabaseController.getDaoSession()
                                        .getBlockDao()
                                        .queryBuilder()
                                        .where(BlockDao.Properties.Id.eq(eventId),
                                          BlockDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()))
                                        .unique();
                                } catch (Exception e) {
                                    Log.b(TAG,"DEEPLINK Eventdetail - could not find block in db");
                                }

                                if(block != null) {
                                    return new EventDetailsFragment(block.getEvent_id(), block.getId());
                                }
                            }
                        }

                        return new EventDetailsFragment();

                    case "event-voting":
                        return new SurveyFragment();
                    case "editEvent":
                        return new CustomScheduleFragment(-1L, null);
                    case "createEvent":
                        return new CustomScheduleFragment(null);
                    case "good-groups":
                        GoodsGroupsFragment goodsGroupsFragment = new GoodsGroupsFragment();
                        goodsGroupsFragment.setName(name);

                        return goodsGroupsFragment;
                    case "products":
                        ProductsFragment productsFragment = new ProductsFragment();
                        productsFragment.setName(name);

                        return productsFragment;
                    case "quiz":
                        QuizOverviewFragment quizOverviewFragment = new QuizOverviewFragment();
                        quizOverviewFragment.setName(name);
                        return quizOverviewFragment;
                    case "scanner":
                    case "lead":
                    case "fav-scanner":
                        ScannerOverviewFragment scannerOverviewFragment = new ScannerOverviewFragment();
                        scannerOverviewFragment.setName(name);
                        return scannerOverviewFragment;
                    case "page":
                    case "page-detail":
                        return new GenericCustomPageFragment();
                    case "members":
                        PersonListFragment membersFragment = new PersonListFragment(-1L);
                        membersFragment.setName(name);
                        return membersFragment;
                    case "exhibitors-detail":
                        // data must be a numeric String; a parse or cast failure is logged and
                        // null is returned.
                        try {
                            return ExhibitorDetailFragment.newInstance(Long.valueOf((String) data));
                        } catch (Exception ex) {
                            Log.ex(ex);
                        }
                        return null;
                    case "documents-detail":
                        // data must be a numeric String; unlike exhibitors-detail, a parse failure
                        // here is not caught.
                        CachedPdfFragment documentDetail = CachedPdfFragment.newInstance(Long.valueOf((String) data),"");
                        documentDetail.setName(name);
                        return documentDetail;
                    case "exhibitors-filtered":
                        // data is a "-" separated list of category ids; for example "4-9" becomes
                        // ["4", "9"].
                        ExhibitorsFragment groupExhibitorsFragment = ExhibitorsFragment.newInstance(((String) data).split("-"), null, true, false);
                        groupExhibitorsFragment.setName(name);
                        return groupExhibitorsFragment;
                    case "exhibitors":
                        // Falls back to an unnamed, unfiltered fragment when data is not valid
                        // JSON. A missing "categories" key gives "" which splits into [""], and
                        // "filter" defaults to "1", meaning filtered.
                        ExhibitorsFragment filteredExhibitorsFragment = ExhibitorsFragment.newInstance(null, null, true, false);
                        try {
                            JSONObject exhibitorsJson = new JSONObject(String.valueOf(data));
                            filteredExhibitorsFragment = ExhibitorsFragment.newInstance(
                                exhibitorsJson.optString("categories", "").split("-"),
                                null,
                                exhibitorsJson.optString("filter", "1").equals("1"),
                                false
                            );
                            filteredExhibitorsFragment.setName(name);
                        } catch (JSONException e) {
                            Log.ex(e);
                        }
                        return filteredExhibitorsFragment;

                }
                return null;

            case "sponsors":
                SponsorsFragment sponsorsListFragment;
                // Top-level sponsor list: a non-null data value must be a String and is handed to
                // the constructor.
                if (data != null) {
                    sponsorsListFragment = new SponsorsFragment((String) data);
                } else {
                    sponsorsListFragment = new SponsorsFragment();
                }
                sponsorsListFragment.setName(name);
                return sponsorsListFragment;

            case "voting":
                long surveyID;
                try {
                    // A String id is parsed; any other data must be a boxed Long for the cast. A
                    // failure, including null data, gives survey id -1.
                    if (data instanceof String) {
                        surveyID = Long.valueOf((String) data);
                    } else {
                        surveyID = (long) data;
                    }
                } catch (Exception e) {
                    Log.ex(e);
                    surveyID = -1L;
                }

                return new SurveyFragment(surveyID);
            case "quiz":
                QuizOverviewFragment quizOverviewFragment;

                if(data != null){
                    quizOverviewFragment = new QuizOverviewFragment((String) data);
                }else{
                    quizOverviewFragment = new QuizOverviewFragment();
                }

                quizOverviewFragment.setName(name);
                return quizOverviewFragment;

            case "agenda":
                // Builds a ScheduleContext from JSON flags: filter (default "yes"), planner
                // ("no"), appointment ("yes"), booking ("no"), subsessions ("yes"), plus optional
                // days and categories arrays. For example {"planner":"yes","days":[3,5]} gives
                // featureActive true, dayIds [3, 5], categoryIds null and the other defaults.
                // Entries that are not numbers are skipped, and a parse failure keeps the default
                // context.
                ScheduleContext scheduleContext = new ScheduleContext();
                ScheduleFragment scheduleFragment = new ScheduleFragment();
                if (data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(data));

                        boolean calendar = GlobalPreferences.getInstance().isAgendaExportEnabled();
                        boolean filterActive;
                        if (jsonObject.optString("filter", "yes").equals("yes")) {
                            filterActive = true;
                        } else {
                            filterActive = false;
                        }

                        boolean featureActive;
                        // tab navigation planner
                        if (jsonObject.optString("planner", "no").equals("yes")) {
                            featureActive = true;
                        } else {
                            featureActive = false;
                        }

                        boolean possibleFuture = false;
                        if (jsonObject.optString("appointment", "yes").equals("yes")) {
                            possibleFuture = true;
                        }

                        boolean futureActive = false;
                        if (jsonObject.optString("booking", "no").equals("yes")) {
                            futureActive = true;
                        }

                        boolean isInherited = false;
                        if (jsonObject.optString("subsessions", "yes").equals("yes")) {
                            isInherited = true;
                        }

                        List<Long> dayIds = null;
                        JSONArray days = jsonObject.optJSONArray("days");
                        if (days != null) {
                            dayIds = new ArrayList<>();
                            for (int i = 0; i < days.length(); ++i) {
                                try {
                                    dayIds.add(days.getLong(i));
                                } catch (JSONException e) {
                                    Log.ex(e);
                                }
                            }
                        }

                        List<Long> categoryIds = null;
                        JSONArray categories = jsonObject.optJSONArray("categories");
                        if (categories != null) {
                            categoryIds = new ArrayList<>();
                            for (int i = 0; i < categories.length(); ++i) {
                                try {
                                    categoryIds.add(categories.getLong(i));
                                } catch (JSONException e) {
                                    Log.ex(e);
                                }
                            }
                        }

                        scheduleContext = new ScheduleContext(
                          possibleFuture,
                          calendar,
                          filterActive,
                          featureActive,
                          futureActive,
                          isInherited,
                          dayIds,
                          categoryIds,
                          null
                        );
                    } catch (Exception e) {
                        Log.ex(e);
                    }
                }

                scheduleFragment.setScheduleContext(scheduleContext);
                scheduleFragment.setName(name);
                return scheduleFragment;

            case "documents":
                // data is a String that EDocumentDisplay converts to a display mode.
                DocumentsFragment documentsFragment = DocumentsFragment.newInstance(EDocumentDisplay.Companion.convert((String) data));
                documentsFragment.setName(name);
                return documentsFragment;

            case "exhibitors":
                // filter flag and categories come as json object in data
                ExhibitorsFragment exhibitorsFragment = ExhibitorsFragment.newInstance(new String[0], null, true, false);

                // check if there is an data string
                String json = (String) data;
                if (Utils.hasContent(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(data));

                        String[] categories = new String[0];
                        if (jsonObject.has("categories") && !jsonObject.getString("categories").isEmpty()) {
                            categories = jsonObject.getString("categories").split("-");
                        }

                        exhibitorsFragment = ExhibitorsFragment.newInstance(
                            categories,
                            null,
                            jsonObject.optString("filter", "1").equals("1"),
                            false
                        );
                    } catch (JSONException e) {
                        Log.ex(e);
                    }
                }

                exhibitorsFragment.setName(name);
                return exhibitorsFragment;

            case "person_list":
                // The persons-detail route key bypasses group handling and passes data as a String
                // to the detail screen.
                if(routeKey.equals("persons-detail")){
                    PersonsDetailsFragment personsDetailsFragment = new PersonsDetailsFragment((String) data);
                    personsDetailsFragment.setName(name);
                    return personsDetailsFragment;
                }

                Long groupID = -1L;

                boolean filterFlag = true;
                boolean matchmaking = true;
                try {
                    // A String is parsed as JSON: id uses optLong (0 when absent), and filter and
                    // matchmaking are true only for "yes". A non-JSON String such as a fixed group
                    // name throws, which is logged and keeps the defaults: id -1, filter true,
                    // matchmaking true. Non-String data must be a boxed Long.
                    if (data instanceof String) {
                        // deeplinking string
                        JSONObject dataJson = new JSONObject(String.valueOf(data));
                        groupID = dataJson.optLong("id");
                        filterFlag = dataJson.optString("filter").equals("yes");
                        matchmaking = dataJson.optString("matchmaking").equals("yes");
                    } else {
                        groupID = (long) data;
                    }
                } catch (Exception e) {
                    Log.ex(e);
                }

                PersonListFragment personListFragment = new PersonListFragment(groupID, filterFlag, matchmaking);
                personListFragment.setName(name);

                return personListFragment;

            case "matchmaking-groups-list":
                // data is split on "-" into matchmaking group ids.
                String[] groupIDs = String.valueOf(data).split("-");

                return MatchMakingOverviewFragment.newInstance(groupIDs);
            case "matchmaking-list":
                String groupKey = String.valueOf(data);
                // Here data is a key that MatchmakingQueries resolves to the group ids.
                String[] speedDatingGroupsIds = MatchmakingQueries.INSTANCE.getGroupIdsForMatchmakingList(groupKey);
                MatchMakingOverviewFragment matchMakingOverviewFragment = MatchMakingOverviewFragment.newInstance(speedDatingGroupsIds);
                matchMakingOverviewFragment.setName(name);

                return matchMakingOverviewFragment;

            case "convention-list":
                ConventionOverviewFragment conventionOverviewFragment = new ConventionOverviewFragment((String) data);
                conventionOverviewFragment.setName(name);

                return conventionOverviewFragment;

            case "gallery":
                GalleryFragment galleryFrag;

                if(data != null){
                    galleryFrag = new GalleryFragment((String) data);
                }else{
                    galleryFrag = new GalleryFragment();
                }
                galleryFrag.setName(name);
                return galleryFrag;

            case "wall_of_idea":
                long woiId;
                try {
                    if (data instanceof String) {
                        // Parsed as an int before widening, so an id outside int range fails and
                        // becomes -1, as does any other failure.
                        woiId = Long.valueOf(Integer.valueOf((String) data));
                    } else {
                        woiId = (long) data;
                    }
                } catch (Exception e) {
                    Log.ex(e);
                    woiId = -1L;
                }

                Bundle extras = new Bundle();
                extras.putLong("woi_id", woiId);
                // The fragment reads its id from "woi_id"; "woi_nav" is always passed as 0.
                extras.putInt("woi_nav", 0);

                WOIFragment woiFragment = new WOIFragment();
                woiFragment.setArguments(extras);

                return woiFragment;

            case "points-of-interest":
            case "poi":
                PoiOverviewFragment poi;
                if(data != null){
                    poi = new PoiOverviewFragment((String)data);
                }else{
                    poi = new PoiOverviewFragment();
                }
                poi.setName(name);
                return poi;
            case "page":
                String pageData = "";
                try {
                    // null data yields the String "null" through String.valueOf(Object).
                    // Non-String data fails the cast, is logged, and leaves "".
                    pageData = String.valueOf((String)data);
                } catch(Exception e) {
                    Log.ex(e);
                }

                return new GenericCustomPageFragment(pageData);
            case "settings":
                return new SettingsFragment();
            default:
                return null;
        }
    }

    /**
     * Shows a "no content" alert whose OK button does nothing. mActivity must be a MainActivity
     * for the cast.
     */
    public void noContent() {
        if (mActivity == null || mActivity.isDestroyed()) {
            return;
        }

        Utils.alert(L.get(LKey.ALERT_TITLE_ADVICE),
                L.get(LKey.ALERT_MSG_NO_CONTENT),
                L.get(LKey.GENERAL_BTN_OK), (dialog, which) -> {
                }, (MainActivity) mActivity);
    }

    /**
     * process the activity new intent
     *
     * @param deepLink String
     */
    public void deepLinkNavigation(String deepLink) {
        // Breadcrumb text is collected here and sent at each decision point below.
        SentryHelper.BreadCrumbBuilder breadCrumbBuilder = new SentryHelper.BreadCrumbBuilder();
        breadCrumbBuilder.add("deepLinkNavigation " + deepLink);
        // A background thread without a Looper gets one, so that Handler and Toast creation
        // further down can work from that thread.
        if (!Utils.isUiThread() && Looper.myLooper() == null) {
            Looper.prepare();
        }

        if (deepLink == null || deepLink.isEmpty() || mActivity == null || mActivity.isDestroyed() || mActivity.isActivityStateIsSaved()) {
            return;
        }

        // A link in the app's custom schema keeps only the text between the first "//" and the
        // next one, so a schema link whose path is 12/news continues as "12/news".
        if (deepLink.startsWith(mActivity.getResources().getString(R.string.custom_schema))) {
            deepLink = deepLink.split("//")[1];
        } else if (deepLink.startsWith("https://") || deepLink.startsWith("http://")) {
            // Plain web links open externally without a session parameter.
            changeFragment(deepLink, true, false, true);
            return;
        } else if (deepLink.contains("://")) {
            // Any other scheme is handed to the system; when no activity can handle it, a notice
            // is shown instead.
            try {
                Intent activityIntend =new Intent(android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse(deepLink));
                mActivity.startActivity(activityIntend);
            } catch (ActivityNotFoundException e){
                Utils.showNoActivityFound();
            }
            return;
        }

        String[] deepLinkPart = deepLink.split("/");
        Integer conventionParam = null;

        try {
            // A numeric first segment is read as a convention id. Values outside int range fail
            // the parse and are treated as ordinary states.
            conventionParam = Integer.parseInt(deepLinkPart[0]);
        } catch (NumberFormatException ex) {
            // no convention param, doing nothing
        }

        if (null != conventionParam) {
            // differentiate between current convention and other convention
            if (!GlobalPreferences.getInstance().getCurrentConventionString().equals(deepLinkPart[0])) {
                // other convention
                breadCrumbBuilder.add("different convention context");

                // deeplink has to be <conventionID>/xxxx/start and the user needs access to the convention
                if (deepLink.endsWith("start") && ConventionQueries.getInstance().hasConventionAccess(Long.parseLong(deepLinkPart[0])) == true) {
                    // Switching conventions from a link needs a link ending in "start" and access
                    // to the target convention. Any other link into a different convention shows
                    // the no-content alert.
                    GlobalPreferences.getInstance().setCurrentConvention(deepLinkPart[0]);
                    L.resetLocalization();

                    if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                        MainMenuFragment.getInstance().resetMenu();
                        MainMenuFragment.reset();
                    }

                    breadCrumbBuilder.add("switch convention " + conventionParam);
                    Sentry.addBreadcrumb("Deeplink", breadCrumbBuilder.build());

                    EnterConventionHelper.INSTANCE.enterConvention(Long.parseLong(deepLinkPart[0]));
                } else {
                    breadCrumbBuilder.add("no access");
                    Sentry.addBreadcrumb("Deeplink", breadCrumbBuilder.build());

                    noContent();
                }

                return;
            } else {
                // same Convention
                // remove the first param of the deeplink
                String[] prepareDeeplink = new String[deepLinkPart.length - 1];
                for (int i = 1; i < deepLinkPart.length; i++) {
                    prepareDeeplink[i - 1] = deepLinkPart[i];
                }

                deepLink = TextUtils.join("/", prepareDeeplink);

                // sidebar is true
                mIsGlobal = false;
                breadCrumbBuilder.add("exclude convention id");
                breadCrumbBuilder.add("prepared deeplink " + deepLink);
                Sentry.addBreadcrumb("Deeplink", breadCrumbBuilder.build());

                deepLinkNavigation(deepLink);
                return;
            }
        } else {
            String name = "unknown";
            if(currentModal != null){
                name = currentModal.getClass().getSimpleName();
            }

            if(getCurrentFragment() != null){
                name = getCurrentFragment().getClass().getSimpleName();
            }

            Sentry.addNavigationBreadcrumb("Deeplink", name, deepLink);

            MeaFragment fragment = null;
            // The first path segment selects the route. isLocation and isVoting later let those
            // routes bypass the validity check and the final transaction.
            String state       = deepLinkPart[0];
            Boolean isLocation = state.equals("location");
            Boolean isVoting   = state.equals("voting");

            // "profile" and "chat" (matched with contains, so "chat-detail" too) require a
            // logged-in user, while "password" and "register" require a logged-out user. A
            // mismatch shows the no-content alert.
            if(
                (!UserManager.INSTANCE.isLoggedIn() && state.contains("profile")) ||
                (state.contains("chat") && !UserManager.INSTANCE.isLoggedIn()) ||
                (state.equals("password") && UserManager.INSTANCE.isLoggedIn()) ||
                (state.equals("register") && UserManager.INSTANCE.isLoggedIn())) {
                mIsGlobal = true;
                breadCrumbBuilder.add("user dependent feature requested, but no valid user context");
                noContent();

                return;
            }

            String menuItemName = "";
            // For persons/<id> or persons/<id>+<flag> inside a convention, the title comes from
            // the person_list menu entry with that group id; "persons/42+1" looks up id 42.
            // Otherwise the title is looked up by state key, and it stays "" without a convention.
            if(state.equals("persons") && deepLinkPart.length >= 2 && Utils.isDigit(deepLinkPart[1].split("\\+")[0]) && ! GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
                String intPart = deepLinkPart[1];
                long groupId;
                if(intPart.contains("+")){
                    groupId = Long.valueOf(intPart.split("\\+")[0]) ;
                } else {
                    groupId = Long.parseLong( deepLinkPart[1]);
                }
                menuItemName = MenuQueries.getInstance().getMenuItemNameByKeyAndId("person_list", groupId);
            } else if(! GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
                menuItemName = MenuQueries.getInstance().getMenuItemNameByKey(state);
            }

            switch (state) {
                case "location":
                    // A location link shows no page; it queues a SYSTEM notification with the
                    // location's popup text in bold and its link target. The location must exist
                    // for the given id.
                    Locations locationToLoad = DatabaseController.getDaoSession().getLocationsDao().load(Long.valueOf(deepLinkPart[1]));
                    Notifications notificationLocation = new Notifications();
                    notificationLocation.setType(NotificationConst.eNotificationType.SYSTEM.name());
                    notificationLocation.setUnix_ts(System.currentTimeMillis() * 1000);
                    notificationLocation.setMessage("<b>" + locationToLoad.getPopup() + "</b>");
                    notificationLocation.setLink(locationToLoad.getLink_target());
                    notificationLocation.setConvention_id(GlobalPreferences.getInstance().getCurrentConventionLong());

                    PushController.addToPending(notificationLocation, false, true, true);
                    fragment = null;
                    break;
                case "matchmaking-groups-list":
                    fragment = fragmentFactory("matchmaking-groups-list", state, menuItemName, deepLinkPart[1]);
                    break;

                case "matchmaking":
                    fragment = fragmentFactory("matchmaking-list", state, menuItemName, deepLinkPart[1]);
                    break;

                case "points-of-interest-detail":
                    fragment = fragmentFactory("feature", state, menuItemName, null);
                    break;

                case "sso":
                    // The splash screen is shown either way. With a token segment, the token is
                    // stored as refresh token and a SAML session recovery is tried. Success
                    // fetches the global profile, then stores the login flags and token and
                    // restarts through the splash screen; failure shows a server error toast. The
                    // callbacks return null as their result value.
                    fragment = SplashScreenFragment.newInstance();
                    // deeplink came with sso token
                    if (deepLinkPart.length == 2) {
                        final String ssoToken = deepLinkPart[1];
                        UserPreferences.INSTANCE.setRefreshToken(ssoToken);

                        // check if session exists for saml flow
                        SessionRecoveryImpl.INSTANCE.trySamlSessionRecovery(() -> {
                            ProfileController.INSTANCE.fetchGlobalProfile(() -> {
                                Toast.makeText(mActivity, "Logged In", Toast.LENGTH_LONG).show();
                                UserPreferences.INSTANCE.setStayLogged(true);
                                UserPreferences.INSTANCE.setRefreshToken(ssoToken);
                                changeFragment(SplashScreenFragment.newInstance(true), false, false);

                                return null;
                            }, null);
                            return null;
                        } , () -> {
                            Toast.makeText(mActivity, L.get(LKey.ALERT_MSG_SERVER_ERROR_2), Toast.LENGTH_SHORT).show();
                            return null;
                        });
                    }
                    break;
                case "settings":
                    fragment = fragmentFactory("settings", state, menuItemName, null);
                    break;
                case "chat":
                    fragment = new ChatOverviewFragment();
                    break;

                case "password":
                    // The reset value from the second segment goes to SetupPasswordFragment under
                    // "setupResetPw".
                    fragment = fragmentFactory("feature", state, menuItemName, deepLinkPart[1]);
                    break;

                case "setup":
                    // Three segments force mIsGlobal true and join the two tokens with ";", so
                    // "setup/t1/t2" gives ["t1", "t2"]. A shorter link keeps the current
                    // mIsGlobal; after a same-convention prefix that is false, which yields the
                    // profile screen.
                    if (deepLinkPart.length == 3) {
                        mIsGlobal = true;
                        fragment = fragmentFactory("feature", state, menuItemName, deepLinkPart[1] + ";" + deepLinkPart[2]);
                    } else {
                        fragment = fragmentFactory("feature", state, menuItemName, deepLinkPart[1]);
                    }

                    break;

                case "voting":
                    // The survey opens asynchronously through the callback. Execution then falls
                    // into the geofencing case: with an active route it may replace fragment or
                    // press back, but isVoting blocks the acceptance branch and the final replace,
                    // so the callback is the navigation path.
                    final long surveyId = Long.valueOf(deepLinkPart[1]);

                    SurveyHelper.checkSurveyAvailable(surveyId, -1L, new SurveyHelper.AvailableCb() {
                        @Override
                        public void onSurveyAvailable() {
                            ViewController.getInstance().changeFragment(new SurveyFragment(surveyId),true, true);
                        }

                        @Override
                        public void onSurveyUnavailable(String msg) {
                            Toast.makeText(Controller.getInstance().getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onRetryAbort() {

                        }
                    });
                    // falls through to the route check

                case "geofencing":
                    // With an active route, an already shown navigation screen is left by pressing
                    // back; otherwise the route's task list opens. Without one, a route id in the
                    // link that GeofencingQuries reports as available opens its acceptance screen.
                    if(GlobalPreferences.getInstance().getCurrentRoute().getRouteId() != null) {
                        if(getCurrentFragment() instanceof GeofencingNavigationFragment){
                            mActivity.onBackPressed();
                            return;
                        }

                        fragment = GeofencingTasksFragment.newInstance(GlobalPreferences.getInstance().getCurrentRoute().getRouteId());
                    } else if (!isVoting && deepLinkPart.length > 1 && GeofencingQuries.INSTANCE.isRouteIdAvailable(Long.parseLong(deepLinkPart[1]))) {
                        fragment = AcceptanceFragment.newInstance(Long.parseLong(deepLinkPart[1]));
                    }
                    break;

                case "event":
                    // Four segments with "wall" in third place open a wall of ideas; other
                    // four-segment links map to "event-voting". "event/<id>" maps to
                    // "event-detail" with the id, so the block lookup in fragmentFactory runs.
                    // Other lengths give an empty event detail.
                    if(deepLinkPart.length == 4 ) {
                        if (deepLinkPart[2].equals("wall")) {
                            fragment = fragmentFactory("wall_of_idea", "", menuItemName, deepLinkPart[3]);
                        } else {
                            fragment = fragmentFactory("feature", state + VOTING_KEY, menuItemName, null);
                        }
                    } else {
                        if(deepLinkPart.length == 2){
                            fragment = fragmentFactory("feature", state + DETAIL_KEY, menuItemName, deepLinkPart[1]);
                        }else{
                            fragment = fragmentFactory("feature", state + DETAIL_KEY, menuItemName, null);
                        }

                    }
                    break;

                case "custom-event":
                    // Both the custom event and its day must exist; otherwise the error page is
                    // shown and processing stops.
                    CustomEvent cEvent = CustomEventQueries.getInstance().getCustomEvent(Long.parseLong(deepLinkPart[1]));
                    Day day = null;

                    if(cEvent != null){
                        day = DayQueries.getInstance().getDay(cEvent.getDayId());
                    }

                    if(cEvent != null && day != null){
                        fragment = new CustomScheduleFragment(Long.parseLong(deepLinkPart[1]),day);
                    }else{
                        goToErrorFragment();
                        return;
                    }
                    break;
                case "persons":
                    // Three segments open a person detail with the third segment. The "id+flag"
                    // form sets matchmaking when the flag is "1", so "7+1" gives group 7 with
                    // filter and matchmaking on. A numeric id is passed as a Long; other names go
                    // through person_list as Strings, where they end with group id -1.
                    if(deepLinkPart.length == 3) {
                        String persState = state + DETAIL_KEY;
                        fragment = fragmentFactory("person_list", persState, menuItemName, deepLinkPart[2]);
                    } else if(deepLinkPart[1].contains("+")){
                        String[] key = deepLinkPart[1].split("\\+");
                        long groupId = Long.valueOf(key[0]);
                        boolean matchMaking = key[1].equals("1");

                        fragment = new PersonListFragment(groupId, true, matchMaking);
                        fragment.setName(menuItemName);
                    } else {
                        try {
                            long groupIdCast = Long.valueOf(deepLinkPart[1]);
                            fragment = fragmentFactory("person_list", state, menuItemName, groupIdCast);
                        } catch (NumberFormatException ex) {
                            // for fixed group names in grouplist e.g. 'accompanying_persons'
                            fragment = fragmentFactory("person_list", state, menuItemName, deepLinkPart[1]);
                        }

                    }
                    break;
                case "person-list":
                    // Only the four-segment form is handled: a "-" separated id list, then filter
                    // and matchmaking flags as "1". For example "person-list/3-8/1/0" gives groups
                    // [3, 8], filter on, matchmaking off. Other lengths leave fragment null, which
                    // falls back to the dashboard below.
                    if(deepLinkPart.length == 4) {
                        boolean filterActive = deepLinkPart[2].equals("1");
                        boolean matchmaking = deepLinkPart[3].equals("1");

                        String[] groupsArray = deepLinkPart[1].split("-");
                        List<Long> groups = new ArrayList<>();
                        for(String id : groupsArray){
                            groups.add(Long.valueOf(id));
                        }
                        fragment = new PersonListFragment(groups, filterActive, matchmaking);
                    }
                    break;
                case "person-detail":
                    if (deepLinkPart.length == 2) {
                        fragment = new PersonsDetailsFragment(deepLinkPart[1]);
                    }
                    break;
                case "agenda":
                    // "agenda/<digits>" is an event link: an empty event detail is created and
                    // reads the id later in initDeepLinkParams. Any other agenda link builds its
                    // ScheduleContext from the whole deep link string.
                    if(deepLinkPart.length == 2 && Utils.isDigit(deepLinkPart[1])) {
                        // it is a event deeplink
                        fragment = fragmentFactory("feature", "event-detail", menuItemName, null);
                    } else {
                        ScheduleContext scheduleContext = new ScheduleContext(deepLink);
                        fragment = new ScheduleFragment();
                        fragment.setName(menuItemName);
                        ((ScheduleFragment) fragment).setScheduleContext(scheduleContext);
                    }

                    break;

                case "news-overview":
                    fragment = new NewsFragment();
                    break;

                case "poi":

                    String keyPart = "points-of-interest";
                    // is a poi item
                    if (deepLinkPart.length > 1) {
                        long poiId = Long.parseLong(deepLinkPart[1]);

                        if (DatabaseController.getDaoSession().getPoiDao().loadDeep(poiId) != null) {
                            deepLink = keyPart + "/all/"+ PoiQueries.getInstance().getLayerIdForPoi(poiId) + "/" + poiId;
                        }

                        fragment = fragmentFactory("feature", keyPart, menuItemName, null);
                        break;
                    } else {
                        long id = -1L;
                        List<PoiLayer> layers = PoiQueries.getInstance().getPoiLayerList(null);

                        if(layers != null && layers.size() > 0) {
                            id = layers.get(0).getId();
                        }

                        if (id != -1L) {
                            deepLink = keyPart + "/all/"+ id;
                        }

                        fragment = fragmentFactory("feature", keyPart, menuItemName, null);
                        break;
                    }

                case "points-of-interest":
                    fragment = fragmentFactory("feature", state, menuItemName, null);
                    break;

                case "good-groups":
                    // A second segment turns the goods group link into a filtered exhibitor list
                    // using that segment's "-" separated categories.
                    if(deepLinkPart.length == 1){
                        fragment = fragmentFactory("feature", state, menuItemName, null);
                        break;
                    } else {
                        fragment = fragmentFactory("feature", "exhibitors-filtered", menuItemName, deepLinkPart[1]);
                        break;
                    }

                case "gallery":
                case "gallery-detail":
                    fragment = fragmentFactory("feature", state, menuItemName, null);
                    break;

                case "convention-list":
                    fragment = fragmentFactory("convention-list", state, menuItemName, deepLinkPart[1]);
                    break;

                case "exhibitors-list":
                    JSONObject jsonExhibitors = new JSONObject();

                    // "all" is replaced by an empty category string in the split array only;
                    // deepLink itself is unchanged. For example "exhibitors-list/all/0" gives no
                    // categories and filter "0", which means unfiltered.
                    if(deepLinkPart[1].equals("all")) {
                        deepLinkPart[1] = "";
                    }

                    try {
                        jsonExhibitors.put("categories", deepLinkPart[1]);
                        jsonExhibitors.put("filter", deepLinkPart[2]);
                    } catch (JSONException e) {
                        Log.ex(e);
                    }

                    fragment = fragmentFactory("exhibitors", state, menuItemName, jsonExhibitors.toString());
                    break;

                case "exhibitors":
                    // A second segment selects exhibitors-detail with that id; otherwise the
                    // exhibitor list opens.
                    fragment = fragmentFactory("feature", (deepLinkPart.length > 1) ? state + DETAIL_KEY : state, menuItemName, (deepLinkPart.length > 1) ? deepLinkPart[1] : null);
                    break;

                case "documents":
                    if(deepLinkPart.length > 1){
                        fragment = fragmentFactory("feature", state + DETAIL_KEY, menuItemName, deepLinkPart[1]);
                    }else{
                        fragment = fragmentFactory("feature", state, menuItemName, null);
                    }
                    break;

                case "document-list":
                    // The second segment is the display key that DocumentsFragment's convert turns
                    // into a display mode.
                    fragment = fragmentFactory("documents", state, menuItemName, deepLinkPart[1]);
                    break;

                case "imprint":
                    if(deepLinkPart.length <= 1){
                        fragment = fragmentFactory("feature", state, menuItemName, null);
                    }else{
                        fragment = fragmentFactory("feature", state, menuItemName, deepLinkPart[1]);
                    }
                    break;

                case "chat-detail":
                    // Segments are receiver id and display name. The name is split on spaces into
                    // first word and second word, so "A B C" gives first name "A" and last name
                    // "B". Missing segments are logged and leave fragment null, which falls back
                    // later.
                    try {
                            String receiverId = deepLinkPart[1];
                            String receiverName = deepLinkPart[2];
                            String firstName = deepLinkPart[2].split(" ")[0];
                            String lastName = deepLinkPart[2].contains(" ") ? deepLinkPart[2].split(" ")[1] : "";

                            fragment = new ChatDetailFragment();
                            Bundle args = new Bundle();
                            args.putBoolean("fromOverview", false);
                            fragment.setName(receiverName);
                            ((ChatDetailFragment)fragment).setReceiverID(receiverId);
                            ((ChatDetailFragment)fragment).setReceiverFirstName(firstName);
                            ((ChatDetailFragment)fragment).setReceiverLastName(lastName);
                            ((ChatDetailFragment)fragment).setReceiverName(receiverName);
                            fragment.setArguments(args);

                    } catch(Exception ex) {
                        Log.ex(ex);
                    }
                    break;

                case "quiz":
                    if(deepLinkPart.length > 1){
                        fragment = fragmentFactory("feature", state, menuItemName, null);
                    }else{
                        fragment = fragmentFactory("feature", state, menuItemName, null);
                    }
                    break;

                case "page":
                    // The menu title falls back to the second segment when the lookup returns
                    // null. The top-level "page" case ignores routeKey, so both route keys yield
                    // GenericCustomPageFragment with the second segment.
                    if (menuItemName == null) {
                        menuItemName = deepLinkPart[1];
                    }

                    fragment = fragmentFactory("page", (deepLinkPart.length == 2) ? state : state + DETAIL_KEY, menuItemName, deepLinkPart[1]);
                    break;

                case "webview":
                    String webLink;
                    try {
                        // Expected layout: second segment "extern" for the external browser, third
                        // "auth" to add a session, fifth the URL-encoded target, decoded as UTF-8.
                        // The web link path does its own navigation, so this returns before the
                        // common tail.
                        webLink = URLDecoder.decode(deepLinkPart[4], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.ex(e);
                        webLink = null;
                    }
                    changeFragment(webLink, deepLinkPart[1].equals("extern"), deepLinkPart[2].equals("auth"), true);
                    return;

                case "wall-of-idea":
                    fragment = fragmentFactory("wall_of_idea", "", menuItemName, deepLinkPart[1]);
                    break;

                default:
                    // Unlisted states go to the "feature" factory, with "-detail" appended when
                    // the link has more than one segment.
                    fragment = fragmentFactory("feature", (deepLinkPart.length > 1) ? state + DETAIL_KEY : state, menuItemName, null);
                    break;
            }

            // @formatter:off
            // if the deeplink can not be processed via initDeepLinkParams(), fall back to a default page
            boolean valid = (fragment != null && fragment.initDeepLinkParams(deepLink))
                    || isLocation
                    || isVoting;
            // valid is true only when a fragment exists and its initDeepLinkParams accepts the
            // link; location and voting count as valid because they navigate on their own.
            breadCrumbBuilder.add("valid fragment creation and deeplink initialization " + valid);
            if (!valid) {
                // Links containing "pw-expired" are dropped without a fallback. Otherwise a null
                // or non-dashboard fragment falls back to the gallery (for picture or gallery
                // links) or the dashboard. A failed dashboard becomes the convention overview for
                // logged-in users when not in single-event mode, and the splash screen otherwise.
                if (deepLink.contains("pw-expired")) {
                    return;
                } else {
                    // not instance of Dashboard or GalleryFragment
                    boolean singleConvention = GlobalPreferences.getInstance().isSingleEvent();
                    boolean loggedIn = UserManager.INSTANCE.isLoggedIn();
                    if (!(fragment instanceof DashboardFragment)) {
                        if (fragment instanceof PictureFragment || fragment instanceof GalleryFragment) {
                            fragment = new GalleryFragment();
                        } else {
                            fragment = new DashboardFragment();
                        }

                    } else if (!singleConvention && loggedIn) {
                        fragment = new ConventionOverviewFragment();
                    } else {
                        fragment = SplashScreenFragment.newInstance();
                    }
                }
            }

            // ticket overview

            if (fragment instanceof TicketFragment || deepLink.contains("profile/ticket")) {
                // Ticket links need a stored ticket that is not null, not the text "null" and not
                // blank; otherwise a toast is shown and navigation stops. With a ticket, the
                // profile overview is shown in place of the fragment. The profile must be
                // non-null.
                if (UserPreferences.INSTANCE.getProfile().getPersonTicket() == null ||
                        UserPreferences.INSTANCE.getProfile().getPersonTicket().equals("null") ||
                        UserPreferences.INSTANCE.getProfile().getPersonTicket().trim().isEmpty()) {

                    Toast.makeText(mActivity, L.get(LKey.ALERT_MSG_NO_CONTENT), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (!(fragment instanceof ProfileOverviewFragment)) {
                        fragment = ProfileOverviewFragment.newInstance();
                    }
                }
            }

            // Set back before the fragment is shown so later factory calls start from the default.
            mIsGlobal = true;

            // Gallery and picture screens use changeFragment with back stack and animation, and
            // settings opens as a modal. Location and voting have already acted. Everything else
            // is flagged FROM_DEEPLINK, retitled from the menu entry matching the (possibly
            // rewritten) link when a convention is set, and pushed without animation.
            if (fragment instanceof GalleryFragment) {
                changeFragment(fragment, true, true, false);
            } else if (fragment instanceof PictureFragment) {
                changeFragment(fragment, true, true, false);
            } else  if (fragment instanceof TicketFragment || fragment instanceof SettingsFragment) {
                addFragment(fragment, true, true, true);
            } else {
                if (isLocation || isVoting) {
                    // already handled within the switch above
                } else {
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    }

                    breadCrumbBuilder.add("execute deeplink transaction");
                    Sentry.addBreadcrumb("Deeplink", breadCrumbBuilder.build());

                    Bundle deepLinkBundle = fragment.getArguments();
                    if (deepLinkBundle == null) {
                        deepLinkBundle = new Bundle();
                    }
                    deepLinkBundle.putBoolean("FROM_DEEPLINK", true);
                    fragment.setArguments(deepLinkBundle);

                    if (GlobalPreferences.getInstance().getCurrentConventionLong() != null) {
                        fragment.setName(MenuQueries.getInstance().getMenuItemNameByDeeplink(deepLink));
                    }

                    // call fragment

                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction()
                            .replace(R.id.mainView, fragment)
                            .addToBackStack(fragment.getClass().getName());
                    performFragmentTransaction(fragmentTransaction);
                }
            }
            // @formatter:on
        }
    }

    public void addToTransactionStack(FragmentTransaction transaction) {
        // Queues a transaction for executePendingTransactions without trying to commit it.
        if (transactionsStack != null) {
            transactionsStack.add(transaction);
        }
    }

    public void removeFromTransactionStack(FragmentTransaction transaction) {
        // Removal matches by equals, which for transactions is object identity.
        if (transactionsStack != null && transactionsStack.contains(transaction)) {
            transactionsStack.remove(transaction);
        }
    }

    /**
     * execute old to new transactions
     */
    public void executePendingTransactions() {
        // @formatter:off
        for (FragmentTransaction transaction : transactionsStack) {
            // No activity state check is made here. The caller must invoke this only when commits
            // are allowed, or commit() throws IllegalStateException once state is saved.
            transaction.commit();
        }
        transactionsStack.clear();
        // @formatter:on
    }

    /**
     * if a link fails to open, this is called
     *
     * @param linkNotifier
     */
    public void setLinkNotifier(LinkNotifier linkNotifier) {
        this.linkNotifier = linkNotifier;
    }

    /**
     * Add a modal Listener
     *
     * @param listener ModalListener
     */
    public void addModalListener(ModalListener listener) {
        // Null and already registered listeners are ignored, so each listener is called at most
        // once per event.
        if (listener != null && !mModalListeners.contains(listener)) {
            mModalListeners.add(listener);
        }
    }

    /**
     * Remove a modal Listener
     *
     * @param listener ModalListener
     */
    public void removeModalListener(ModalListener listener) {
        if (listener != null && mModalListeners.contains(listener)) {
            mModalListeners.remove(listener);
        }
    }

    @Override
    public void onModalIsReady() {
        // Listeners are called in registration order. A listener that adds or removes listeners
        // during the callback makes this iteration throw ConcurrentModificationException.
        modalIsActive = true;
        for ( ModalListener listener : mModalListeners) {
            listener.onModalIsReady();
        }
    }

    @Override
    public void onModalIsClosed() {
        // currentModal is cleared before listeners run, so they already see no modal.
        setCurrentModal(null);
        modalIsActive = false;
        for ( ModalListener listener : mModalListeners) {
            listener.onModalIsClosed();
        }
    }

    /**
     * start loading screen until hideLoadingScreen() is called
     */
    public static void showLoadingScreen() {
        // Shows the loading indicator with default LoadingOptions; it stays until
        // hideLoadingScreen sends the false flag.
        NetworkListenerImpl.INSTANCE.onLoading(new LoadingOptions(), true);
    }

    /**
     * stop loading screen
     */
    public static void hideLoadingScreen() {
        NetworkListenerImpl.INSTANCE.onLoading(new LoadingOptions(), false);
    }

    /**
     * Checks whether a fragment of the given class is visible
     */
    public static boolean isFragmentActive(Class cl) {
        try {
            // Looks up by the full class name, the tag that addFragment passes to show().
            // Fragments placed by replace without a tag, or tagged with a simple name, are not
            // found. Any exception, including a null manager, yields false.
            String tag = cl.getName();
            MeaFragment activeFragment = (MeaFragment) mFragmentManager.findFragmentByTag(tag);
            Log.d(TAG, "activeFragment " + activeFragment);

            return (activeFragment != null && activeFragment.isVisible());
        } catch (Exception e) {
            Log.ex(e);
            return false;
        }
    }

    /**
     * Get the instance of an active fragment
     *
     * @param cl Class
     * @return MeaFragment
     */
    public static MeaFragment getActiveFragmentInstance(Class cl) {
        try {
            // Repeats the tag lookup after isFragmentActive, and returns the fragment only if it
            // is still visible; null otherwise.
            if (isFragmentActive(cl)) {
                String tag = cl.getName();
                MeaFragment activeFragment = (MeaFragment) mFragmentManager.findFragmentByTag(tag);

                if (activeFragment != null) {
                    return activeFragment.isVisible() ? activeFragment : null;
                }
            }
        } catch (Exception e) {
            Log.ex(e);
        }

        return null;
    }

    /**
     * show the error page
     */
    public void goToErrorFragment() {
        // Goes through the drawer-aware overload, with no back stack entry and no animation.
        changeFragment(new ErrorFragment(), false, false);
    }

    /**
     * offers a logout if the data of the current convention is not synced
     */
    private void checkForCorruptClient() {
        // Runs only when the current convention is not marked as synced. Approving the dialog
        // calls LoginController's internalLogout; declining does nothing.
        if (!GlobalPreferences.getInstance().isConventionSync(GlobalPreferences.getInstance().getCurrentConventionLong()))    {
            MeaDialogHelper mdh = new MeaDialogHelper();
            mdh.setTitle(L.get(LKey.ALERT_MSG_CORRUPT_DATA));
            mdh.setPositiveButton(L.get(LKey.GENERAL_BTN_APPROVAL));
            mdh.setNegativeButton(L.get(LKey.GENERAL_BTN_DECLINE));

            MeaDialogHelper.DialogCallback callback = new MeaDialogHelper.DialogCallback() {
                @Override
                public void onPositiveButtonClicked() {
                    LoginController.INSTANCE.internalLogout();
                }

                @Override
                public void onNegativeButtonClicked() {}
            };

            MeaDialogHelper.createDialog(callback).show();
        }
    }

    /**
     * Static accessors for the modal reference that addFragment sets and onModalIsClosed clears.
     */
    public static MeaFragment getCurrentModal() {
        return currentModal;
    }

    public static void setCurrentModal(MeaFragment currentModal) {
        ViewController.currentModal = currentModal;
    }
}
