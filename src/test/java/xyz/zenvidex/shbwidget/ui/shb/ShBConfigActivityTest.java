package xyz.zenvidex.shbwidget.ui.shb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.zenvidex.shbwidget.TestSupport.clickText;
import static xyz.zenvidex.shbwidget.TestSupport.idle;
import static xyz.zenvidex.shbwidget.TestSupport.texts;
import static xyz.zenvidex.shbwidget.TestSupport.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.checkbox.DialogCheckboxExtKt;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.PicassoProvider;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import checkinapi.CheckInApiServer;
import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.TestSupport;
import xyz.zenvidex.shbwidget.db.ShBConfig;
import xyz.zenvidex.shbwidget.db.Widget;
import xyz.zenvidex.shbwidget.db.WidgetStore;
import xyz.zenvidex.shbwidget.widget.ShBWidget;
import xyz.zenvidex.shbwidget.widget.ShBWidgetTest;

@RunWith(RobolectricTestRunner.class)
public class ShBConfigActivityTest {

    private CheckInApiServer api;

    @Before
    public void setUp() throws Exception {
        TestSupport.clearStore();
        api = ShBWidgetTest.startApi();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static ShBConfigActivity open(String extra, int appWidgetId) {
        Intent intent = new Intent().putExtra(extra, appWidgetId);
        ShBConfigActivity activity = Robolectric.buildActivity(ShBConfigActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Types the ID and moves the focus away, as leaving the field does. */
    private static void enterId(ShBConfigActivity activity, String id) {
        EditText field = activity.findViewById(R.id.etId);
        field.requestFocus();
        field.setText(id);
        activity.findViewById(R.id.rlContent).requestFocus();
    }

    private static String error(ShBConfigActivity activity) {
        CharSequence error = ((TextInputLayout) activity.findViewById(R.id.idInputLayout)).getError();
        return error == null ? "" : error.toString();
    }

    private static TextView userName(ShBConfigActivity activity) {
        return activity.findViewById(R.id.tvUserName);
    }

    @Test
    public void guideShowsForNewWidgetUntilHidden() {
        int before = ShadowDialog.getShownDialogs().size();
        open(AppWidgetManager.EXTRA_APPWIDGET_ID, 41);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(texts(guide.getWindow().getDecorView()).contains("设置指南"));
        clickText(guide.getWindow().getDecorView(), "我知道了");
        open(AppWidgetManager.EXTRA_APPWIDGET_ID, 42);
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size());

        guide = ShadowDialog.getLatestDialog();
        DialogCheckboxExtKt.getCheckBoxPrompt((MaterialDialog) guide).setChecked(true);
        clickText(guide.getWindow().getDecorView(), "我知道了");
        open(AppWidgetManager.EXTRA_APPWIDGET_ID, 43);
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void idLookupShowsTheUserOrNotFound() throws Exception {
        ShBConfigActivity activity = open(AppWidgetManager.EXTRA_APPWIDGET_ID, 44);
        enterId(activity, "nobody");
        waitUntil(() -> !error(activity).isEmpty());
        assertEquals("未查到该用户，请核对扇贝ID", error(activity));

        enterId(activity, "demo01");
        waitUntil(() -> userName(activity).getVisibility() == View.VISIBLE);
        assertEquals("示例用户", userName(activity).getText().toString());
        assertEquals("", error(activity));
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.ivBack)).getDrawable() != null);

        // a failure that is not a 40x answer leaves the screen as it was
        api.stop();
        enterId(activity, "other");
        Thread.sleep(500);
        idle();
        assertEquals("", error(activity));
        assertEquals("示例用户", userName(activity).getText().toString());
    }

    @Test
    public void colourChooserRecoloursTheOval() {
        ShBConfigActivity activity = open(AppWidgetManager.EXTRA_APPWIDGET_ID, 45);
        activity.findViewById(R.id.rlSelectColor).performClick();
        idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView grid = (RecyclerView) TestSupport.find(chooser.getWindow().getDecorView(), view -> view instanceof RecyclerView);
        grid.getChildAt(2).performClick();
        clickText(chooser.getWindow().getDecorView(), activity.getString(R.string.select_color_ok));
        GradientDrawable oval = (GradientDrawable) activity.findViewById(R.id.shapeOvalView).getBackground();
        assertEquals(activity.getResources().getIntArray(R.array.colors)[2], oval.getColor().getDefaultColor());
    }

    @Test
    public void confirmRefusesMissingIdUnknownIdAndMissingTitle() throws Exception {
        ShBConfigActivity activity = open(AppWidgetManager.EXTRA_APPWIDGET_ID, 46);
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请填写扇贝ID", ShadowToast.getTextOfLatestToast());

        enterId(activity, "nobody");
        waitUntil(() -> !error(activity).isEmpty());
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请填写正确的扇贝ID", ShadowToast.getTextOfLatestToast());

        enterId(activity, "demo01");
        waitUntil(() -> userName(activity).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());

        // an ID typed over the verified one, confirmed with the focus still in the field
        ((EditText) activity.findViewById(R.id.etTitle)).setText("每日打卡");
        ((EditText) activity.findViewById(R.id.etId)).setText("nobody");
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请填写正确的扇贝ID", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> !error(activity).isEmpty());
        assertTrue(WidgetStore.INSTANCE.getWidgets().isEmpty());
    }

    @Test
    public void confirmRendersStoresAndReturnsTheWidget() throws Exception {
        int id = TestSupport.placeWidget(ShBWidget.class, 250, 110);
        ShBConfigActivity activity = open(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        enterId(activity, "demo01");
        waitUntil(() -> userName(activity).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.etTitle)).setText("每日打卡");
        activity.findViewById(R.id.btnConfirm).performClick();
        waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra("appWidgetId", 0));
        ShBConfig config = WidgetStore.INSTANCE.getWidget(id).getConfig();
        assertEquals("demo01", config.getUserId());
        assertEquals("每日打卡", config.getTitle());
        assertEquals(4, config.getCheckInDays());
        assertNotNull(((ImageView) TestSupport.widgetView(id).findViewById(R.id.ivShBWidget)).getDrawable());
    }

    @Test
    public void storedWidgetOpensFilledAndConfirmUpdatesItsConfig() throws Exception {
        int id = TestSupport.placeWidget(ShBWidget.class, 250, 110);
        long configId = WidgetStore.INSTANCE.addConfig(new ShBConfig(null, id, "demo01", "旧标题", 0xFF2196F3, 0));
        WidgetStore.INSTANCE.addWidget(new Widget(null, id, 0, configId, 0));
        int before = ShadowDialog.getShownDialogs().size();

        ShBConfigActivity activity = open("app_id", id);
        assertEquals(before, ShadowDialog.getShownDialogs().size());
        assertEquals("demo01", ((EditText) activity.findViewById(R.id.etId)).getText().toString());
        assertEquals("旧标题", ((EditText) activity.findViewById(R.id.etTitle)).getText().toString());
        waitUntil(() -> userName(activity).getVisibility() == View.VISIBLE);

        ((EditText) activity.findViewById(R.id.etTitle)).setText("新标题");
        activity.findViewById(R.id.btnConfirm).performClick();
        waitUntil(activity::isFinishing);
        List<Widget> widgets = WidgetStore.INSTANCE.getWidgets();
        assertEquals(1, widgets.size());
        assertEquals("新标题", WidgetStore.INSTANCE.getWidget(id).getConfig().getTitle());
        assertEquals(0xFF2196F3, WidgetStore.INSTANCE.getWidget(id).getConfig().getColor());
    }
}
