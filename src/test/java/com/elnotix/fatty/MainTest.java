/*
 * Tests the game activity Main under Robolectric, against the in-memory Store, a licence checker
 * that always refuses, and a shadow that records each call the engine receives. Jobs that may wait
 * for an answer run on a separate engine thread. Meanwhile the test thread plays the store and
 * answers the buy screens. Polling helpers allow about five seconds, because billing and licence
 * answers arrive on threads of their own.
 */
package com.elnotix.fatty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.android.vending.billing.Store;
import com.android.vending.licensing.LicenseCheckerCallback.ApplicationErrorCode;
import com.ideaworks3d.marmalade.ShadowSolrofenLibrary;
import com.solrofen.android.SolrofenLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void start()
	{
		// Store is static, so it is emptied first; otherwise products owned in an earlier test
		// would carry over into this one.
		Store.clear();
		Store.sell("life", "Extra life", "$0.99");
		// setup() takes the activity through create, start and resume, so each test begins with a
		// running Main.
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	/** Runs a job on an engine thread, as the engine calls it. */
	private static Thread engine(Runnable job)
	{
		Thread thread = new Thread(job, "engine");
		thread.start();
		return thread;
	}

	private List<String> received(Thread engine) throws InterruptedException
	{
		// The join waits at most 5 s; if the job is still alive after that, the assert fails
		// rather than reading a partial list.
		engine.join(5000);
		assertFalse("the job still waits", engine.isAlive());
		return ((ShadowSolrofenLibrary) Shadow.extract(main)).received;
	}

	private ShadowActivity.IntentForResult buyScreen() throws InterruptedException
	{
		// 500 tries of 10 ms give the engine thread about 5 s to open the buy screen.
		for (int tries = 0; tries < 500; tries++)
		{
			ShadowActivity.IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
			if (screen != null)
			{
				return screen;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no buy screen");
	}

	private static boolean logged(String tag, String message) throws InterruptedException
	{
		for (int tries = 0; tries < 500; tries++)
		{
			// The message must match exactly. It is polled because the log line may be written
			// from another thread.
			if (ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message)))
			{
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	@Test
	public void startSetsUpBilling() throws Exception
	{
		assertTrue(logged("marmalade", "succeeded :)"));
	}

	@Test
	public void licenceIsRefused() throws Exception
	{
		// The checker answers dontAllow, and that refusal reaches the engine as licenseResult(1).
		assertEquals(List.of("licenseResult(1)"), received(engine(() -> main.checkLicense("any key"))));
	}

	@Test
	public void productInfoConsumesOwnedCopyAndFailsForUnknown() throws Exception
	{
		// Owning "life" beforehand lets the query find a purchase; the test expects it consumed,
		// so Store no longer owns it.
		Store.own("life");
		Thread engine = engine(() -> {
			main.getProductInfo("life");
			main.getProductInfo("unknown");
		});
		assertEquals(List.of("sendProductInfo(Extra life, $0.99)", "sendProductInfo(Failed, Failed)"), received(engine));
		assertFalse(Store.owns("life"));
	}

	@Test
	public void purchaseIsFalseWhenCancelledAndTrueWhenPaid() throws Exception
	{
		Thread engine = engine(() -> {
			main.PurchaseProduct("life");
			main.PurchaseProduct("life");
		});
		// Cancelling the first buy screen yields purchaseResult(false); the second launch then
		// gets request code 10001 and is paid.
		shadowOf(main).receiveResult(buyScreen().intent, Activity.RESULT_CANCELED, null);
		ShadowActivity.IntentForResult screen = buyScreen();
		assertEquals(10001, screen.requestCode);
		shadowOf(main).receiveResult(screen.intent, Activity.RESULT_OK, null);
		assertEquals(List.of("purchaseResult(false)", "purchaseResult(true)"), received(engine));
		assertFalse(Store.owns("life"));
	}

	@Test
	public void otherRequestCodeGoesToSuperclass() throws Exception
	{
		Thread engine = engine(() -> main.PurchaseProduct("life"));
		ShadowActivity.IntentForResult screen = buyScreen();
		// Request code 1 is not the purchase's, so the helper ignores it. Store stays unchanged
		// and the engine keeps waiting until the cancel below frees it.
		shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertFalse(Store.owns("life"));
		assertTrue(engine.isAlive());
		shadowOf(main).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("purchaseResult(false)"), received(engine));
	}

	@Test
	public void isMusicPlayingAsksAudioManager()
	{
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).setIsMusicActive(true);
		assertTrue(main.isMusicPlaying());
		shadowOf(audio).setIsMusicActive(false);
		assertFalse(main.isMusicPlaying());
	}

	@Test
	public void destroyReleasesHelperAndCheckerOnceItRan() throws Exception
	{
		// When Main is destroyed before any licence check, only the helper is released and
		// LicenseChecker logs nothing.
		controller.pause().stop().destroy();
		assertTrue(logged("IabHelper", "disposed"));
		assertTrue(ShadowLog.getLogsForTag("LicenseChecker").isEmpty());

		start();
		received(engine(() -> main.checkLicense("any key")));
		controller.pause().stop().destroy();
		assertTrue(logged("LicenseChecker", "destroyed"));
	}

	@Test
	public void licenceCallbackCodes()
	{
		SolrofenLibrary.MyLicenseCheckerCallback callback = main.new MyLicenseCheckerCallback();
		callback.allow();
		assertEquals(0, callback.returnResult);
		// the enum lists the errors in the order of their codes, 2 to 7
		for (ApplicationErrorCode code : ApplicationErrorCode.values())
		{
			callback.applicationError(code);
			// For example, NOT_MARKET_MANAGED has ordinal 2, so returnResult must be 4.
			assertEquals(code.ordinal() + 2, callback.returnResult);
		}
	}

	@Test
	public void licenceCallbackWhileFinishingChangesNothing()
	{
		// Once Main is finishing, every callback is ignored: done stays false and returnResult
		// keeps its starting value of -1.
		main.finish();
		SolrofenLibrary.MyLicenseCheckerCallback callback = main.new MyLicenseCheckerCallback();
		callback.allow();
		callback.dontAllow();
		callback.applicationError(ApplicationErrorCode.NOT_MARKET_MANAGED);
		assertFalse(callback.done);
		assertEquals(-1, callback.returnResult);
	}
}
