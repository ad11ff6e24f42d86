/*
 * Two scenario tests for config handling. The first loads .cfg files from three folders through
 * VersionManager.loadEntries, fetches more from an UpdateServer with fetchRemote, reloads from
 * disk, and reads build and channel info through GameUtil. The second serves a [prompt] section,
 * launches KXQP, and drives PromptActivity's two buttons and its check box, watching requests and
 * shared preferences.
 */
package com.galtenor.open;

import static com.galtenor.open.ShellLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.galtenor.server.UpdateServer;

import java.io.File;
import java.nio.file.Files;

import org.apache.http.params.BasicHttpParams;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Prompts, config entries and build info. */
@RunWith(RobolectricTestRunner.class)
public class ShellConfigTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void s9EntriesOfEveryFolderAndTheServerAndBuildInfo() throws Exception {
        // The file mixes a comment line, a blank line and spaces around '=', all of which the
        // parser must accept.
        write(new File(app.getFilesDir(), "lebian/local/a.cfg"), "# local\n[one]\nk = local\n\n[keep]\nk=1\n");
        write(new File(app.getCacheDir(), "lebian/b.cfg"), "[two]\nk=cache\n");
        write(new File(app.getFilesDir(), "lebian/server/c.cfg"), "[one]\nk=server\n");
        write(new File(app.getFilesDir(), "lebian/local/bad.cfg"), "[three]\nk=1\nno pair here\n");
        VersionManager vm = VersionManager.getInstance();
        vm.loadEntries(app);
        // Section [one] exists in both the local and the server folder, and the server folder's
        // value wins.
        assertEquals("server", vm.getEntry("one").get("k"));
        assertEquals("1", vm.getEntry("keep").get("k"));
        assertEquals("cache", vm.getEntry("two").get("k"));
        // A line without a key=value pair leaves section [three] out entirely.
        assertNull(vm.getEntry("three"));

        write(new File(tmp.getRoot(), "notice.cfg"), "[notice]\ntext=hello\n");
        UpdateServer server = server(tmp.getRoot());
        // The server's folder holds only notice.cfg; [update] with vercode 1 also comes back from
        // this fetch.
        vm.fetchRemote(new BasicHttpParams());
        server.stop();
        assertEquals("1", vm.getEntry("update").get("vercode"));
        assertEquals("hello", vm.getEntry("notice").get("text"));
        // After a reload from disk [notice] is still there, because the fetched config was saved
        // in the version folder under the package name.
        vm.loadEntries(app);
        assertEquals("hello", vm.getEntry("notice").get("text"));
        assertTrue(new File(vm.getVersionDir(), "com.galtenor.open.cfg").isFile());
        // With the server stopped, this fetch cannot connect, and the [update] entry is gone
        // afterwards.
        vm.fetchRemote(new BasicHttpParams());
        assertNull(vm.getEntry("update"));

        assertEquals("1.0", GameUtil.getVersionName(app));
        assertEquals("1", GameUtil.getVersionCode(app));
        assertEquals(1, GameUtil.getCompVersion(app));
        GameUtil util = GameUtil.getInstance();
        util.setContext(app);
        assertEquals("1_0", util.getChannelInfo());
        assertEquals("1.0", util.getCurrentMainVersion());
        // The query starts with the package, version code and name, platform 1, channel and SDK
        // level, in that order.
        assertTrue(GameUtil.getInfoQuery(app).startsWith("pkg=com.galtenor.open&vercode=1&vername=1.0&platform=1&ch=1_0&sdk=35&"));
    }

    @Test
    public void s8PromptWithTwoChoicesAndItsCheckBox() throws Exception {
        UpdateServer server = server(tmp.getRoot());
        write(new File(tmp.getRoot(), "prompt.cfg"), "[prompt]\ntitle=News\ntext=A new event\nyes=Open\nno=Close\n"
                + "permanent=1\nurl=" + server.url() + "prompt/open\n");
        KXQP kxqp = launch(null).get();
        awaitOutcome(kxqp);
        Intent intent = shadowOf(kxqp).getNextStartedActivity();
        assertEquals(PromptActivity.class.getName(), intent.getComponent().getClassName());
        // KXQP starts PromptActivity first and the game right after it.
        assertEquals(GAME, shadowOf(kxqp).getNextStartedActivity().getComponent().getClassName());

        PromptActivity close = Robolectric.buildActivity(PromptActivity.class, intent).setup().get();
        // Only the dialog line is compared; the activity's text lines are stripped out.
        assertEquals("dialog: News | A new event [Open] [Close]\n", screen(close).replaceAll("text: .*\n", ""));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(close.isFinishing());
        // Close sends nothing: the one request is the start-up check.
        assertEquals(1, server.requests.size());

        PromptActivity open = Robolectric.buildActivity(PromptActivity.class, intent).setup().get();
        // The dialog's custom view is the check box. Checking it writes gameUpdate=true to
        // excl_lb_prompt at once, and it is unchecked again before Open is pressed.
        CheckBox check = (CheckBox) shadowOf(dialog()).getView();
        assertEquals("Don't ask again", check.getText().toString());
        check.setChecked(true);
        assertTrue(app.getSharedPreferences("excl_lb_prompt", 0).getBoolean("gameUpdate", false));
        check.setChecked(false);
        click(AlertDialog.BUTTON_POSITIVE);
        await(open::isFinishing);
        assertEquals("/prompt/open", server.requests.get(1));
        // Open fetches the prompt's url as the second request and records prompt=true.
        assertTrue(app.getSharedPreferences("excl_lb_prompt", 0).getBoolean("prompt", false));

        kxqp = launch(null).get();
        awaitOutcome(kxqp);
        shadowOf(kxqp).getNextStartedActivity();
        // On the next launch a single activity starts and no prompt follows.
        assertNull(shadowOf(kxqp).getNextStartedActivity());
        server.stop();
    }
}
