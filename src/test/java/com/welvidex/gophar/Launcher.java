package com.welvidex.gophar;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Starts the program: the stub servers, then the app from its launcher as Android does; runs it
 * through IndexActivity's delays and the app's first timer ticks, prints the texts of the screen it
 * reaches and writes target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
	@Test
	public void start() throws Exception {
		AppHost host = AppHost.start();
		try {
			Activity screen = host.launch();
			if (Boolean.getBoolean("launch.again")) {
				// the user leaves the guide and opens the app again: the splash, then the main screen
				host.run(1000);
				screen = host.launch();
			}
			for (int i = 0; i < 3; i++) {
				host.run(Long.getLong("run.millis", 15000) / 3);
				Activity next = host.follow(screen);
				screen = next == null ? screen : next;
			}
			host.run(3000);
			System.out.println("screen: " + screen.getClass().getName());
			for (String text : AppHost.texts(screen)) {
				System.out.println("  " + text);
			}
			File png = new File("target/screen.png");
			AppHost.screenshot(screen, png);
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			host.stop();
		}
	}
}
