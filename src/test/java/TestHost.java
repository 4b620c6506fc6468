import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.SZJModuleImpl;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: plays the host app's part (initValue on a new database), moves the simulated
 * clock for the handler threads and reads the SDK's database.
 */
public final class TestHost {
	/** The SDK's singletons keep the context they first saw, so every test hands on that one. */
	private static Context context;
	private static AdServer server;

	/** A new SZJModuleImpl whose server URLs point at the given port of this machine. */
	public static SZJModuleImpl newSdk(int port) {
		if (context == null) {
			context = RuntimeEnvironment.getApplication();
		}
		context.deleteDatabase("SZJService");
		ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
		map.put("context", context);
		map.put("activity", Robolectric.buildActivity(Activity.class).setup().get());
		map.put("appsec", "test-appsec");
		map.put("debugFlag", true);
		SZJModuleImpl sdk = new SZJModuleImpl();
		sdk.initValue(map);
		ModuleConfig.REGISTER_URL = ModuleConfig.REGISTER_URL.replace(":18080/", ":" + port + "/");
		ModuleConfig.GETCONFIG = ModuleConfig.GETCONFIG.replace(":18080/", ":" + port + "/");
		ModuleConfig.REQUESTADV_URL = ModuleConfig.REQUESTADV_URL.replace(":18080/", ":" + port + "/");
		ModuleConfig.STATDATA_URL = ModuleConfig.STATDATA_URL.replace(":18080/", ":" + port + "/");
		ModuleConfig.APPINFO_URL = ModuleConfig.APPINFO_URL.replace(":18080/", ":" + port + "/");
		MainModuleInstance mi = MainModuleInstance.getInstance();
		mi.setRegister(null);
		mi.setRegisterFlag(false);
		mi.setTryRegisterNum(10);
		mi.setSizeNoMap(null);
		mi.setTaskStatMap(null);
		mi.setTaskCountMap(null);
		mi.setTaskAdvTimer(null);
		return sdk;
	}

	/** Starts the stand-in in-process on a free port of this machine; end() stops it. */
	public static int startServer() throws IOException {
		server = AdServer.start(0, new File("stubs/ads"));
		return server.port();
	}

	/** A port of this machine on which nothing listens. */
	public static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Moves the device clock and lets the handler threads run what is then due. */
	public static void passes(int seconds) {
		SystemClock.sleep(seconds * 1000L);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				try {
					shadowOf(looper).idle();
				} catch (IllegalStateException quitting) {
					// the handler ended with this pass
				}
			}
		}
	}

	/** Waits up to 20 s of real time, moving the clock by 15 s a step, for the condition. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
			Thread.sleep(500);
			passes(15);
		}
		return condition.getAsBoolean();
	}

	/** The rows of a table of the SDK's database, as text. */
	public static List<List<String>> rows(String sql) {
		List<List<String>> rows = new ArrayList<>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				context.getDatabasePath("SZJService").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = db.rawQuery(sql, null)) {
			while (cursor.moveToNext()) {
				List<String> row = new ArrayList<>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.add(cursor.getString(i));
				}
				rows.add(row);
			}
		} finally {
			db.close();
		}
		return rows;
	}

	/** Ends the session and lets the handlers make their last pass. */
	public static void end(SZJModuleImpl sdk) {
		sdk.destory();
		passes(16);
	}

	/** Ends the session and stops the stand-in. */
	public static void close(SZJModuleImpl sdk) {
		end(sdk);
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
