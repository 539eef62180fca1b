/*
 * Opens the about screen to check the header that BaseActivity adds: its back label and title, the
 * screen's own views kept beside it, and that pressing back finishes the activity so that a full
 * destroy leaves it no longer alive.
 */
package com.cyvolio.xlgameass.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The header that BaseActivity gives a screen: its texts, and back closing the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void headerShowsItsTextsAndBackFinishesTheScreen() {
		// setup() runs create, start and resume with a first layout, so the header's views exist
		// before they are read.
		ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
		AboutActivity activity = controller.get();
		View header = activity.findViewById(R.id.activity_header);
		assertEquals("返回", ((TextView) header.findViewById(R.id.text_item)).getText().toString());
		assertEquals("关于", ((TextView) header.findViewById(R.id.title_text)).getText().toString());
		assertNotNull("the screen's own views stay", activity.findViewById(R.id.about_version));
		assertTrue(activity.isAlive());

		header.findViewById(R.id.return_back).performClick();
		assertTrue(activity.isFinishing());
		// isFinishing only marks the request to close; the controller drives the rest of the
		// lifecycle so the last check sees the destroyed activity.
		controller.pause().stop().destroy();
		assertFalse(activity.isAlive());
	}
}
