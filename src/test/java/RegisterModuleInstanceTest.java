import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.SZJModuleImpl;
import com.brivovio.mainmodule.android.registerModule.RegisterModuleInstance;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device registration against the stand-in started in-process. */
@RunWith(RobolectricTestRunner.class)
public class RegisterModuleInstanceTest {
	private final MainModuleInstance mi = MainModuleInstance.getInstance();
	private SZJModuleImpl sdk;

	@After
	public void tearDown() {
		TestHost.close(sdk);
	}

	private String storedDid() {
		return TestHost.rows("select drives_id, sec from register").get(0).get(0);
	}

	@Test
	public void startRegistersOnceAndTheNextStartLoadsTheRegistration() throws Exception {
		sdk = TestHost.newSdk(TestHost.startServer());
		sdk.start();
		assertTrue(TestHost.waitFor(mi::isRegisterFlag));
		String did = mi.getRegister().getDrivesId();
		assertEquals(did, storedDid());
		assertEquals(AdServer.sec(did), mi.getRegister().getSec());

		TestHost.end(sdk);
		mi.setRegisterFlag(false);
		sdk.start();
		assertTrue("loaded at start", mi.isRegisterFlag());
		Thread.sleep(1000);
		assertEquals(did, mi.getRegister().getDrivesId());
		assertEquals(1, TestHost.rows("select id from register").size());
	}

	@Test
	public void restartRegisterReplacesTheStoredDid() throws Exception {
		sdk = TestHost.newSdk(TestHost.startServer());
		sdk.start();
		assertTrue(TestHost.waitFor(mi::isRegisterFlag));
		String did = storedDid();
		RegisterModuleInstance.getInstance().restartRegister();
		assertTrue(TestHost.waitFor(() -> mi.isRegisterFlag() && !did.equals(mi.getRegister().getDrivesId())));
		assertNotEquals(did, storedDid());
		assertEquals(1, TestHost.rows("select id from register").size());
	}

	@Test
	public void withNoServerTheTriesStopAndTheFlagStaysFalse() throws Exception {
		sdk = TestHost.newSdk(TestHost.closedPort());
		mi.setTryRegisterNum(2);
		sdk.start();
		Thread register = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("register_thread")).findFirst().get();
		register.join(10000);
		assertFalse("the tries stopped", register.isAlive());
		assertFalse(mi.isRegisterFlag());
		assertTrue(TestHost.rows("select id from register").isEmpty());
	}
}
