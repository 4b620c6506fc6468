import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivovio.android.entity.Register;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.SZJModuleImpl;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app-use records of a session and their report to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoInstanceTest {
	private final MainModuleInstance mi = MainModuleInstance.getInstance();
	private SZJModuleImpl sdk;

	@After
	public void tearDown() {
		TestHost.close(sdk);
	}

	@Test
	public void aSessionLeavesItsRowsAndTheNextSessionSendsThem() throws Exception {
		sdk = TestHost.newSdk(TestHost.startServer());
		sdk.start();
		assertTrue(TestHost.waitFor(mi::isRegisterFlag));
		Thread.sleep(20);
		TestHost.end(sdk);
		List<List<String>> rows = TestHost.rows(
				"select eventtype, stime, lasttime, count from appinfo order by eventtype");
		assertEquals(5, rows.size());
		String stime = rows.get(0).get(1);
		for (List<String> row : rows) {
			assertEquals(stime, row.get(1));
			boolean closed = row.get(0).equals("2") || row.get(0).equals("3") || row.get(0).equals("4");
			assertEquals(row.toString(), closed, Long.parseLong(row.get(2)) > Long.parseLong(stime));
		}
		assertEquals("1", rows.get(0).get(3));

		sdk.start();
		assertTrue(TestHost.waitFor(() -> TestHost.rows(
				"select id from appinfo where stime=" + stime).isEmpty()));
		assertEquals(5, TestHost.rows("select id from appinfo").size());
	}

	@Test
	public void nothingIsSentWhileTheDeviceIsUnregistered() throws Exception {
		sdk = TestHost.newSdk(TestHost.startServer());
		mi.setTryRegisterNum(0);
		sdk.start();
		TestHost.end(sdk);
		Register register = new Register();
		register.setDrivesId("d1");
		register.setSec(AdServer.sec("d1"));
		mi.setRegister(register);
		sdk.start();
		Thread.sleep(1000);
		TestHost.passes(15);
		assertEquals(10, TestHost.rows("select id from appinfo").size());
	}
}
