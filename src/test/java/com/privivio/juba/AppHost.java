/*
 * Runs the app once by hand rather than as a check: it follows each Activity's started Intent from
 * the launcher until one starts nothing. It then lets replies arrive for three seconds before
 * printing the screen reached.
 */
package com.privivio.juba;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): the replacement server first, then the manifest's launcher Activity under
 * Robolectric as a phone would open it; prints the screen reached and the texts on it. Not part of the test run.
 */
public class AppHost extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("server: " + server.getUrl());
		// The device location is set before launch, at a point away from the two places
		// FakeGeocoder knows.
		fixAt(31.2304, 121.4737);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher()).asSubclass(Activity.class), intent)
				.setup().get();
		Intent next;
		// Each Activity is set up before its next Intent is read, so redirecting screens such as
		// the splash are followed until one stops.
		while ((next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		long end = System.currentTimeMillis() + 3000;
		// The condition turns true only after the deadline, so this just runs the main looper for
		// three seconds.
		waitFor(() -> System.currentTimeMillis() > end);
		System.out.println("screen: " + activity.getClass().getName());
		System.out.println(texts(activity));
	}
}
