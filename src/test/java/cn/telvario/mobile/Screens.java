/*
 * Test helpers that stand in for Android's main loop. until idles the Robolectric main looper and
 * sleeps 10 ms between tries, so worker threads can post their results. settle is until with a
 * check that no loading dialog is showing. next builds the activity named by the last intent an
 * activity started, then settles. Because everything runs on the test thread, callers must use
 * these after any click that starts background work.
 */
package cn.telvario.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Plays Android's part for the tests and Launch: runs the main looper and starts what is asked for. */
final class Screens {

	/** Runs the main looper until the worker threads have closed every loading dialog. */
	static void settle() throws InterruptedException {
		String loading = RuntimeEnvironment.getApplication().getString(R.string.loading);
		until("still loading", () -> {
			boolean loaded = true;
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// A dialog counts as loading only while it shows and its title is the loading
				// string. Every shown dialog is cast to AlertDialog.
				loaded &= !(dialog.isShowing() && loading.equals(shadowOf((AlertDialog) dialog).getTitle().toString()));
			}
			return loaded;
		});
	}

	/** Runs the main looper until a worker thread's result has made done true. */
	static void until(String failure, BooleanSupplier done) throws InterruptedException {
		// 1000 tries with a 10 ms sleep give workers roughly ten seconds before the test fails
		// with the given message.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail(failure);
	}

	/** Starts the activity that from asked for last, as Android would, and lets it load. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		// The intent is taken off the queue, so calling next twice after one start finds none.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}
}
