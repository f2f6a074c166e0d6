/*
 * Tests how the config lists are filled. At start-up they come from the bundled asset; a newer XML
 * inserted into the rom-update provider replaces them, unless the saved file in the files dir has
 * a higher version. Broken remote XML changes nothing. Index 0 of getConfigLists holds the
 * panel_forbidden names and index 2 the auto_hide names, as the XML helper and the assertions
 * show.
 */
package com.coloros.personalassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.coloros.personalassistant.core.RomUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The app's start-up load has run in setUp; the remote cases run it again, as the next start
 * would, after the rom-update provider or the saved file changed.
 */
@RunWith(FreshAppRunner.class)
public class DynamicConfigTest {
    private static final String NAME = "apps_personal_assistant_dynamic_config_list";
    private static final String CAMERA = "com.android.camera.CameraActivity";

    @Before
    public void setUp() {
        PanelHost.setUp();
    }

    /**
     * Builds a config with the given version, one panel_forbidden item and a fixed auto_hide item;
     * for example, xml(2, "a.Remote") should end as list 0 == [a.Remote] and list 2 == [a.Hide].
     */
    private static String xml(int version, String forbidden) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><config><version>" + version + "</version>"
                + "<panel_forbidden><item name=\"" + forbidden + "\"/></panel_forbidden>"
                + "<auto_hide><item name=\"a.Hide\"/></auto_hide></config>";
    }

    /**
     * Inserts the XML under the filter name into the provider's update list, where the next
     * loadAllConfigs reads it.
     */
    private void remote(String xml) {
        ContentValues values = new ContentValues();
        values.put("filterName", NAME);
        values.put("xml", xml);
        PanelHost.app().getContentResolver().insert(
                Uri.parse("content://com.nearme.romupdate.provider.db/update_list"), values);
    }

    /**
     * The file a newer remote config is written to, named by the filter name plus ".xml".
     */
    private File savedFile() {
        return new File(PanelHost.app().getFilesDir(), NAME + ".xml");
    }

    /**
     * The reload finishes off the calling thread, so this polls for up to 3 s until list 0 is a
     * different object from before, comparing references and not contents. When nothing replaces
     * the list, as with broken XML, it waits out the full 3 s and returns the old list.
     */
    private List<String> forbiddenAfterLoad() {
        List<String> before = RomUpdateManager.getConfigLists().get(0);
        RomUpdateManager.getInstance(PanelHost.app()).loadAllConfigs();
        long end = System.currentTimeMillis() + 3000;
        while (RomUpdateManager.getConfigLists().get(0) == before && System.currentTimeMillis() < end) {
            PanelHost.sleep(10);
        }
        return RomUpdateManager.getConfigLists().get(0);
    }

    @Test
    public void assetFillsTheLists() {
        // Each of the four lists holds the single entry the bundled asset gives it.
        assertEquals(List.of(CAMERA), RomUpdateManager.getConfigLists().get(0));
        assertEquals(List.of("com.android.incallui.InCallActivity"), RomUpdateManager.getConfigLists().get(1));
        assertEquals(List.of("com.android.systemui.recents.RecentsActivity"), RomUpdateManager.getConfigLists().get(2));
        assertEquals(List.of("com.tencent.mm"), RomUpdateManager.getConfigLists().get(3));
    }

    @Test
    public void newerRemoteXmlIsSavedAndLoaded() throws Exception {
        remote(xml(2, "a.Remote"));
        assertEquals(List.of("a.Remote"), forbiddenAfterLoad());
        assertEquals(List.of("a.Hide"), RomUpdateManager.getConfigLists().get(2));
        // The saved text must equal the inserted XML exactly.
        assertEquals(xml(2, "a.Remote"), Files.readString(savedFile().toPath()));
    }

    @Test
    public void newerSavedFileWinsOverOlderRemote() throws Exception {
        // The saved file at version 3 beats the remote at version 2, so list 0 takes the saved
        // item.
        Files.writeString(savedFile().toPath(), xml(3, "a.Saved"));
        remote(xml(2, "a.Remote"));
        assertEquals(List.of("a.Saved"), forbiddenAfterLoad());
    }

    @Test
    public void brokenRemoteXmlLeavesTheAsset() {
        // Truncated XML: the load must fail to parse it, keep the asset list and write no file.
        remote("<config><version>nine");
        assertEquals(List.of(CAMERA), forbiddenAfterLoad());
        assertTrue(!savedFile().exists());
    }
}
