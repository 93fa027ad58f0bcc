/*
 * Checks the splash screen: a thread, scoutProgress, fills the progress bar, and once the main
 * looper runs its posted updates the bar must read 100. The writer must not open before four
 * seconds of looper time have passed, and must open, with the splash finishing, once they have.
 * The landscape case checks that its layout has the same bar.
 */
package cn.telvario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private Splash runSplash() throws InterruptedException {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Joining the thread before idling makes sure all its progress updates are queued, so a
		// single idle brings the bar to 100.
		splash.scoutProgress.join();
		// idle() runs what is due now without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressbar_updown)).getProgress());
		return splash;
	}

	@Test
	public void fillsTheBarThenOpensTheWriterAfterFourSeconds() throws Exception {
		Splash splash = runSplash();
		// 3900 ms in, the splash must not be finishing yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertFalse(splash.isFinishing());
		// The extra 100 ms makes 4000 ms, when the writer must be started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(AndrCtWriter.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeHasItsBarToo() throws Exception {
		runSplash();
	}
}
