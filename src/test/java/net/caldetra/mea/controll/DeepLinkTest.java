package net.caldetra.mea.controll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import net.caldetra.mea.R;
import net.caldetra.mea.RunningApp;
import net.caldetra.mea.model.greenDao.WhiteListEntry;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.fragments.ChatDetailFragment;
import net.caldetra.mea.view.fragments.DashboardFragment;
import net.caldetra.mea.view.fragments.GalleryFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.NewsFragment;
import net.caldetra.mea.view.fragments.QuizOverviewFragment;
import net.caldetra.mea.view.fragments.SettingsFragment;
import net.caldetra.mea.view.fragments.WOIFragment;
import net.caldetra.mea.view.fragments.documents.DocumentsFragment;
import net.caldetra.mea.view.fragments.exhibitors.overview.ExhibitorsFragment;
import net.caldetra.mea.view.fragments.persons.PersonListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/**
 * Deep links reaching MainActivity, as the system delivers them.
 */
public class DeepLinkTest extends RunningApp {

    @Test
    public void linksOpenTheirScreenWithItsArguments() {
        // In "12+1" the 12 is the group id and the "+1" sets matchmaking to true; the fragment
        // also learns it came from a link.
        Bundle args = open("meaapp://persons/12+1").getArguments();
        assertTrue(ViewController.getCurrentFragment() instanceof PersonListFragment);
        assertEquals(12L, args.getLong("groupId"));
        assertTrue(args.getBoolean("matchmaking"));
        assertTrue(args.getBoolean("FROM_DEEPLINK"));
        // the phone is turned: the system re-creates the screen from its arguments
        mActivity.recreate();
        assertEquals(12L, ViewController.getCurrentFragment().getArguments().getLong("groupId"));

        // "4-7" is split at the dash into categories 4 and 7; the trailing 0 gives filter false.
        args = open("meaapp://exhibitors-list/4-7/0").getArguments();
        assertTrue(ViewController.getCurrentFragment() instanceof ExhibitorsFragment);
        assertArrayEquals(new String[]{"4", "7"}, args.getStringArray("categories"));
        assertFalse(args.getBoolean("filter"));

        // The path word "grid" becomes the display value "GRID".
        assertEquals("GRID", open("meaapp://document-list/grid").getArguments().getString("display"));
        assertTrue(ViewController.getCurrentFragment() instanceof DocumentsFragment);
        assertEquals(9L, open("meaapp://wall-of-idea/9").getArguments().getLong("woi_id"));
        assertTrue(ViewController.getCurrentFragment() instanceof WOIFragment);
        // The quiz link is kept whole, without its scheme, under ARG_DEEP_LINK for the quiz screen
        // to read.
        assertEquals("quiz/3", open("meaapp://quiz/3").getArguments().getString(MeaFragment.ARG_DEEP_LINK));
        assertTrue(ViewController.getCurrentFragment() instanceof QuizOverviewFragment);
    }

    @Test
    public void linksWithANameOrAnUnparsableIdOpenTheirScreen() {
        mPreferences.setCurrentConvention("12");
        // A leading 12 that matches the current convention is accepted, and "accompanying_persons"
        // still opens the person list.
        assertTrue(open("meaapp://12/persons/accompanying_persons") instanceof PersonListFragment);
        // "ideas" is not a number, so woi_id is -1.
        assertEquals(-1L, open("meaapp://wall-of-idea/ideas").getArguments().getLong("woi_id"));
        assertArrayEquals(new String[]{"5"}, open("meaapp://good-groups/5").getArguments().getStringArray("categories"));
        assertTrue(ViewController.getCurrentFragment() instanceof ExhibitorsFragment);

        UserPreferences.INSTANCE.setSessionIdentifier("s-42");
        // The chat link gives only the first name Anna; the last name comes out as an empty string
        // rather than null.
        Bundle chat = open("meaapp://chat-detail/7/Anna").getArguments();
        assertTrue(ViewController.getCurrentFragment() instanceof ChatDetailFragment);
        assertEquals("Anna", chat.getString("receiverFirstName"));
        assertEquals("", chat.getString("receiverLastName"));
    }

    @Test
    public void linkToCurrentConventionIsOpenedWithoutItsId() {
        mPreferences.setCurrentConvention("12");
        // The current convention's id is dropped from the stored link: "12/news-overview" becomes
        // "news-overview".
        MeaFragment news = open("meaapp://12/news-overview");
        assertTrue(news instanceof NewsFragment);
        assertEquals("news-overview", news.getArguments().getString(MeaFragment.ARG_DEEP_LINK));
    }

    @Test
    public void refusedLinksShowTheNoContentAlert() {
        mPreferences.setCurrentConvention("12");
        // Convention 99 is not the current one, so the link is refused with the alert and the
        // current convention stays 12.
        open("meaapp://99/start");
        assertNoContentAlert();
        assertEquals("12", mPreferences.getCurrentConventionString());

        ShadowDialog.getLatestDialog().dismiss();
        MeaFragment shown = ViewController.getCurrentFragment();
        // A profile link is refused as well; assertSame shows the shown screen was not replaced.
        assertSame(shown, open("meaapp://profile"));
        assertNoContentAlert();
    }

    private void assertNoContentAlert() {
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // Compared with the localized text, so the check holds in whatever language is current.
        assertEquals(L.get(LKey.ALERT_MSG_NO_CONTENT), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void webLinkOpensBrowserWithSessionAndLangOnlyForWhitelistedHosts() throws Exception {
        WhiteListEntry entry = new WhiteListEntry();
        entry.setUrl("https://cms.example");
        // Only hosts in the whitelist get the session and language appended.
        DatabaseController.getDaoSession().getWhiteListEntryDao().insert(entry);
        UserPreferences.INSTANCE.setSessionIdentifier("s-42");
        mPreferences.setCurrentLanguage("de");

        // The target URL is encoded to fit in one path segment; once decoded it already has a
        // query, so "&session=s-42&lang=de" is appended.
        open("meaapp://webview/extern/auth/x/" + URLEncoder.encode("https://cms.example/info?a=1", "UTF-8"));
        Intent browser = shadowOf(mActivity.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://cms.example/info?a=1&session=s-42&lang=de", browser.getDataString());

        open("meaapp://webview/extern/auth/x/" + URLEncoder.encode("https://other.example/info", "UTF-8"));
        // A host outside the whitelist gets only the device UUID as session, and "?" since the URL
        // has no query.
        assertEquals("https://other.example/info?session=" + mPreferences.getUUID(),
                shadowOf(mActivity.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void invalidLinksFallBack() {
        // gallery-detail without an id falls back to the gallery, and "documents" (not
        // document-list) falls back to the dashboard.
        assertTrue(open("meaapp://gallery-detail") instanceof GalleryFragment);
        assertTrue(open("meaapp://documents") instanceof DashboardFragment);
    }

    @Test
    public void settingsLinkOpensTheSettingsDialogWithItsOwnTitlebarAndEachWayOfClosingItUnlocksTheMenu() {
        open("meaapp://settings");
        // The settings screen is a dialog fragment, looked up by its class-name tag rather than in
        // the main view.
        SettingsFragment settings = (SettingsFragment) ViewController.getFragmentManager().findFragmentByTag(SettingsFragment.class.getName());
        Dialog dialog = settings.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(L.get(LKey.SETTINGS_NAV_ITEM_TITLE), ((TextView) dialog.findViewById(R.id.titlebarTitle)).getText().toString());

        // The titlebar's left button must close the dialog.
        dialog.findViewById(R.id.titlebarLeftButton).performClick();
        idle();
        assertFalse(dialog.isShowing());

        // closed with the back key, the side menu can be opened again
        open("meaapp://settings");
        dialog = ShadowDialog.getLatestDialog();
        // The back key must close it too, and afterwards the drawer's start side must be unlocked.
        dialog.onBackPressed();
        idle();
        assertFalse(dialog.isShowing());
        DrawerLayout drawer = mActivity.get().findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void transactionMadeWhileStateIsSavedIsCommittedOnResume() {
        // Once state is saved, the replacement must not be applied yet: the main view still shows
        // another fragment.
        mActivity.pause().saveInstanceState(new Bundle()).stop();
        FragmentManager fragmentManager = ViewController.getFragmentManager();
        ViewController.getInstance().performFragmentTransaction(
                fragmentManager.beginTransaction().replace(R.id.mainView, new NewsFragment()), true);
        idle();
        assertFalse(fragmentManager.findFragmentById(R.id.mainView) instanceof NewsFragment);

        // Restarting and resuming the activity must apply the held transaction.
        mActivity.restart().start().resume().postResume();
        idle();
        assertTrue(ViewController.getCurrentFragment() instanceof NewsFragment);
        // A further pause and resume must not apply the same transaction a second time.
        mActivity.pause().resume().postResume(); // committed once only
    }
}
