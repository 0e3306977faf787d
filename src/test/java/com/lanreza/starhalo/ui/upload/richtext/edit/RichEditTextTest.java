/*
 * Checks how a RichEditText turns added topics and user mentions into visible text, comma-joined
 * topic fields and wltag markup. Each test starts from the text "hi" with the caret at its end and
 * calls addTag or addUser. It then reads the result back through getText, getTags, getTagHashs,
 * getUserCount and getRichText. The cases cover a repeated topic, which is refused with a toast,
 * and topics whose name or hash is contained in another topic's.
 */
package com.lanreza.starhalo.ui.upload.richtext.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnobex.library.base.BaseContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A post's text with a topic and an @mention: the topic goes once only, and the post carries
 * the topic names and hashes and the wltag markup the feed reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RichEditTextTest {
    @Test
    public void topicAndMentionBecomeFieldsAndMarkup() {
        BaseContext.init(RuntimeEnvironment.getApplication(), false);
        RichEditText edit = new RichEditText(RuntimeEnvironment.getApplication());
        edit.setText("hi");
        // Caret at 2, the end of "hi", so the insertions come after the existing text; the
        // expected "hi #cats @Ann " shows the tokens separated by single spaces, with a trailing
        // space after the last one.
        edit.setSelection(2);
        edit.addTag("cats", "h1", "cats", "en");
        // Same name and hash as the line above: this is the duplicate, and it is expected to leave
        // the text with one "#cats" and to raise the toast checked below.
        edit.addTag("cats", "h1", "cats", "en");
        edit.addUser("u9", "Ann");

        assertEquals("The topic already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("hi #cats @Ann ", edit.getText().toString());
        // A single value with no comma, because the refused duplicate added nothing; the third
        // test shows that several topics are joined with commas in the order they were added.
        assertEquals("cats", edit.getTags());
        assertEquals("h1", edit.getTagHashs());
        assertEquals(1, edit.getUserCount());
        // The markup keeps the plain "hi " and then opens a tag element whose value is the topic
        // hash "h1", not its name.
        assertTrue(edit.getRichText().startsWith("hi <wltag type=\"tag\" value=\"h1\""));
        assertTrue(edit.getRichText().contains("<wltag type=\"user\" value=\"u9\""));
    }

    @Test
    public void topicWhoseNameBeginsAnotherKeepsItsOwnMarkup() {
        BaseContext.init(RuntimeEnvironment.getApplication(), false);
        RichEditText edit = new RichEditText(RuntimeEnvironment.getApplication());
        edit.setText("hi");
        edit.setSelection(2);
        edit.addTag("cats", "h1", "cats", "en");
        // "cat" is a prefix of "cats" but has a different hash, so it must count as a new topic
        // rather than a duplicate.
        edit.addTag("cat", "h2", "cat", "en");

        String rich = edit.getRichText();
        // With limit -1, split keeps trailing empty pieces, so the number of pieces minus one is
        // the number of "<wltag " openings; for example, "hi <wltag a> <wltag b>" splits into 3
        // pieces, giving 2, one element per topic.
        assertEquals(2, rich.split("<wltag ", -1).length - 1);
        assertTrue(rich.contains("value=\"h1\""));
        // The "#cats" element closes and is followed directly by the h2 element, which shows that
        // the shorter name's markup was not placed inside the longer one's text.
        assertTrue(rich.contains(">#cats</wltag> <wltag type=\"tag\" value=\"h2\""));
        assertTrue(rich.endsWith(">#cat</wltag> "));
    }

    @Test
    public void topicWhoseHashIsPartOfAnotherIsAdded() {
        BaseContext.init(RuntimeEnvironment.getApplication(), false);
        RichEditText edit = new RichEditText(RuntimeEnvironment.getApplication());
        edit.setText("hi");
        edit.setSelection(2);
        // "h1" is contained in "h12", so this checks that a hash match inside a longer hash is not
        // taken as a duplicate: both topics are added and both hashes are kept in order.
        edit.addTag("cats", "h12", "cats", "en");
        edit.addTag("cat", "h1", "cat", "en");

        assertEquals("hi #cats #cat ", edit.getText().toString());
        assertEquals("h12,h1", edit.getTagHashs());
    }
}
