/*
 * Checks the about screen, the menu's dialog and its store buttons, and taps on the special
 * slides. Each link is verified through the ACTION_VIEW intent that the activity started, read by
 * AssertOpened. With checkActivities on, an intent that no installed activity resolves fails, and
 * the app shows a toast instead.
 */
package nils.slideshow5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest
{
	private static void AssertOpened(Slideshow5000Activity activity, String link)
	{
		// getNextStartedActivity consumes each intent, so successive calls check the started
		// activities in order.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(link, intent.getDataString());
	}

	@Test
	public void aboutShowsTheVersionAndTheSupportMailLink()
	{
		ViewGroup content = Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(android.R.id.content);
		// The about text is the content view's first child.
		TextView about = (TextView)content.getChildAt(0);
		String text = about.getText().toString();
		assertTrue(text, text.contains("Slideshow5000") && text.contains("Version 1.0"));
		// The first URL span in the text is the mail link.
		assertEquals("mailto:support@mail.example", about.getUrls()[0].getURL());
	}

	@Test
	public void theMenuOpensWhatsNewAndTheStoreLinks()
	{
		Slideshow5000Activity activity = Robolectric.buildActivity(Slideshow5000Activity.class).setup().get();
		activity.findViewById(R.id.whatsNewButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Slideshow5000", shadowOf(dialog).getTitle().toString());

		activity.findViewById(R.id.buyProButton).performClick();
		AssertOpened(activity, "market://search?q=pname:example.slideshow5000_pro");
		activity.findViewById(R.id.photoFlightButton).performClick();
		AssertOpened(activity, "market://search?q=pname:example.slideshow.photoflightslideshow_pro");
		activity.findViewById(R.id.delphynButton).performClick();
		AssertOpened(activity, "market://search?q=pname:example.games.delphyn");
	}

	@Test
	public void withNoAppStoreTheLinksSaySo()
	{
		Slideshow5000Activity activity = Robolectric.buildActivity(Slideshow5000Activity.class).setup().get();
		// With this on, Robolectric's startActivity throws ActivityNotFoundException when nothing
		// resolves the intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (int button : new int[] { R.id.buyProButton, R.id.photoFlightButton, R.id.delphynButton })
			activity.findViewById(button).performClick();
		// Each of the three buttons shows one toast.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("Your device has no app store to open this link.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTapOnTheShowingSpecialSlidesOpensTheirStorePages() throws Exception
	{
		// No pictures: the free edition's rotation is nopics, buypro, visualisator
		Host.Prefs().putBoolean("shufflePref", false).putInt("spwanIntervalPref", 0).commit();
		Slideshow5000Activity activity = Robolectric.buildActivity(Slideshow5000Activity.class).setup().get();
		SlideShowRenderer renderer = (SlideShowRenderer)activity.GetRenderer();
		View glView = ((ViewGroup)activity.findViewById(R.id.glContainer)).getChildAt(0);
		Host.Start(renderer);
		String[] links = { "market://search?q=pname:example.slideshow5000_pro", "market://search?q=pname:example.visualisator5000" };
		for (int slide = 0; slide < 2; slide++)
		{
			// The first round waits for two throws (nopics, then buypro) and the second for one
			// more (visualisator), since 2 − slide gives 2 and then 1.
			Host.DrawUntilThrown(renderer, 2 - slide);
			// Framed red
			assertEquals(renderer.m_PictureRedTexture, renderer.m_PictureList.get(renderer.m_PictureList.size() - 1).m_Model.GetModelListReference()[0].GetMaterialReference().m_Texture);
			// A tap while a special slide is the newest picture opens its store page.
			glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			AssertOpened(activity, links[slide]);
		}
	}
}
