/*
 * Tests StorageUtils.checkStorage, formatSize and clearCache under Robolectric. check() records
 * the callbacks as text in the order they fire: permission, obb, space, then complete. Because of
 * that, tests compare whole strings or split on the obb entry. Storage starts with no all-files
 * access, no obb folder, no tree grant and zero free space.
 */
package com.dalmeria.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    private Application app;
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        allFilesAccess(AppOpsManager.MODE_DEFAULT); // 与真机相同：未授予所有文件访问
    }

    private void allFilesAccess(int mode) {
        // Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package, which is what
        // the all-files access check reads.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** 按回调顺序记下 checkStorage 的结果 */
    private String check() {
        final StringBuilder result = new StringBuilder();
        StorageUtils.checkStorage(app, new StorageUtils.StorageCallback() {
            public void onPermissionResult(boolean success) {
                result.append("permission ").append(success).append("; ");
            }

            public void onSpaceChecked(boolean enough, long required, long available) {
                result.append("space ").append(enough).append(' ').append(required).append(' ').append(available).append("; ");
            }

            public void onCheckComplete(boolean hasStoragePermission, boolean isStorageEnough, boolean hasObbPermission) {
                // There is no separator after complete, since it is the last callback.
                result.append("complete ").append(hasStoragePermission).append(' ').append(isStorageEnough).append(' ').append(hasObbPermission);
            }

            public void onObbResult(boolean success) {
                result.append("obb ").append(success).append("; ");
            }
        });
        return result.toString();
    }

    private void grantTree(String documentPath) {
        // Persists a read-and-write tree grant from the external storage provider, the only kind
        // that FileAccessHelper.canAccess counts.
        app.getContentResolver().takePersistableUriPermission(
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", documentPath),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    @Test
    public void storagePermissionFromAndroid11IsAllFilesAccess() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Legacy read and write grants alone give permission false, so on this SDK storage
        // permission means all-files access.
        assertEquals("permission false; obb false; space false 66 0; complete false false false", check());
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // With all-files access allowed, the result is true even though WRITE is denied.
        assertEquals("permission true; obb false; space false 66 0; complete true false false", check());
    }

    @Test
    public void obbAndDataAccessNeedWritableObbAndDataTreeGrant() {
        // A grant on another game's subfolder does not cover Android/data, so obb is false even
        // with the obb folder present.
        grantTree("primary:Android/data/com.other.game");
        new File(storage, "Android/obb").mkdirs();
        assertTrue(check().contains("obb false;"));
        new File(storage, "Android/obb").delete();
        grantTree("primary:Android/data");
        // The right grant without an obb folder is still false; both are needed.
        assertTrue(check().contains("obb false;"));
        new File(storage, "Android/obb").mkdirs();
        assertTrue(check().contains("obb true;"));
    }

    @Test
    public void spaceIsEnoughWhenAvailableCoversTotalSize() {
        // The stats are 100 blocks, 1 free and 1 available; the shadow reports 4096 bytes for that
        // one block, and 4096 ≥ 66 is enough.
        ShadowStatFs.registerStats(storage, 100, 1, 1);
        // Splitting on the obb entry drops the permission and obb parts, which these stats do not
        // affect.
        assertEquals("space true 66 4096; complete false true false", check().split("obb false; ")[1]);
        ShadowStatFs.registerStats(storage, 100, 0, 0);
        // Zero available bytes is below 66, and "not enough" also turns the second complete flag
        // false.
        assertEquals("space false 66 0; complete false false false", check().split("obb false; ")[1]);
    }

    @Test
    public void formatSizeSwitchesUnitAtEachBoundary() {
        // Below 1024, sizes print as whole bytes; from each power of 1024 they print with one
        // decimal and the next unit.
        assertEquals("1023B", StorageUtils.formatSize(1023));
        assertEquals("1.0K", StorageUtils.formatSize(1024));
        assertEquals("1.0M", StorageUtils.formatSize(1024 * 1024));
        assertEquals("1.0G", StorageUtils.formatSize(1024L * 1024 * 1024));
    }

    @Test
    public void clearCacheCopiesTheInstallContentToExternalStorage() throws Exception {
        String obb = "Android/obb/com.dalmeria.game/main.1.com.dalmeria.game.obb";
        String data = "Android/data/com.dalmeria.game/data.txt";
        StorageUtils.clearCache(app);
        // A second call must not duplicate entries, so pathList still holds exactly the two files.
        StorageUtils.clearCache(app);
        List<String> copied = new ArrayList<>(StorageUtils.pathList);
        // The list is sorted because copy order is not asserted; data sorts before obb.
        Collections.sort(copied);
        assertEquals(Arrays.asList(new File(storage, data).getPath(), new File(storage, obb).getPath()), copied);
        long total = 0;
        for (String path : new String[]{obb, data}) {
            byte[] copy = Files.readAllBytes(new File(storage, path).toPath());
            try (InputStream in = app.getAssets().open("sdcard/" + path)) {
                assertArrayEquals(in.readAllBytes(), copy);
            }
            total += copy.length;
        }
        // The copied bytes must sum to the declared total size.
        assertEquals(AppConstants.getTotalSize(), String.valueOf(total));
    }
}
