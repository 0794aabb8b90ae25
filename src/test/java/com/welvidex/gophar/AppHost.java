package com.welvidex.gophar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import localservice.AppService;
import localservice.FileStorage;

/**
 * The host's part of a run, as Android and the device would do it: the stub servers on loopback,
 * the service address saved in NetConfig's settings before the app starts (the test class must be
 * {@code @LazyApplication(LazyLoad.ON)}), starting the activities the app asks for, and running the
 * main looper while the app's background tasks talk to the servers.
 */
public class AppHost {
	public final AppService service;
	public final FileStorage storage;

	private AppHost(AppService service, FileStorage storage) {
		this.service = service;
		this.storage = storage;
	}

	/** Starts the servers and saves their address where NetConfig reads it. */
	public static AppHost start() throws Exception {
		FileStorage storage = new FileStorage(0, 0, Files.createTempDirectory("storage").toFile()).start();
		AppService service = new AppService(0, new File("stubs/service-data.json")).attach(storage).start();
		Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.welvidex.gophar-dataDir").resolve("shared_prefs");
		Files.createDirectories(prefs);
		String settings = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
				+ "    <string name=\"serviceAddr\">127.0.0.1</string>\n"
				+ "    <int name=\"servicePort\" value=\"" + service.getPort() + "\" />\n</map>\n";
		Files.write(prefs.resolve("class com.welvidex.gophar.common.NetConfig.xml"), settings.getBytes(StandardCharsets.UTF_8));
		return new AppHost(service, storage);
	}

	public void stop() {
		service.stop();
		storage.stop();
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Logs a user in the way LoginActivity does: the token from userLogin, the user's information,
	 * then MyApplication.processUserLogin.
	 */
	public void login(String phoneNum, String password) throws Exception {
		MyApplication app = (MyApplication) app();
		String token = app.getAppClient().userLogin(phoneNum, password, BuildConfig.VERSION_NAME);
		app.getAppClient().setToken(token);
		app.processUserLogin(token, app.getAppClient().getUserInfo2(), phoneNum);
	}

	/** Starts the manifest's launcher activity as the home screen does. */
	public Activity launch() throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/** Starts the activity an intent names, as the system does when the app calls startActivity. */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Creates and starts the service an intent names, as the system does when the app calls
	 * startService, and answers the app's bindService calls for it with its binder.
	 */
	@SuppressWarnings("unchecked")
	public Service startService(Intent intent) throws Exception {
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
		shadowOf(app()).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
		return service;
	}

	/** Starts the next activity the given one asked for, or answers null when it asked for none. */
	public Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/** Lets the given time pass on the main looper while background tasks run for real. */
	public void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the views that are shown on the screen, in drawing order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
