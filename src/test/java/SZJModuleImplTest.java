import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivovio.android.entity.AppInfo;
import com.brivovio.android.entity.ResourceAdv;
import com.brivovio.android.entity.SdkConfig;
import com.brivovio.android.entity.SizeNO;
import com.brivovio.android.entity.StatData;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.SZJModuleImpl;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.embeded.advModule.EmbededAdvModuleInstance;
import com.brivovio.mainmodule.android.reportInfoModule.CountAdvStat;
import com.brivovio.mainmodule.android.reportInfoModule.ReportInfoInstance;
import com.brivovio.szj.android.AdvObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs that need no server, through SZJModuleImpl as the host app calls it. */
@RunWith(RobolectricTestRunner.class)
public class SZJModuleImplTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SZJModuleImpl sdk;
	private DBModuleInstance db;

	@Before
	public void setUp() throws Exception {
		sdk = TestHost.newSdk(TestHost.closedPort());
		sdk.start();
		db = DBModuleInstance.getInstance();
	}

	@After
	public void tearDown() {
		TestHost.close(sdk);
	}

	@Test
	public void showsAndClicksAreStoredByTheStatHandler() {
		sdk.saveShowNum(1000, 4000, "t1", 8);
		sdk.saveClickOP("t2", 8);
		TestHost.passes(15);
		List<List<String>> rows = TestHost.rows(
				"select tid, show_type, shwo_time, show_endtime, show_count, click_count from statdata order by tid");
		assertEquals(Arrays.asList("t1", "8", "1000", "4000", "1", "0"), rows.get(0));
		assertEquals(Arrays.asList("t2", "8"), rows.get(1).subList(0, 2));
		assertEquals(Arrays.asList("0", "1"), rows.get(1).subList(4, 6));
		assertEquals(2, rows.size());
	}

	@Test
	public void rowsQueuedFromSeveralThreadsWhileTheHandlersRunAreAllWritten() throws Exception {
		fromThreads(() -> sdk.saveShowNum(1, 2, "c", 8));
		fromThreads(() -> db.saveAdvTask(task("c", 8, 1, 1, 1)));
		fromThreads(() -> db.saveAppInfo(new AppInfo()));
		TestHost.passes(15);
		assertEquals(4800, TestHost.rows("select id from statdata").size());
		assertEquals(4800, TestHost.rows("select id from taskadv").size());
		assertEquals(4800, TestHost.rows("select id from appinfo where stime=0").size());
	}

	/** 32 threads that start together make 150 calls each while the handlers run. */
	private static void fromThreads(Runnable call) throws Exception {
		Thread[] threads = new Thread[32];
		CountDownLatch go = new CountDownLatch(1);
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				while (go.getCount() > 0) {
					// all start at once
				}
				for (int i = 0; i < 150; i++) {
					call.run();
				}
			});
			threads[t].start();
		}
		go.countDown();
		for (Thread thread : threads) {
			while (thread.isAlive()) {
				TestHost.passes(15);
			}
		}
	}

	@Test
	public void requestAdReturnsTheStoredAdOnceItsSizeIsRecorded() throws Exception {
		File ad = folder.newFolder("ad");
		Files.writeString(new File(ad, "index.html").toPath(), "<html>ad</html>");
		Files.writeString(new File(ad, "msg.xml").toPath(),
				"<msg><title>Sale</title><content>Half price</content></msg>");
		db.saveAdvTask(Arrays.asList(task("a1", 8, 1, 5, 10), task("a2", 8, 1, 5, 10)));
		db.saveTaskResource(Arrays.asList(resource("a1", ad, 320, 50),
				resource("a2", folder.newFolder("empty"), 320, 480)));
		TestHost.passes(15);

		assertNull("the first call only records the size", sdk.requestAd(2101, 8));
		AdvObject adv = sdk.requestAd(2101, 8);
		assertNotNull(adv);
		assertEquals("a1", adv.getTid());
		assertEquals(new File(ad, "index.html").getPath(), new File(adv.getResPath()).getPath());
		assertEquals("Sale", adv.getTitle());
		assertEquals("Half price", adv.getContent());
		assertEquals(12000, adv.getShowTime());
		assertEquals(320, adv.getWidth());
		assertEquals(50, adv.getHeight());

		sdk.requestAd(2103, 8);
		assertNull("no index.html", sdk.requestAd(2103, 8));

		// A timer ad goes first once it matches the size.
		db.saveTaskResource(Arrays.asList(resource("timer", ad, 320, 50)));
		TestHost.passes(15);
		MainModuleInstance.getInstance().setTaskAdvTimer(Arrays.asList(task("timer", 8, 1, 1, 10)));
		AdvObject timer = sdk.requestAd(2101, 8);
		assertNotNull(timer);
		assertEquals("timer", timer.getTid());
	}

	@Test
	public void sizesAndConfigComeFromTheStoredRows() {
		SdkConfig sc = new SdkConfig();
		sc.setSdkfeature(1);
		sc.setSwitchadrate(30);
		sc.setEnteradinterval(40);
		sc.setOp(2);
		sc.setName("cfg");
		db.saveSdkConfig(sc);
		SizeNO size = new SizeNO();
		size.setSizeno(2101);
		size.setWidth(320);
		size.setHeight(50);
		db.saveSizeNo(Arrays.asList(size));

		HashMap config = sdk.getSdkconfig();
		assertEquals(1, config.get("sdkfeature"));
		assertEquals(30, config.get("switchadrate"));
		assertEquals(40, config.get("enteradinterval"));
		assertEquals(2, config.get("op"));
		assertEquals("cfg", config.get("name"));
		HashMap sizes = sdk.getSizeNO();
		assertEquals(1, sizes.size());
		HashMap s2101 = (HashMap) sizes.get(2101);
		assertEquals(320, s2101.get("width"));
		assertEquals(50, s2101.get("height"));
	}

	@Test
	public void theReportKeepsOnlyRowsWhoseShowsReachedTheTaskCount() {
		MainModuleInstance mi = MainModuleInstance.getInstance();
		mi.setTaskCountMap(new ConcurrentHashMap<>(Map.of("done", 2, "open", 2)));
		mi.setTaskStatMap(new ConcurrentHashMap<>(Map.of("done", 2, "open", 1)));
		StatData done = stat("done");
		String xml = new CountAdvStat().statXmlByList(Arrays.asList(done, stat("open")));
		assertTrue(xml.contains("<tid>done</tid>"));
		assertFalse(xml.contains("<tid>open</tid>"));
		assertEquals(Arrays.asList(done), ReportInfoInstance.getInstance().getStatDataList());
	}

	@Test
	public void theTopPriorityGroupIsTakenAndSpentTasksArePassedOver() {
		sdk.saveShowNum(1, 2, "spent", 1);
		TestHost.passes(15);
		EmbededAdvModuleInstance eai = EmbededAdvModuleInstance.getInstance();
		List<TaskAdv> tasks = Arrays.asList(task("spent", 1, 1, 9, 1), task("low", 1, 1, 1, 5),
				task("top1", 1, 1, 5, 5), task("top2", 1, 1, 5, 5));
		for (int i = 0; i < 20; i++) {
			String tid = eai.getTaskAdvByList(tasks, 1, 0).getTid();
			assertTrue(tid, tid.equals("top1") || tid.equals("top2"));
		}
	}

	private static TaskAdv task(String tid, int showType, int feetype, int pri, int viewCount) {
		TaskAdv ta = new TaskAdv();
		ta.setTid(tid);
		ta.setShowType(showType);
		ta.setFeetype(feetype);
		ta.setPriValue(pri);
		ta.setViewCount(viewCount);
		ta.setShowtime(12);
		return ta;
	}

	private static ResourceAdv resource(String tid, File dir, int width, int height) {
		ResourceAdv ra = new ResourceAdv();
		ra.setTaskId(tid);
		ra.setImagePath(dir.getPath());
		ra.setWidth(width);
		ra.setHeight(height);
		return ra;
	}

	private static StatData stat(String tid) {
		StatData sd = new StatData();
		sd.setTid(tid);
		sd.setShowType(8);
		sd.setShowCount(1);
		return sd;
	}
}
