import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.Register;
import com.brivovio.android.entity.ResourceAdv;
import com.brivovio.android.entity.SdkConfig;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.SZJModuleImpl;
import com.brivovio.mainmodule.android.advModule.WatcherAdv;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.quartz.QuartzInstance;
import com.brivovio.mainmodule.android.reportInfoModule.ReportInfo;
import com.brivovio.szj.android.AdvObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Config fetch, ad request and download, ad lists and the stats report, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {
	private final MainModuleInstance mi = MainModuleInstance.getInstance();
	private DBModuleInstance db;
	private SZJModuleImpl sdk;

	@After
	public void tearDown() {
		TestHost.close(sdk);
	}

	private void start(int port) {
		sdk = TestHost.newSdk(port);
		sdk.start();
		db = DBModuleInstance.getInstance();
	}

	private void startRegistered() throws Exception {
		start(TestHost.startServer());
		assertTrue(TestHost.waitFor(mi::isRegisterFlag));
	}

	@Test
	public void anAcquirePassBringsTheConfigAndTheHigherPriorityAd() throws Exception {
		startRegistered();
		assertNull("records the size", sdk.requestAd(2101, 8));
		TestHost.passes(60);
		assertEquals(30, db.getAllSdkConfig().getAcquireinterval());
		assertEquals(2, sdk.getSizeNO().size());
		assertTrue(TestHost.waitFor(() -> db.loadXmlPath().isEmpty() && db.getTaskNum() == 2));
		TestHost.passes(15);
		AdvObject adv = sdk.requestAd(2101, 8);
		assertNotNull(adv);
		assertEquals("1001", adv.getTid());
		assertEquals("Spring sale", adv.getTitle());
		assertEquals(15000, adv.getShowTime());
		assertTrue(new File(adv.getResPath()).isFile());
	}

	@Test
	public void loadAdvTypeSortsTheTasksByFeeType() throws Exception {
		start(TestHost.closedPort());
		SdkConfig sc = new SdkConfig();
		sc.setSwitchadrate(30);
		db.saveSdkConfig(sc);
		List<TaskAdv> tasks = new ArrayList<>();
		for (int feetype = 1; feetype <= 3; feetype++) {
			TaskAdv ta = new TaskAdv();
			ta.setTid("fee" + feetype);
			ta.setFeetype(feetype);
			ta.setViewCount(feetype * 10);
			tasks.add(ta);
		}
		db.saveAdvTask(tasks);
		db.saveTaskResource(new ArrayList<ResourceAdv>());
		TestHost.passes(15);

		WatcherAdv.loadAdvType();
		assertEquals("fee1", mi.getTaskAdvList().get(0).getTid());
		assertEquals("fee2", mi.getSelfAdvList().get(0).getTid());
		assertEquals("fee3", mi.getThirdAdvList().get(0).getTid());
		assertEquals(Map.of("fee1", 10, "fee2", 20, "fee3", 30), mi.getTaskCountMap());
		assertEquals(30, mi.getsdkconfigswitchadrate());
	}

	@Test
	public void reportDataDeletesTheSentRowsAndKeepsThemWhenTheSendFails() throws Exception {
		startRegistered();
		QuartzInstance.getInstance().stop();
		mi.setTaskCountMap(new ConcurrentHashMap<>(Map.of("r1", 1)));
		mi.setTaskStatMap(new ConcurrentHashMap<>(Map.of("r1", 1)));
		sdk.saveShowNum(1000, 2000, "r1", 8);
		TestHost.passes(15);

		String url = ModuleConfig.STATDATA_URL;
		ModuleConfig.STATDATA_URL = "http://localhost:" + TestHost.closedPort() + "/report";
		new ReportInfo().reportData();
		TestHost.passes(15);
		assertEquals(1, db.loadStatData().size());

		ModuleConfig.STATDATA_URL = url;
		new ReportInfo().reportData();
		TestHost.passes(15);
		assertTrue(db.loadStatData().isEmpty());
	}
}
