/*
 * Robolectric tests for WaquShowDownLoadHelper, which fetches role, action and dress archives plus
 * AR archives from the host in the app preferences and unpacks them under FileHelper's show
 * folder. setUp serves the parent of the /xiu test resource folder through StubServer, so archive
 * URLs resolve to files that ship with the tests, and it signs in user u1. Downloads finish off
 * the test thread, so the listeners record outcomes in a thread-safe list and the tests wait on it
 * with waitFor. zips counts the .zip files left behind, which tells whether unpacking has finished
 * and cleaned up.
 */
package com.telvotra.android.vertical_s_bailongma.live.helper;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.waitFor;
import static org.junit.Assert.*;

import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.model.WaquAr;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.waqushow.ui.WaquShow;
import com.telvotra.android.vertical_s_bailongma.waqushow.ui.WaquShowAsset;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.FileHelper;
import com.waqu.android.framework.utils.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WaquShowDownLoadHelperTest {

    /**
     * Only the failure test uses this folder, to serve a layout that lists an archive it cannot
     * deliver.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    /**
     * CopyOnWriteArrayList lets download threads append while the test thread reads the list in
     * waitFor.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Outcomes are recorded as "complete <roleId>" or "fail", so a whole sequence compares as one
     * string such as "[complete r1, fail, fail, fail]".
     */
    private final WaquShowDownLoadHelper.DownloadWaquShowListener listener = new WaquShowDownLoadHelper.DownloadWaquShowListener() {
        @Override
        public void onComplete(ImExtUserInfo tempXiu, WaquShow.PreviewShow previewShow) {
            calls.add("complete " + previewShow.roleId);
        }

        @Override
        public void onFail() {
            calls.add("fail");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Serving the parent folder makes a path such as /files/xiu/dress/8.zip map to the
        // resource file, as the AR test's URL shows.
        server = serve(new File(getClass().getResource("/xiu").toURI()).getParentFile());
        UserInfo user = new UserInfo();
        user.uid = "u1";
        Session.getInstance().login(user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The host preference is rewritten with each new server, because a restarted server may have a
     * different base URL.
     */
    private static StubServer serve(File files) throws Exception {
        StubServer server = new StubServer(files);
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, server.getBaseUrl());
        return server;
    }

    private static File show(String path) {
        return new File(FileHelper.getWaquShowDir() + path);
    }

    /** The archives left in the role, action and dress folders. */
    private static int zips() {
        int count = 0;
        for (String kind : new String[]{"role", "action", "dress"}) {
            // list() returns null when a folder does not exist yet, and that case counts as no
            // archives.
            for (String name : show(kind).list() != null ? show(kind).list() : new String[0]) {
                count += name.endsWith(".zip") ? 1 : 0;
            }
        }
        return count;
    }

    private static boolean complete(String roleId, String actionId, int[] dressIds) throws Exception {
        // isWaquShowComplete is private and static, so it is reached by reflection and invoked
        // with a null receiver.
        Method method = WaquShowDownLoadHelper.class.getDeclaredMethod("isWaquShowComplete", String.class, String.class, int[].class);
        method.setAccessible(true);
        return (Boolean) method.invoke(null, roleId, actionId, dressIds);
    }

    @Test
    public void everyArchiveIsFetchedUnzippedAndDeletedAndOldActionsGoOnce() throws Exception {
        // A stale action folder exists before the first bulk download, and the assert made
        // straight after the call shows it is removed synchronously.
        show("action/old").mkdirs();
        WaquShowDownLoadHelper.downloadWaquShowZips();
        assertFalse(show("action/old").exists());
        File ar = new File(FileHelper.getArDir() + "ar1_1.zip");
        // The wait ends only when every archive has been unpacked and deleted, the last role and
        // dress are present and the AR file is saved.
        waitFor(() -> zips() == 0 && WaquShowAsset.isDressExist("8") && WaquShowAsset.isRoleExist("r2") && ar.isFile());
        assertEquals(0, zips());
        // the AR archive stays zipped, named by its id and version
        assertTrue(ar.isFile());
        assertTrue(WaquShowAsset.isRoleExist("r1") && WaquShowAsset.isActionExist("action_peer", "a1"));
        // dress 7 is only in the roles' own dress archive
        assertTrue(WaquShowAsset.isDressExist("7") && WaquShowAsset.isDressExist("1"));

        // The same folder made again survives a second bulk run, so old actions are cleared only
        // once.
        show("action/old").mkdirs();
        WaquShowDownLoadHelper.downloadWaquShowZips();
        assertTrue(show("action/old").exists());
    }

    @Test
    public void aShowsPartsCompleteOnceWhenAllAreThereAndFailuresAreReported() throws Exception {
        // The activity is built but never created; it only serves as the outer instance that
        // PreviewShow needs.
        AvLiveActivity room = Robolectric.buildActivity(AvLiveActivity.class).get();
        WaquShow.PreviewShow preview = new WaquShow(room).new PreviewShow("r1", "a1", new int[]{8, 2, 3, 4, 5, 6, 7});
        // The part list names one role, one action and dress 8; with the preview's dress ids this
        // is the show whose completeness is checked below.
        WaquShowDownLoadHelper.downloadWaquShowZip(null, preview, "role:r1;action:a1;dress:8,", listener);
        waitFor(() -> !calls.isEmpty() && zips() == 0);
        // The extra 200 ms gives a duplicate callback time to arrive, so the exact-string assert
        // proves there was only one.
        Thread.sleep(200);
        assertEquals("[complete r1]", calls.toString());
        assertTrue(complete("r1", "a1", null));
        // The assert expects -1 to be accepted in place of a dress id, while dress 9, never
        // downloaded, makes the next show incomplete.
        assertTrue(complete("r1", "a1", new int[]{-1, 2, 3, 4, 5, 6, 8}));
        assertFalse(complete("r1", "a1", new int[]{9, 2, 3, 4, 5, 6, 7}));
        assertFalse(complete("r1", "a2", null));
        assertFalse(complete("r2", null, null));

        // An action the server does not hold is reported as a failure.
        WaquShowDownLoadHelper.downloadWaquShowZip(null, preview, "action:a9;", listener);
        waitFor(() -> calls.size() == 2);
        // a server that lists an archive it cannot serve
        server.stop();
        // A directory with the archive's name makes the path exist on the server's disk while no
        // file can be read from it.
        new File(tmp.getRoot(), "xiu/dress/9.zip").mkdirs();
        server = serve(tmp.getRoot());
        WaquShowDownLoadHelper.downloadWaquShowZip(null, preview, "dress:9", listener);
        waitFor(() -> calls.size() == 3);
        server.stop();
        // With no server at all, even a request for dress 8, already downloaded earlier, is
        // expected to end in fail.
        WaquShowDownLoadHelper.downloadWaquShowZip(null, preview, "dress:8", listener);
        waitFor(() -> calls.size() == 4);
        assertEquals("[complete r1, fail, fail, fail]", calls.toString());
    }

    @Test
    public void archivesAskedForWhileAllAreDownloadingCompleteAndAllStillCome() throws Exception {
        AvLiveActivity room = Robolectric.buildActivity(AvLiveActivity.class).get();
        File ar = new File(FileHelper.getArDir() + "ar1_1.zip");
        for (int i = 0; i < 8; i++) {
            // Every round starts from no show files and no AR file, so both downloads race for r2
            // and a2 from scratch eight times.
            FileHelper.delete(FileHelper.getWaquShowDir());
            ar.delete();
            calls.clear();
            // both downloads fetch r2 and a2 at once, as the room does on a first visit
            WaquShowDownLoadHelper.downloadWaquShowZips();
            WaquShowDownLoadHelper.downloadWaquShowZip(null, new WaquShow(room).new PreviewShow("r2", "a2", null),
                    "role:r2;action:a2;", listener);
            waitFor(() -> !calls.isEmpty() && zips() == 0 && WaquShowAsset.isDressExist("8") && ar.isFile());
            // Exactly one completion per round is expected, even though the bulk download fetches
            // the same archives at the same time.
            assertEquals("[complete r2]", calls.toString());
            assertTrue(WaquShowAsset.isActionExist("action", "a4") && ar.isFile() && zips() == 0);
        }
    }

    @Test
    public void arArchiveIsFetchedAndRenamedOnceAndFilesAreRead() throws Exception {
        WaquShowDownLoadHelper.GetArContentListener arListener = new WaquShowDownLoadHelper.GetArContentListener() {
            @Override
            public void onArFileDownloadSuccess(String arPath) {
                calls.add(arPath);
            }

            @Override
            public void onArFileDownloadFail() {
                calls.add("fail");
            }
        };
        WaquAr ar = new WaquAr();
        ar.arId = "x";
        ar.version = "2";
        // Any served zip will do as the AR payload, since the AR archive is saved without being
        // unpacked.
        ar.downloadUrl = server.getBaseUrl() + "/files/xiu/dress/8.zip";
        WaquShowDownLoadHelper.getArPath(ar, arListener);
        waitFor(() -> calls.size() == 1);
        // The saved file name joins arId and version with an underscore, here x_2.zip.
        String path = FileHelper.getArDir() + "x_2.zip";
        assertTrue(new File(path).isFile());
        // The file is already on disk, so the second call is asserted without waiting: it reports
        // the same path before returning.
        WaquShowDownLoadHelper.getArPath(ar, arListener);
        assertEquals("[" + path + ", " + path + "]", calls.toString());

        File json = tmp.newFile("a.json");
        try (FileWriter writer = new FileWriter(json)) {
            writer.write("{\"anim\":\"hug\"}");
        }
        // readJsonFile returns the file's text unchanged.
        assertEquals("{\"anim\":\"hug\"}", WaquShowDownLoadHelper.readJsonFile(json.getPath()));
    }
}
