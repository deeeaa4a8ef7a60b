/*
 * Robolectric tests of what every screen shares, each run against a fresh AndroidHost that is
 * created before and closed after every test. Most tests start the list from the launcher intent
 * and wait through the host until the feed's two episodes are listed. They reach the web page by
 * selecting section 1, which the helpers sectionIntent and openWeb wrap. Analytics checks take the
 * tracker's list size before acting and read only the entries added after it, so entries left by
 * earlier steps don't matter. Widget, cache and ranking tests build those classes directly on a
 * bare Activity and read their fields.
 */
package com.mivorio.dev86290.app235165;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.actionbarsherlock.app.ActionBar;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** What every screen shares (sections, menus, About, web page, ads, analytics); widgets, caches, ranking. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * Gives access to the application, to waiting (until, idle) and to the served feed; tests
     * don't share it.
     */
    private AndroidHost host;

    @Before
    public void startHost() throws Exception {
        host = new AndroidHost();
    }

    @After
    public void stopHost() {
        host.close();
    }

    // ---- sections, menus and About ----

    @Test
    public void sectionListStartsTheChosenScreen() throws Exception {
        // The list starts in list navigation with section 0 selected and two sections on offer.
        ActivityController<Podcast3552> controller = launch();
        Podcast3552 list = controller.get();
        ActionBar bar = list.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(0, bar.getSelectedNavigationIndex());
        assertEquals(2, bar.getNavigationItemCount());

        // Selecting section 1 must start the web page; started() drains the duplicate report
        // Robolectric makes for this selection.
        bar.setSelectedNavigationItem(1);
        Intent section = started(list);
        assertEquals(Facebook23899.class.getName(), section.getComponent().getClassName());
        // The list is paused as it would be when the web page covers it, so it can be restarted
        // afterwards.
        controller.pause();
        Facebook23899 web = Robolectric.buildActivity(Facebook23899.class, section).setup().get();
        // The web page's own bar shows its section, index 1, as selected.
        assertEquals(1, web.getSupportActionBar().getSelectedNavigationIndex());
        // On the way back the list resets its selection to 0, and that reset must not start
        // another activity, which is what the null checks.
        controller.stop().restart().resume();
        assertEquals(0, bar.getSelectedNavigationIndex());
        assertNull(started(list));

        // Choosing section 0 on the web page leads back to the list.
        web.getSupportActionBar().setSelectedNavigationItem(0);
        Intent back = started(web);
        assertEquals(Podcast3552.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void episodeScreenGoesUpToTheList() throws Exception {
        Podcast3552 list = launch().get();
        // Tapping row 0 starts the episode screen, which is then built from the very intent the
        // list sent.
        shadowOf(list.getListView()).performItemClick(0);
        Podcast3552_Episode episode = Robolectric.buildActivity(Podcast3552_Episode.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        host.idle();
        ActionBar bar = episode.getSupportActionBar();
        // The bar shows the up affordance and the title "Podcast".
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("Podcast", bar.getTitle().toString());

        // Home must start the list with CLEAR_TOP and finish the episode, so the existing list
        // comes to the front instead of a second one being stacked.
        assertTrue(shadowOf(episode).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(episode).getNextStartedActivity();
        assertEquals(Podcast3552.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(episode.isFinishing());
    }

    @Test
    public void aboutShowsNameVersionDeveloperAndAnalyticsNotice() throws Exception {
        Facebook23899 web = openWeb();
        // The count taken here is the index that the About event will get, so get(events) reads
        // exactly that event.
        int events = EasyTracker.getTracker().events.size();
        assertTrue(shadowOf(web).clickMenuItem(R.id.about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About Podcast", shadowOf(about).getTitle().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        TextView developer = about.findViewById(R.id.app_developer);
        assertEquals(View.VISIBLE, developer.getVisibility());
        // The developer line must carry a link span; its first span holds the developer URL.
        URLSpan[] links = ((Spanned) developer.getText()).getSpans(0, developer.length(), URLSpan.class);
        assertEquals("http://www.appmaker.example", links[0].getURL());
        assertEquals(View.VISIBLE, about.findViewById(R.id.analytics_notice).getVisibility());
        // The first field of the event logged when About opens names the dialog.
        assertEquals("About Dialog", EasyTracker.getTracker().events.get(events)[0]);
    }

    @Test
    public void analyticsPreferenceTurnsTheAboutNoticeOffAndOn() throws Exception {
        Podcast3552 list = launch().get();
        shadowOf(list).clickMenuItem(R.id.preferences);
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The analytics checkbox is the last row of the preference list; one click turns
        // enable_analytics from its default true to false.
        int box = preferences.getListView().getCount() - 1;
        shadowOf(preferences.getListView()).performItemClick(box);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(list).getBoolean("enable_analytics", true));

        shadowOf(list).clickMenuItem(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        // With analytics off, the About dialog hides its notice.
        assertEquals(View.GONE, about.findViewById(R.id.analytics_notice).getVisibility());
        about.dismiss();
        // A second click on the same row turns analytics back on before About is opened again.
        shadowOf(preferences.getListView()).performItemClick(box);
        shadowOf(list).clickMenuItem(R.id.about);
        // Android prepares a managed dialog each time it is shown; Robolectric only the first time.
        list.onPrepareDialog(0, about);
        assertEquals(View.VISIBLE, about.findViewById(R.id.analytics_notice).getVisibility());
    }

    // ---- the web page ----

    @Test
    public void webPageLoadsShowsProgressHandsOnDownloadsRefreshesAndGoesBack() throws Exception {
        Facebook23899 web = openWeb();
        WebView view = (WebView) web.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(view);
        // The page first loads the address kept in the Facebook23899_webview_content string.
        assertEquals(web.getString(R.string.Facebook23899_webview_content), shadow.getLastLoadedUrl());

        // The client's page-start callback shows a spinner and page-finish hides it; spinning()
        // searches the whole decor view.
        shadow.getWebViewClient().onPageStarted(view, "http://www.example.com/a.html", null);
        assertTrue(spinning(web.getWindow().getDecorView()));
        shadow.getWebViewClient().onPageFinished(view, "http://www.example.com/a.html");
        assertFalse(spinning(web.getWindow().getDecorView()));

        // A download is handed on as an ACTION_VIEW intent carrying the same URL and MIME type.
        shadow.getDownloadListener().onDownloadStart("http://www.example.com/f.pdf", "agent", "", "application/pdf", 10);
        Intent viewer = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://www.example.com/f.pdf", viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());

        // The refresh menu item reloads the WebView exactly once.
        shadowOf(web).clickMenuItem(R.id.refresh);
        assertEquals(1, shadow.getReloadInvocations());

        // With two history entries, the first Back is taken by the page's history and the activity
        // stays; after that there is nothing to go back to and Back finishes it.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("http://www.example.com/a.html");
        pressBack(web);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        pressBack(web);
        assertTrue(web.isFinishing());
    }

    // ---- ads ----

    @Test
    public void failedAdIsHiddenReportedHandedToTheFallbackAndReleasedOnPause() throws Exception {
        // The section intent is made first because it launches the list, and the event count is
        // taken only after that, so index events lands on the web page's own ad event.
        Intent section = sectionIntent();
        int events = EasyTracker.getTracker().events.size();
        ActivityController<Facebook23899> controller = Robolectric.buildActivity(Facebook23899.class, section).setup();
        LinearLayout content = (LinearLayout) controller.get().findViewById(R.id.contentLayout);
        // The ad view is added as the last child of the content layout.
        View ad = content.getChildAt(content.getChildCount() - 1);
        assertTrue(ad instanceof AdView);
        // A failed load hides the ad and reports "Failed (Nothing Received)" as the event's second
        // field.
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals("Failed (Nothing Received)", EasyTracker.getTracker().events.get(events)[1]);

        // Pausing takes the ad view out of the layout.
        controller.pause();
        assertNull(content.findViewById(R.id.ad_view));
        // AdFallbackManager keeps a static index; its value here is the baseline for the step
        // counted below.
        int asked = fallbackIndex();
        AdHelper.resumeAds(controller.get()); // as onResume does, with a collection before the answer
        assertEquals(View.VISIBLE, content.findViewById(R.id.ad_view).getVisibility());
        // The forced collection and the idle let the failed answer arrive; it hides the re-added
        // ad again and moves the fallback index on by exactly one.
        System.gc();
        host.idle();
        assertEquals(View.GONE, content.findViewById(R.id.ad_view).getVisibility());
        assertEquals(asked + 1, fallbackIndex());
    }

    @Test
    public void slidingBannerInflatesIntoItsStubAndSlidesOut() throws Exception {
        Facebook23899 web = openWeb();
        LinearLayout content = (LinearLayout) web.findViewById(R.id.contentLayout);
        // inflateInto looks for a stub with the id leadbolt_stub, so the test puts one at the end
        // of the content layout.
        ViewStub stub = new ViewStub(web);
        stub.setId(R.id.leadbolt_stub);
        content.addView(stub);
        assertTrue(new LeadBoltProvider().inflateInto(web));
        // The inflated banner takes the stub's place as the last child, showing
        // leadbolt_banner_text with a minimum height of 50.
        View inflated = content.getChildAt(content.getChildCount() - 1);
        assertEquals(web.getString(R.string.leadbolt_banner_text), ((TextView) inflated).getText().toString());
        assertEquals(50, inflated.getMinimumHeight());

        // slideIn appends its bar as the new last child.
        assertTrue(new LeadBoltProvider().slideIn(web, content, SlideDirection.DOWN));
        View bar = content.getChildAt(content.getChildCount() - 1);
        // The bar is still shown after 19 s and gone after 21 s, so it hides somewhere in between.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
    }

    // ---- analytics ----

    @Test
    public void sessionsAndViewsReachTheTracker() throws Exception {
        Intent section = sectionIntent();
        // Both baselines are taken after the list has run, so the deltas below belong to the web
        // page alone.
        int started = EasyTracker.getInstance().startedActivities;
        int views = EasyTracker.getTracker().views.size();
        ActivityController<Facebook23899> controller = Robolectric.buildActivity(Facebook23899.class, section).setup();
        // Setting up the activity starts one tracker session.
        assertEquals(started + 1, EasyTracker.getInstance().startedActivities);
        // The views sent since the baseline must include both "Website" and the activity's class
        // name.
        List<String> sent = EasyTracker.getTracker().views.subList(views, EasyTracker.getTracker().views.size());
        assertTrue(sent.toString(), sent.contains("Website"));
        assertTrue(sent.toString(), sent.contains(Facebook23899.class.getName()));
        // Stopping the activity ends its session and brings the count back to the baseline.
        controller.pause().stop();
        assertEquals(started, EasyTracker.getInstance().startedActivities);
    }

    // ---- widgets ----

    @Test
    public void touchImageZoomsWithTwoFingersAndPansWithinBounds() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TouchImageView image = new TouchImageView(activity, null);
        image.setImageResource(R.drawable.ic_launcher_icon);
        // The 400×300 bitmap replaces the icon; in a 400×400 view it fits the width and is centred
        // vertically, so Y is (400 − 300) / 2 = 50.
        image.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        int exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        image.measure(exactly, exactly);
        assertEquals(50f, translation(image)[1], 0.01f);

        long t = SystemClock.uptimeMillis();
        // Two fingers start 220 px apart (90 and 310) and spread to 600 px (−100 and 500), about
        // 2.7 times, yet the scale ends at 2, so zoom stops there.
        touch(image, t, MotionEvent.ACTION_DOWN, 90);
        touch(image, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90, 310);
        touch(image, t + 10, MotionEvent.ACTION_MOVE, 50, 350);
        touch(image, t + 20, MotionEvent.ACTION_MOVE, -100, 500);
        touch(image, t + 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -100, 500);
        touch(image, t + 40, MotionEvent.ACTION_UP, -100);
        assertEquals(2f, image.currentScale, 0.01f);
        // At scale 2 the image is 800×600, which leaves room to pan X from −400 to 0 and Y from
        // −200 to 0; −200 and −100 lie inside both ranges.
        assertEquals(-200f, translation(image)[0], 0.5f);
        assertEquals(-100f, translation(image)[1], 0.5f);

        // A one-finger drag of +900 px is clamped at the left edge, X = 0, and a drag to −1000 is
        // clamped at the right edge, X = 400 − 800 = −400.
        touch(image, t + 50, MotionEvent.ACTION_DOWN, 100);
        touch(image, t + 60, MotionEvent.ACTION_MOVE, 1000);
        assertEquals(0f, translation(image)[0], 0.01f);
        touch(image, t + 70, MotionEvent.ACTION_MOVE, -1000);
        assertEquals(-400f, translation(image)[0], 0.01f);
    }

    @Test
    public void slidingPanelUsesItsStyledDurationAndKeepsItsState() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // slideDuration comes from the attribute set, so the animation must last 450 ms.
        SlidingPanel panel = new SlidingPanel(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.slideDuration, "450").build());
        panel.setId(7);
        panel.addView(new TextView(activity), new LinearLayout.LayoutParams(200, 120));
        RelativeLayout root = new RelativeLayout(activity);
        root.addView(panel);
        activity.setContentView(root);
        // Opening with animation makes the panel visible at once; the looper is then idled 1 s so
        // the animation ends.
        panel.setOpen(true, true);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(450, panel.getAnimation().getDuration());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The state saved under id 7 is round-tripped through a Parcel, as the system would do, to
        // prove SavedState survives it.
        SparseArray<android.os.Parcelable> saved = new SparseArray<>();
        panel.saveHierarchyState(saved);
        Parcel parcel = Parcel.obtain();
        saved.get(7).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        saved.put(7, (android.os.Parcelable) SlidingPanel$SavedState.CREATOR.createFromParcel(parcel));
        SlidingPanel restored = new SlidingPanel(activity, null);
        restored.setId(7);
        // The new panel starts GONE, so VISIBLE after the restore can only come from the saved
        // open state.
        restored.setVisibility(View.GONE);
        restored.restoreHierarchyState(saved);
        assertEquals(View.VISIBLE, restored.getVisibility());

        // Closing with animation keeps the panel visible until the animation ends, and only then
        // sets it GONE.
        panel.setOpen(false, true);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
    }

    // ---- caches and ranking ----

    @Test
    public void iconLoaderLoadsAnIconOnceThenServesItFromTheCache() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LruIconCache cache = new LruIconCache(activity);
        IconLoader loader = new IconLoader(cache, activity);
        List<Object> delivered = new ArrayList<>();
        // Both requests are queued before the worker thread starts, so it finds them both pending.
        request(loader, 1, delivered);
        request(loader, 9, delivered);
        // join waits until the worker thread has ended; deliveries are posted to the main looper,
        // which idle then runs.
        loader.workerThread.start();
        loader.workerThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Only icon 1 yields a result and a cache entry; index 9 delivers nothing and isn't
        // cached.
        assertEquals(1, delivered.size());
        assertTrue(cache.hasIcon(1));
        assertFalse(cache.hasIcon(9));

        // The second request for icon 1 is run on the test thread through worker.run and delivers
        // a BitmapDrawable.
        request(loader, 1, delivered);
        loader.worker.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, delivered.size());
        assertTrue(delivered.get(1) instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void bitmapCacheShrinksOversizedBitmapsAndCountsKilobytes() {
        // The cache is a shared instance that may already hold entries, so size is checked only as
        // a difference.
        BitmapLruCache cache = BitmapLruCache.getInstance();
        // A 2048×10 bitmap comes back as 1024×1024, so an oversized bitmap is stored at that fixed
        // square size instead of keeping its shape.
        cache.putBitmap("wide", Bitmap.createBitmap(2048, 10, Bitmap.Config.ARGB_8888));
        Bitmap stored = cache.getBitmap("wide");
        assertEquals(1024, stored.getWidth());
        assertEquals(1024, stored.getHeight());
        int size = cache.size();
        // A 16×16 ARGB_8888 bitmap takes 16 × 16 × 4 = 1024 bytes, which adds exactly 1 to a size
        // counted in kilobytes.
        cache.putBitmap("small", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        assertEquals(1, cache.size() - size);
        // Putting null leaves nothing that getBitmap can return.
        cache.putBitmap("none", null);
        assertNull(cache.getBitmap("none"));
    }

    @Test
    public void rankingWeighsLaterAndLargerUseHigher() {
        RankingContext ranking = new RankingContext();
        RankedApp a = app("a");
        RankedApp b = app("b");
        ranking.apps.add(a);
        ranking.apps.add(b);
        // "other" isn't among the ranked apps, so it neither scores nor ages the other entries.
        // The newest counted use weighs 1 and each older one 0.95 times the next: b gets 1 and a
        // gets 0.95.
        ranking.history.add(use("a", 1));
        ranking.history.add(use("b", 1));
        ranking.history.add(use("other", 5));
        ranking.rank();
        assertEquals(b, ranking.apps.get(0));
        assertEquals(0.95f, a.score, 0.0001f);

        // An earlier use of a with value 2 now weighs 0.95² = 0.9025, so a scores 0.95 + 2 ×
        // 0.9025 = 2.755 and passes b's 1.
        ranking.history.add(0, use("a", 2));
        ranking.rank();
        assertEquals(a, ranking.apps.get(0));
        assertEquals(0.95f + 2 * 0.9025f, a.score, 0.0001f);
        assertEquals(1f, b.score, 0.0001f);
    }

    // ---- helpers ----

    /** Starts the list from the launcher intent and waits for the feed's episodes. */
    private ActivityController<Podcast3552> launch() {
        // The launcher intent must resolve to the list activity.
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        assertEquals(Podcast3552.class.getName(), launch.getComponent().getClassName());
        ActivityController<Podcast3552> controller = Robolectric.buildActivity(Podcast3552.class, launch).setup();
        // The wait ends only once the adapter exists and lists the feed's two episodes.
        host.until(() -> controller.get().getListAdapter() != null && controller.get().getListAdapter().getCount() == 2);
        return controller;
    }

    /** The intent the list's section navigation starts the web page with. */
    private Intent sectionIntent() throws Exception {
        Podcast3552 list = launch().get();
        list.getSupportActionBar().setSelectedNavigationItem(1);
        return started(list);
    }

    /** The first activity started; Robolectric reports a programmatic selection twice. */
    private static Intent started(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent first = shadowOf(activity).getNextStartedActivity();
        // Drains whatever else was started, so the next call sees only new intents.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        return first;
    }

    private Facebook23899 openWeb() throws Exception {
        // The host is idled after setup so the page's start-up work has run before the test looks
        // at it.
        Facebook23899 web = Robolectric.buildActivity(Facebook23899.class, sectionIntent()).setup().get();
        host.idle();
        return web;
    }

    private static int fallbackIndex() throws Exception {
        // The index is a private static field, so it is read by reflection, with a null target.
        Field index = AdFallbackManager.class.getDeclaredField("currentFallbackIndex");
        index.setAccessible(true);
        return index.getInt(null);
    }

    private static void pressBack(Activity activity) {
        // What the window does with a key that no view takes.
        KeyEvent.DispatcherState state = activity.getWindow().getDecorView().getKeyDispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
    }

    /** Whether the window shows a progress spinner. */
    private static boolean spinning(View view) {
        // The looper is idled first so posted visibility changes are applied before any bar is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        if (view instanceof ProgressBar) {
            return view.isShown();
        }
        // The search goes depth first and stops at the first shown ProgressBar.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (spinning(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static float[] translation(TouchImageView image) {
        float[] values = new float[9];
        // getValues fills the 3×3 matrix row by row; MTRANS_X and MTRANS_Y pick out the
        // translation.
        image.matrix.getValues(values);
        return new float[] { values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] };
    }

    /** Sends a touch with one finger per x, all at y 200. */
    private static void touch(View view, long time, int action, float... xs) {
        // Each pointer's id equals its index, and the event's down time equals its event time.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            (properties[i] = new MotionEvent.PointerProperties()).id = i;
            (coords[i] = new MotionEvent.PointerCoords()).x = xs[i];
            coords[i].y = 200;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void request(IconLoader loader, int index, List<Object> delivered) {
        // The request goes straight into the loader's pending queue; nothing runs until the worker
        // does.
        IconLoadRequest request = new IconLoadRequest(loader, (byte) 0);
        request.iconResId = index;
        // Each delivered result is appended to the list in the order it arrives.
        request.callback = delivered::add;
        loader.pendingRequests.add(request);
    }

    private static RankedApp app(String packageName) {
        // Only the package name is set, since that is the one field these ranking tests need.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        return new RankedApp(info);
    }

    private static UsageEvent use(String packageName, float value) {
        // The component is the package plus ".Main", and value is the weight of the use.
        return new UsageEvent(new ComponentName(packageName, packageName + ".Main"), 0, value);
    }
}
