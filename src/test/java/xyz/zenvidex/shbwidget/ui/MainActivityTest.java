package xyz.zenvidex.shbwidget.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.zenvidex.shbwidget.TestSupport.clickText;
import static xyz.zenvidex.shbwidget.TestSupport.idle;
import static xyz.zenvidex.shbwidget.TestSupport.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.TestSupport;
import xyz.zenvidex.shbwidget.db.QuotaEntry;
import xyz.zenvidex.shbwidget.db.ShBConfig;
import xyz.zenvidex.shbwidget.db.Widget;
import xyz.zenvidex.shbwidget.db.WidgetStore;
import xyz.zenvidex.shbwidget.ui.about.FindActivity;
import xyz.zenvidex.shbwidget.ui.calendar.CalendarConfigActivity;
import xyz.zenvidex.shbwidget.ui.shb.EmptyWidgetFragment;
import xyz.zenvidex.shbwidget.ui.shb.ShBConfigActivity;
import xyz.zenvidex.shbwidget.ui.shb.WidgetsFragment;
import xyz.zenvidex.shbwidget.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.clearStore();
        // With no arguments this creates an empty table folder, so the version check finds no
        // Version table.
        TestSupport.bmobTables();
    }

    private ActivityController<MainActivity> launch() {
        // setup() runs create, start and resume; idle() then drains work posted to the main looper
        // so that asynchronous loads settle before assertions.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    private static Fragment content(MainActivity activity) {
        // This container holds either EmptyWidgetFragment or WidgetsFragment, depending on whether
        // the store has widgets.
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvVersionStatus)).getText().toString();
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only visible, non-transparent TextViews with text are listed, in layout order.
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * Registers a handler with the shadow package manager so an intent equal to this one resolves
     * to an activity; without it the activity sees no app able to handle the intent.
     */
    private static void addResolvable(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static long addShBWidget(int appWidgetId, String title, int days) {
        // The config row and the widget share appWidgetId; widget type 0 is the check-in card, and
        // the returned config id is what links them.
        long configId = WidgetStore.INSTANCE.addConfig(new ShBConfig(null, appWidgetId, "demo01", title, 0xFF1F896E, days));
        WidgetStore.INSTANCE.addWidget(new Widget(null, appWidgetId, 0, configId, 0));
        return configId;
    }

    @Test
    public void startShowsEmptyStateAndMenuTogglesAboutSheet() {
        MainActivity activity = launch().get();
        assertTrue(content(activity) instanceof EmptyWidgetFragment);

        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.llBottomSheet));
        // The sheet starts collapsed, and each menu click toggles it, so two clicks bring it back.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        activity.findViewById(R.id.btnMenu).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        activity.findViewById(R.id.btnMenu).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
    }

    @Test
    public void versionIsCurrentWithoutTableOrWithoutHigherCode() throws Exception {
        // No Version table at all still reads as up to date rather than as an error.
        assertEquals("1.0.0 已是最新版本", status(launch().get()));

        // Neither row's code (1 and 0) is above the installed one, so the status stays current and
        // tapping the version row opens no dialog.
        TestSupport.bmobTables("Version", "[{\"versionCode\": 1, \"versionName\": \"1.0.0\"},"
                + " {\"versionCode\": 0, \"versionName\": \"0.9.0\"}]");
        MainActivity activity = launch().get();
        assertEquals("1.0.0 已是最新版本", status(activity));
        activity.findViewById(R.id.rlVersion).performClick();
        idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionIsOfferedThroughMarketThenAppMarketThenDownloadUrl() throws Exception {
        // The rows are out of order; the highest code, 3, wins over 2 wherever it sits, so that
        // row's name, notes and download address are what get offered.
        TestSupport.bmobTables("Version", "[{\"versionCode\": 1, \"versionName\": \"1.0.0\"},"
                + " {\"versionCode\": 3, \"versionName\": \"1.2.0\", \"updateInfo\": \"修复问题\","
                + " \"downloadUrl\": \"https://example.com/app.apk\"},"
                + " {\"versionCode\": 2, \"versionName\": \"1.1.0\"}]");
        MainActivity activity = launch().get();
        assertEquals("发现新版本1.2.0可更新", status(activity));
        // Index 2 of getCompoundDrawables is the right-hand drawable, which is set only when an
        // update is available.
        assertNotNull(((TextView) activity.findViewById(R.id.tvVersionLabel)).getCompoundDrawables()[2]);

        activity.findViewById(R.id.rlVersion).performClick();
        idle();
        assertTrue(dialogTexts().containsAll(Arrays.asList("发现新版本 1.2.0", "修复问题")));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "前往应用市场");
        // With neither kind of market app registered, the button falls back to viewing the
        // download address.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/app.apk", browser.getDataString());

        Intent appMarket = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MARKET);
        // Once a generic app-market handler resolves, it is preferred over the download address.
        addResolvable(appMarket, "some.market");
        activity.findViewById(R.id.rlVersion).performClick();
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "前往应用市场");
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_MARKET));

        // Once this specific market package resolves the details link, it is preferred over both
        // earlier choices. The order tried is that package, then any app market, then the address.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=xyz.zenvidex.shbwidget"))
                .setPackage("com.coolapk.market");
        addResolvable(market, "com.coolapk.market");
        activity.findViewById(R.id.rlVersion).performClick();
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "前往应用市场");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.coolapk.market", started.getPackage());
        assertEquals("market://details?id=xyz.zenvidex.shbwidget", started.getDataString());
    }

    @Test
    public void newerVersionWithoutMarketOrUrlToasts() throws Exception {
        // The newer row has no download address and no market is registered, so nothing is
        // launched and a toast asks the user to update through a market instead.
        TestSupport.bmobTables("Version", "[{\"versionCode\": 2, \"versionName\": \"1.1.0\", \"updateInfo\": \"新功能\"}]");
        MainActivity activity = launch().get();
        activity.findViewById(R.id.rlVersion).performClick();
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "前往应用市场");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("请前往酷安应用市场更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactSendsMailOrCopiesAddress() {
        MainActivity activity = launch().get();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        clickText(activity.getWindow().getDecorView(), "联系开发者");
        assertTrue(dialogTexts().contains("联系开发者"));
        // With no mail app registered, the contact button copies the address and says so in a
        // toast.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "联系他");
        assertEquals("未找到邮箱应用，已复制邮箱地址至剪贴板", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.email), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Clearing first proves that the copy button writes the address again rather than leaving
        // the earlier clip in place.
        clipboard.clearPrimaryClip();
        clickText(activity.getWindow().getDecorView(), "联系开发者");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制邮箱地址");
        assertEquals("邮箱地址已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.email), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The URI matches, space after the colon included, the one the test expects the activity
        // to build, so the registered handler resolves and the mail intent is started instead of
        // the copy fallback.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto: " + activity.getString(R.string.email)));
        addResolvable(mail, "some.mail");
        clickText(activity.getWindow().getDecorView(), "联系开发者");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "联系他");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto: " + activity.getString(R.string.email), sent.getDataString());
    }

    @Test
    public void findPageOpensEachCardsPageAndLoadsBanner() {
        MainActivity main = launch().get();
        clickText(main.getWindow().getDecorView(), "发现");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FindActivity.class.getName(), open.getComponent().getClassName());

        // Robolectric records the start instead of running it, so FindActivity is built from the
        // captured intent.
        FindActivity find = Robolectric.buildActivity(FindActivity.class, open).setup().get();
        // The banner area shows only a placeholder label in this environment.
        assertEquals(Arrays.asList("广告"), texts(find.findViewById(R.id.adView)));
        String[] cards = {"即刻", "微店", "扇贝"};
        String[] urls = {"https://h5.okjike.com/partner-fe/?utm_source=wechat_session#/share?id=906B5E5B-76A6-42C6-921A-9ED2140A002A&jk=68070e9f",
                "https://weidian.com/?userid=1380965469", "https://www.shanbay.com/m/home"};
        // Each card opens ACTION_VIEW on the address at the same index in urls.
        for (int i = 0; i < cards.length; i++) {
            clickText(find.getWindow().getDecorView(), cards[i]);
            Intent view = shadowOf(find).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
    }

    @Test
    public void emptyStateShowsGuideAndLeavesOnceAWidgetIsStored() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // The tip's own text is read from the layout, so the click follows whatever that string
        // is; the tap opens the creation guide dialog.
        clickText(content(activity).getView(), ((TextView) activity.findViewById(R.id.tvCreateTip)).getText().toString());
        assertTrue(dialogTexts().contains("创建桌面小部件"));

        // A resume reloads the store; it is still empty, so the empty state stays.
        controller.pause().resume();
        idle();
        assertTrue(content(activity) instanceof EmptyWidgetFragment);

        // Storing a widget directly is enough: the next resume switches to the grid.
        WidgetStore.INSTANCE.addWidget(new Widget(null, 7, 1, 0L, 10));
        controller.pause().resume();
        idle();
        assertTrue(content(activity) instanceof WidgetsFragment);
    }

    @Test
    public void gridShowsOneCardPerWidgetAndOpensTheirConfiguration() {
        // One check-in widget (id 3, 12 days), two calendar widgets with calendar types 10 and 11,
        // and a quote so the type-10 card has a recommendation to show.
        long configId = addShBWidget(3, "扇贝打卡", 12);
        WidgetStore.INSTANCE.addWidget(new Widget(null, 4, 1, 0L, 10));
        WidgetStore.INSTANCE.addWidget(new Widget(null, 5, 1, 0L, 11));
        WidgetStore.INSTANCE.addQuota(new QuotaEntry(null, "读一本书", "内容", "作者", null, new Date()));
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        Fragment grid = content(activity);
        assertTrue(grid instanceof WidgetsFragment);

        String header = DateUtils.INSTANCE.formatDateHeader(new Date());
        String friday = DateUtils.INSTANCE.isFriday() ? "今天是周五" : "今天不是周五";
        // Cards appear in store order: title and day count, then the type-10 card's date header
        // and recommendation, then the type-11 card's header and Friday line, then a trailing
        // placeholder card. The date-dependent texts come from the same DateUtils calls.
        assertEquals(Arrays.asList("扇贝打卡", "已打卡12天", header, "读一本书", header, friday, "更多功能", "正在努力开发中..."),
                texts(grid.getView()));

        clickText(grid.getView(), "扇贝打卡");
        // Each card opens its configuration for a result, passing the widget id under "app_id".
        Intent shb = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShBConfigActivity.class.getName(), shb.getComponent().getClassName());
        assertEquals(3, shb.getExtras().getInt("app_id"));
        clickText(grid.getView(), "读一本书");
        Intent calendar = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CalendarConfigActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(4, calendar.getExtras().getInt("app_id"));

        ShBConfig config = WidgetStore.INSTANCE.getWidget(3).getConfig();
        config.setTitle("新标题");
        WidgetStore.INSTANCE.updateConfig(config);
        // A RESULT_OK carrying appWidgetId 3 makes the activity toast and reload that card from
        // the store, which now holds the new title.
        shadowOf(activity).receiveResult(shb, Activity.RESULT_OK, new Intent().putExtra("appWidgetId", 3));
        idle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新标题", texts(grid.getView()).get(0));

        WidgetStore.INSTANCE.deleteWidget(4);
        controller.pause().resume();
        idle();
        // The grid fragment is reused across the resume, and the deleted type-10 card's two texts
        // are gone.
        assertEquals(Arrays.asList("新标题", "已打卡12天", header, friday, "更多功能", "正在努力开发中..."), texts(grid.getView()));

        WidgetStore.INSTANCE.deleteWidget(3);
        WidgetStore.INSTANCE.deleteWidget(5);
        // With every widget deleted, the next resume swaps back to the empty state.
        controller.pause().resume();
        idle();
        assertTrue(content(activity) instanceof EmptyWidgetFragment);
    }
}
