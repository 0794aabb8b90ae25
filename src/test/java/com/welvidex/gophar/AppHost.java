package com.welvidex.gophar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.datainterface.GopharClient;
import com.welvidex.gophar.ui.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import localservice.AppService;
import localservice.FileStorage;
import localservice.WeChatServer;

/**
 * The host's part of a run, as Android and the device would do it: the stub servers on loopback,
 * the service address saved in NetConfig's settings before the app starts (the test class must be
 * {@code @LazyApplication(LazyLoad.ON)}), starting the activities the app asks for, and running the
 * main looper while the app's background tasks talk to the servers.
 */
public class AppHost {
	public final AppService service;
	private final FileStorage storage;
	/** The folder where the storage keeps the files uploaded to it. */
	public final File stored;

	private AppHost(AppService service, FileStorage storage, File folder) {
		this.service = service;
		this.storage = storage;
		this.stored = new File(folder, "group1/M00/00/00");
	}

	/** Starts the servers and saves their address where NetConfig reads it. */
	public static AppHost start() throws Exception {
		File folder = Files.createTempDirectory("storage").toFile();
		FileStorage storage = new FileStorage(0, 0, folder).start();
		AppService service = new AppService(0, new File("stubs/service-data.json")).attach(storage).start();
		Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.welvidex.gophar-dataDir").resolve("shared_prefs");
		Files.createDirectories(prefs);
		String settings = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
				+ "    <string name=\"serviceAddr\">127.0.0.1</string>\n"
				+ "    <int name=\"servicePort\" value=\"" + service.getPort() + "\" />\n</map>\n";
		Files.write(prefs.resolve("class com.welvidex.gophar.common.NetConfig.xml"), settings.getBytes(StandardCharsets.UTF_8));
		return new AppHost(service, storage, folder);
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

	/**
	 * Pays a private-doctor contract of the logged-in user as the app and WeChat do: the app's
	 * WeChat pre-order, WeChat's server reporting it paid, the app asking for the pay status.
	 */
	public void payContract(long signId, double fee) throws Exception {
		GopharClient client = ((MyApplication) app()).getAppClient();
		String trade = client.getWXPreOrder(signId, fee, 2).getOutTradeNo();
		WeChatServer.payAll(service);
		client.getWXPayStatus(trade, 2);
	}

	/** Opens the health tab of the main screen as its button does; answers its texts once its records came. */
	public List<String> healthTab() throws Exception {
		Activity main = start(new Intent(app(), MainActivity.class));
		main.findViewById(R.id.btn_main_2).performClick();
		run(500);
		final ListView list = (ListView) main.findViewById(R.id.listView);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return texts(main);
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

	/**
	 * Hands the result that a finished activity set to the activity that started it for a result,
	 * as the system does.
	 */
	public static void deliver(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Creates and starts the services the app asked for, as the system does. */
	@SuppressWarnings("unchecked")
	public void startServices() throws Exception {
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
	}

	/** Drags a finger up over a view, from its lower part to its upper part, as a user pulls up a list. */
	public static void pullUp(View view) {
		long t = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2;
		int[] ys = {view.getHeight() * 3 / 4, view.getHeight() * 5 / 8, view.getHeight() / 2, view.getHeight() * 3 / 8, view.getHeight() / 4, view.getHeight() / 4};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0));
		}
	}

	/** A finger pulls the view down from its top and lets go. */
	public static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 40) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/**
	 * Lets the given time pass on the main looper while background tasks run for real: after each
	 * step it waits (two seconds at most) for the AsyncTask running then, as a fast device would.
	 */
	public void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
			for (long end = System.currentTimeMillis() + 2000; busy() && System.currentTimeMillis() < end; ) {
				Thread.sleep(5);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether an AsyncTask is running (AsyncTask.execute runs them one by one). */
	private static boolean busy() {
		try {
			Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
			active.setAccessible(true);
			return active.get(AsyncTask.SERIAL_EXECUTOR) != null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper, 100 ms at a time, until the condition holds (checked on the main
	 * thread); fails after ten seconds of real time.
	 */
	public void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			run(100);
		}
	}

	/**
	 * Runs the main looper until the app's AsyncTasks (AsyncTask.execute runs them one by one) are
	 * done and their results handled, however long the service takes to answer (at most ten
	 * seconds).
	 */
	public void settle() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		do {
			run(100);
		} while ((busy() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
	}

	/** The texts of the views that are shown on the screen, in drawing order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the views under root that are shown, in drawing order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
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

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks the first shown view under root whose text is the given one; fails if there is none. */
	public static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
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
