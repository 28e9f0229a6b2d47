/*
 * Tests the gallery activity, which is rebuilt for each test because JUnit creates a new instance
 * per test method and the fields build it. Pages are the images in the photos asset folder, and
 * each item's linkUrl holds its asset path. Saving asks for WRITE_EXTERNAL_STORAGE with request
 * code 991. It writes the shown page as JPEG into folder_name under external storage, named
 * file_name plus the page index plus ".jpg", and reports the outcome with a toast. grantAndSave
 * grants the permission, feeds the granted result straight to the activity, and waits for that
 * toast.
 */
package lannetra.assistant.chenger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static lannetra.assistant.chenger.DeviceRunner.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lannetra.assistant.chenger.propors.HboActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.github.ybq.parallaxviewpager.ParallaxViewPager;

@RunWith(DeviceRunner.class)
public class HboActivityTest {

    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final HboActivity activity = Robolectric.setupActivity(HboActivity.class);
    private final ParallaxViewPager pager = activity.findViewById(R.id.viewpager);
    private final File folder = new File(Environment.getExternalStorageDirectory(),
            activity.getString(R.string.folder_name));

    private void grantAndSave() throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // The result is delivered directly, with no permission dialog, so the activity's save path
        // runs at once.
        activity.onRequestPermissionsResult(991, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        // The save finishes off the main thread. The extra 200 ms sleep and idle let work posted
        // after the toast run too, such as the dialog dismissal checked later.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void forgetGlide() throws ReflectiveOperationException {
        DeviceRunner.forgetGlide();
    }

    @Test
    public void pagesAreTheFolderImagesDrawnByGlide() throws Exception {
        BannerPagerAdapter adapter = (BannerPagerAdapter) pager.getAdapter();
        List<String> links = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            links.add(adapter.getItem(i).getLinkUrl());
        }
        // The adapter's order is not asserted, so the paths are sorted in natural order. Uppercase
        // sorts first: "photos/FOREST.JPG" precedes "photos/sea.jpg" because 'F' (70) is below 's'
        // (115).
        links.sort(null);
        assertEquals(Arrays.asList("photos/FOREST.JPG", "photos/sea.jpg", "photos/sun.png"), links);

        ImageView page = (ImageView) pager.getChildAt(0);
        // The child must be an ImageView whose drawable Glide sets asynchronously, so the check
        // waits.
        waitUntil(() -> page.getDrawable() != null);
    }

    @Test
    public void saveAsksForPermissionThenWritesShownPageAsJpeg() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(991, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A denied result and an empty result, as Android delivers for an interrupted request,
        // both save nothing: there is no toast and no folder.
        activity.onRequestPermissionsResult(991, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(991, new String[0], new int[0]);
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists());

        // Page index 1 makes the file name end in "1.jpg". The first two bytes FF D8 are the JPEG
        // start-of-image marker.
        pager.setCurrentItem(1);
        grantAndSave();
        assertEquals(activity.getString(R.string.success_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String name = activity.getString(R.string.file_name) + "1.jpg";
        byte[] jpeg = Files.readAllBytes(new File(folder, name).toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void saveReportsErrorWhenFolderIsAFile() throws Exception {
        // A plain file placed at the folder's path blocks the folder. The save reports a single
        // error toast and leaves the file as it was.
        assertTrue(folder.getParentFile().mkdirs() || folder.getParentFile().isDirectory());
        assertTrue(folder.createNewFile());
        grantAndSave();
        assertEquals(activity.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(folder.isFile());
    }

    /**
     * The current page stays at index 0, so pointing item 0's asset path at a missing asset makes
     * the save fail with one error toast and the dialog closed.
     */
    @Test
    public void saveReportsErrorWhenAssetIsGone() throws Exception {
        ((BannerPagerAdapter) pager.getAdapter()).getItem(0).setLinkUrl("photos/gone.jpg");
        grantAndSave();
        assertEquals(activity.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeGoesBack() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
