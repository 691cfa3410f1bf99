package xyz.zenvidex.shbwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.squareup.picasso.PicassoProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import checkinapi.CheckInApiServer;

/**
 * The start: Robolectric hosts the app as Android would. It starts the check-in API stand-in on
 * 127.0.0.1 (the Bmob stand-in reads its tables from stubs/bmob), launches the launcher activity
 * and prints the texts that the main screen shows. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        CheckInApiServer api = new CheckInApiServer(new File("stubs/checkinapi/users.json"));
        // Set before the app starts, so ShBService reads this server's address.
        System.setProperty("shb.api.baseUrl", api.baseUrl());
        // Registers Picasso's provider so that Picasso has a context before the main screen loads
        // any image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher activity is read from the manifest rather than named here, so a new
        // launcher class needs no change.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        TestSupport.idle();
        System.out.println("Main screen:");
        for (String text : TestSupport.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        api.stop();
    }
}
