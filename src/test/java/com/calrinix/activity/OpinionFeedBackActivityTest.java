/*
 * Fills OpinionFeedBackActivity's two fields, clicks submit and checks what StandInServer's
 * feedback list received. setUp records that list's size first, since it holds posts from earlier
 * tests, and builds the screen.
 */
package com.calrinix.activity;

import static com.calrinix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.calrinix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer;

/** Feedback needs both fields and is POSTed to comment.json. */
@RunWith(RobolectricTestRunner.class)
public class OpinionFeedBackActivityTest {
	private OpinionFeedBackActivity screen;
	private int received;

	@Before
	public void setUp() {
		StandInServer.start();
		// Later checks compare against this count, not against zero.
		received = StandInServer.feedback.size();
		screen = Robolectric.buildActivity(OpinionFeedBackActivity.class).setup().get();
	}

	@Test
	public void anEmptyOrBlankFieldSendsNothing() {
		// One pair has an empty content field, the other a contact of only spaces.
		for (String[] fields : new String[][] { { "", "13800138000" }, { "画面很清晰", "   " } }) {
			submit(fields[0], fields[1]);
			assertEquals("请填写您的反馈内容和联系方式", ShadowToast.getTextOfLatestToast());
			// no request: its progress dialog never shows
			assertNull(ShadowDialog.getLatestDialog());
		}
		// Nothing reached the server, and the screen stays open.
		assertEquals(received, StandInServer.feedback.size());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void filledFieldsArePostedAndTheScreenCloses() {
		// The content arrives trimmed, as the expected map shows; the contact has no outer spaces.
		submit(" 希望多放些老电影 ", "qq 10001");
		waitFor(() -> StandInServer.feedback.size() > received);
		Map<String, String> expected = new LinkedHashMap<>();
		expected.put("content", "希望多放些老电影");
		expected.put("contact", "qq 10001");
		// Map equality ignores order, so any map with these two entries matches.
		assertEquals(expected, StandInServer.feedback.get(received));
		waitFor(screen::isFinishing);
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
	}

	private void submit(String content, String contact) {
		((EditText) screen.findViewById(R.id.et_activity_OpinionFeedBack_Contents)).setText(content);
		((EditText) screen.findViewById(R.id.et_activity_OpinionFeedBack_ContactInformation)).setText(contact);
		screen.findViewById(R.id.rl_activity_OpinionFeedBack_Submit).performClick();
	}
}
