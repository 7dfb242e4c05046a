package com.elnotix.fatty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.Store;
import com.ideaworks3d.marmalade.ShadowSolrofenLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start, not a test: does the Marmalade host's part under Robolectric. It starts Main, calls
 * each job from an engine thread as the engine would, answers the buy screen as the store does
 * (unpaid: cancelled), destroys Main and prints what the engine received.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	@Test
	public void run() throws Exception
	{
		Store.clear();
		Store.sell("extra_life", "Extra life", "$0.99");
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();

		Thread engine = new Thread(() -> {
			main.checkLicense("any public key");
			main.getProductInfo("extra_life");
			main.getProductInfo("not_in_store");
			main.PurchaseProduct("extra_life");
			System.out.println("engine: isMusicPlaying() = " + main.isMusicPlaying());
		}, "engine");
		engine.start();

		ShadowActivity host = shadowOf(main);
		while (engine.isAlive())
		{
			ShadowActivity.IntentForResult buyScreen = host.getNextStartedActivityForResult();
			if (buyScreen != null)
			{
				System.out.println("store: buy screen for " + buyScreen.intent.getStringExtra("sku") + ", left unpaid");
				host.receiveResult(buyScreen.intent, Activity.RESULT_CANCELED, null);
			}
			Thread.sleep(10);
		}
		controller.pause().stop().destroy();

		for (String call : ((ShadowSolrofenLibrary) Shadow.extract(main)).received)
		{
			System.out.println("engine received: " + call);
		}
	}
}
