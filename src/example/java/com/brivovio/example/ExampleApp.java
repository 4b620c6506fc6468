/*
 * Runs the SDK end to end under Robolectric as a host app would. It hands the SDK its init values,
 * starts it, and polls requestAd once a second until an ad comes back. It then records one show
 * and one click of that ad, prints the size table and config, and stops the SDK. initValue must
 * come before start, and destory must run on every exit so the SDK's background threads stop.
 */
package com.brivovio.example;

import android.app.Activity;

import com.brivovio.mainmodule.android.SZJModuleImpl;
import com.brivovio.szj.android.AdvObject;
import com.brivovio.szj.android.SZJModule;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host app's part, under Robolectric: start the SDK against the stand-in on
 * http://localhost:18080/ (java stubs/AdServer.java), wait for an embedded ad of size 2101,
 * record a show and a click of it, and stop the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConcurrentHashMap<String, Object> initMap = new ConcurrentHashMap<>();
		initMap.put("context", activity.getApplicationContext());
		initMap.put("activity", activity);
		initMap.put("appsec", "example-appsec");
		initMap.put("debugFlag", true);
		SZJModule sdk = new SZJModuleImpl();
		// The map carries the application context, the activity, the appsec sent with every
		// request, and the debug flag, all under fixed keys.
		sdk.initValue(initMap);
		sdk.start();

		// The first request for a size only records it; the device clock moves with real time.
		AdvObject adv = null;
		// Each pass waits one real second, then advances Robolectric's main looper by one second
		// so work the SDK posted to the main thread gets run. 240 passes give the four-minute
		// limit named in the error below.
		for (int second = 0; adv == null && second < 240; second++) {
			adv = sdk.requestAd(2101, 8);
			Thread.sleep(1000);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		if (adv == null) {
			// The SDK is stopped before failing, so its threads do not outlive the test.
			sdk.destory();
			throw new AssertionError("no ad within 4 minutes: is the stand-in running?");
		}
		System.out.println("ad: " + adv);
		long shown = System.currentTimeMillis();
		// The show is recorded from now until now plus the ad's getShowTime, then the click is
		// recorded for the same tid and show type.
		sdk.saveShowNum(shown, shown + adv.getShowTime(), adv.getTid(), adv.getShowType());
		sdk.saveClickOP(adv.getTid(), adv.getShowType());
		System.out.println("sizes: " + sdk.getSizeNO());
		System.out.println("sdk config: " + sdk.getSdkconfig());
		sdk.destory();
	}
}
