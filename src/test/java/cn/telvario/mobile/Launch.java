/*
 * Starts the app as a launcher would. It takes the launch intent declared for the package, builds
 * that activity (which must be Splash, or the cast fails), and waits for the Splash progress
 * thread. It then advances the main looper four seconds so the delayed hand-over runs, and builds
 * the activity Splash asked for. The started class and the latest dialog's title are printed for
 * whoever runs it.
 */
package cn.telvario.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The host's part: starts the app from its launch intent, as the launcher would (mvn -q test -Dtest=Launch). */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Splash splash = (Splash) Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Joining the thread first means its progress updates are already posted when the looper
		// runs them.
		splash.scoutProgress.join();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Activity started = Screens.next(splash);
		System.out.println("started: " + started.getClass().getName());
		System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
