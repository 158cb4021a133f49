/*
 * Checks the help topic list against a list built independently from the raw help_listitems XML.
 * That list holds the general topics (ids starting with "-") and the topics whose id is among the
 * edition's alarm types, drops the two cloud topics in the US and Canada, and is followed by "8",
 * "9" and "10". Each case saves the country through RegionHelper and then shows a fresh list page
 * in a PadPageHost, whose started activities it reads. The door alarm switch lives on the
 * OEMMoudle singleton, so tearDown turns it back on for the next test.
 */
package com.mm.android.pad.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.more.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Which help topics the help list shows: by the functions of the edition and by the region. */
@RunWith(RobolectricTestRunner.class)
public class HelpItemsRulesTest {
    private Application app;
    private PadPageHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new PadPageHost();
    }

    @After
    public void tearDown() {
        host.close();
        // Without this reset, one test that turns the door functions off would change the topics
        // that every later test expects.
        OEMMoudle.instance().setEnableDoorAlarm(true);
    }

    /**
     * Saves the country, shows a fresh page and collects the topic ids in adapter order; any shown
     * topic with a zero title resource id fails here.
     */
    private List<String> shownIds(String country) {
        RegionHelper.saveCountry(app, country);
        UniHelpListFragment_pad page = host.show(new UniHelpListFragment_pad(), null);
        ListView list = (ListView) page.getView().findViewById(R.id.list);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            UniHelpListFragment_pad.HelpListItem item = (UniHelpListFragment_pad.HelpListItem) list.getAdapter().getItem(i);
            assertNotEquals("title of topic " + item.getId(), 0, item.getTitleId());
            ids.add(item.getId());
        }
        return ids;
    }

    /** The ids of help_listitems, in their order, that are general (-1 to -4) or a function of this edition. */
    private List<String> expectedTopicIds(boolean withCloud) throws Exception {
        List<String> functions = Arrays.asList(CommonUtility.getAlarmTypes(app));
        List<String> ids = new ArrayList<>();
        XmlPullParser parser = android.util.Xml.newPullParser();
        parser.setInput(app.getResources().openRawResource(R.raw.help_listitems), "UTF-8");
        // Takes the text of each id element in document order, so the expected list keeps the
        // file's order; "-3" and "-4" count as general but are dropped when withCloud is false.
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e == XmlPullParser.START_TAG && "id".equals(parser.getName())) {
                String id = parser.nextText();
                boolean general = id.startsWith("-");
                boolean cloud = id.equals("-3") || id.equals("-4");
                if ((general || functions.contains(id)) && (withCloud || !cloud)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    @Test
    public void topicsAreTheGeneralAndEditionOnesThenDoorAlarmBoxAndFaq() throws Exception {
        List<String> expected = expectedTopicIds(true);
        // The page is expected to append topics 8, 9 and 10, in that order, after those taken from
        // the file.
        expected.addAll(Arrays.asList("8", "9", "10"));
        assertEquals(expected, shownIds("DE"));
        // Proves the DE list really holds both cloud topics, so the US and Canada case checks a
        // real difference.
        assertTrue(expected.containsAll(Arrays.asList("-3", "-4")));
    }

    @Test
    public void cloudTopicsAreLeftOutInTheUsAndCanada() throws Exception {
        List<String> expected = expectedTopicIds(false);
        expected.addAll(Arrays.asList("8", "9", "10"));
        assertEquals(expected, shownIds("US"));
        assertEquals(expected, shownIds("CA"));
    }

    @Test
    public void doorAndAlarmBoxTopicsNeedTheDoorFunctions() throws Exception {
        OEMMoudle.instance().setEnableDoorAlarm(false);
        List<String> ids = shownIds("DE");
        // With the door functions off, topic 10 still closes the list while 8 and 9 are gone.
        assertEquals("10", ids.get(ids.size() - 1));
        assertTrue(!ids.contains("8") && !ids.contains("9"));
    }

    @Test
    public void aTopicOpensItsPageAndTheTitleImageTheFeedbackPage() {
        RegionHelper.saveCountry(app, "DE");
        UniHelpListFragment_pad page = host.show(new UniHelpListFragment_pad(), null);
        ListView list = (ListView) page.getView().findViewById(R.id.list);
        // Position 2 is the third row; for DE it is the preview topic, which opens the English
        // preview help page with the preview title.
        list.performItemClick(null, 2, 2);
        Intent topic = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("file:///android_asset/help/html-en/help_Preview.html", topic.getStringExtra("URL"));
        assertEquals(R.string.menu_title_preview, topic.getIntExtra("title_center", 0));

        // The right-hand title image opens the feedback page; its intent is the next one started
        // after the topic's.
        page.getView().findViewById(R.id.title_right_image).performClick();
        Intent feedback = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("https://mobile.vendor.example/feedback/feedback.jsp", feedback.getStringExtra("URL"));
        assertEquals(R.string.fun_feedback, feedback.getIntExtra("title_center", 0));
    }
}
