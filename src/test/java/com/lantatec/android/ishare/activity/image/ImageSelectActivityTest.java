/*
 * Tests the image selection screen as a hosted web page drives it. A bridge call or the web view's
 * file chooser starts ImageSelectActivity for a result, with an action and a crop flag. The test
 * then plays the camera, gallery or crop app answering that screen, and passes the screen's result
 * back to the page. Finally it checks what reached the page's JavaScript callback or
 * ValueCallback. Each test opens a fresh PageHost on "/mine" and stops its backend afterwards.
 * Permissions exist only after grant; before that, the page shows a permission request, which a
 * test can deny by hand.
 */
package com.lantatec.android.ishare.activity.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.activity.PageHost;
import com.minofen.appbasemodule.storage.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 网页的拍照、相册、换头像和文件选择，以及选图页本身 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSelectActivityTest {
    /**
     * Prefix of the actions the page uses to open the select screen; the tests append "capture",
     * "gallery" or "all".
     */
    static final String ACTION = "com.lantatec.android.ishare.imageselect.";
    PageHost page;
    /**
     * The request the page started, kept so that returnToPage can deliver the select screen's
     * result against that same request.
     */
    Intent selectIntent;

    @Before
    public void openPage() throws Exception {
        page = new PageHost("/mine");
    }

    @After
    public void stopBackend() {
        page.backend.stop();
    }

    private void grant() {
        // Grants camera and storage read and write on the shadow application, so later bridge
        // calls open the select screen instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** 页面打开的选图页 (动作、是否裁剪) */
    private ImageSelectActivity startedSelect(String action, boolean crop) {
        // Takes the page's next started-for-result intent off the queue. The crop extra is read
        // with the opposite of the expected value as its default, so a missing extra fails the
        // check.
        selectIntent = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(ACTION + action, selectIntent.getAction());
        assertEquals(crop, selectIntent.getBooleanExtra("crop", !crop));
        // The activity is built from a copy, so selectIntent stays as the page sent it for
        // returnToPage.
        return Robolectric.buildActivity(ImageSelectActivity.class, new Intent(selectIntent)).setup().get();
    }

    private static ImageSelectActivity select(Intent intent) {
        // Builds and sets up a select screen straight from an intent, with no page behind it.
        return Robolectric.buildActivity(ImageSelectActivity.class, intent).setup().get();
    }

    /** 相机、相册或裁剪程序答复选图页 */
    private static Intent answer(ImageSelectActivity select, String action, int resultCode, Intent data) {
        // Takes the select screen's pending request and checks its action, then delivers
        // resultCode and data as that app's answer; the request is returned for callers that need
        // its extras.
        Intent started = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        shadowOf(select).receiveResult(started, resultCode, data);
        return started;
    }

    /** 选图页把结果交回页面 */
    private void returnToPage(ImageSelectActivity select) {
        // The select screen must already be finishing; its result code and intent are then handed
        // to the page as the answer to selectIntent.
        assertTrue(select.isFinishing());
        ShadowActivity shadow = shadowOf(select);
        shadowOf(page.activity).receiveResult(selectIntent, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** 页面回调收到的 Base64 是 JPEG */
    private void assertPageGotJpeg(String callback) {
        String js = page.lastJs();
        assertTrue(js, js.startsWith("javascript:" + callback + "('"));
        // The Base64 text lies between the first and last single quote of the call; the first two
        // decoded bytes must be FF D8, the JPEG start-of-image marker.
        byte[] image = Base64.decode(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\'')), Base64.DEFAULT);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{image[0], image[1]});
    }

    private static File photo(String name) throws Exception {
        // Writes a JPEG into the app files directory under the given name, to serve as the file a
        // gallery returns.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        PageHost.writeJpeg(new FileOutputStream(file));
        return file;
    }

    @Test
    public void userCameraPhotoReachesPageAsBase64Jpeg() throws Exception {
        grant();
        page.bridge.userCamera("photoCb");
        // Runs the queued bridge work so that the page actually starts the select screen.
        PageHost.idle();
        ImageSelectActivity select = startedSelect("capture", false);
        // 相机把照片写进 EXTRA_OUTPUT 给的 content URI；没给路径时是缓存目录的 photo.jpg
        Uri output = shadowOf(select).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lantatec.android.ishare.fileprovider", output.getAuthority());
        // Writing through the content resolver puts the bytes where the select screen later reads
        // its file.
        PageHost.writeJpeg(select.getContentResolver().openOutputStream(output));
        // The camera answers with no data; the file is known only from EXTRA_OUTPUT.
        answer(select, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        assertEquals(StoragePaths.instance.getExternalCacheDir() + "/photo.jpg",
                shadowOf(select).getResultIntent().getStringExtra("file"));
        returnToPage(select);
        assertPageGotJpeg("photoCb");
    }

    @Test
    public void headCbTakesImageFromGalleryThroughCrop() throws Exception {
        grant();
        page.bridge.takeUserImage("headCb");
        PageHost.idle();
        ImageSelectActivity select = startedSelect("all", true);
        // picBt starts an ACTION_GET_CONTENT request for the gallery.
        select.findViewById(R.id.picBt).performClick();
        answer(select, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("p.jpg"))));
        // With crop set, a gallery answer does not finish the screen but starts a crop request;
        // its input is a fileprovider URI, not the picked file URI.
        Intent crop = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("com.lantatec.android.ishare.fileprovider", crop.getData().getAuthority());
        // 裁剪程序经 EXTRA_OUTPUT 的 content URI (剪贴数据里授予写权限) 写 crop.jpg
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(output, crop.getClipData().getItemAt(0).getUri());
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        PageHost.writeJpeg(select.getContentResolver().openOutputStream(output));
        // Delivered directly rather than through answer, because the crop request was already
        // taken off the queue.
        shadowOf(select).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(StoragePaths.instance.getExternalCacheDir() + "/crop.jpg",
                shadowOf(select).getResultIntent().getStringExtra("file"));
        returnToPage(select);
        assertPageGotJpeg("headCb");
    }

    @Test
    public void userPhotosDeniedToastsAndMissingFileToasts() throws Exception {
        // No grant yet, so the bridge first asks for permissions.
        page.bridge.userPhotos("pickCb");
        PageHost.idle();
        // 系统的权限框：用户拒绝
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(page.activity.getString(R.string.getPermission_fail), ShadowToast.getTextOfLatestToast());
        // Robolectric records the permission request as a started activity with this action; once
        // it is taken, an empty queue shows that the denial opened no select screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(page.activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(page.activity).getNextStartedActivityForResult());

        grant();
        page.bridge.userPhotos("pickCb");
        PageHost.idle();
        ImageSelectActivity select = startedSelect("gallery", false);
        // The URI names a path that does not exist; the select screen still returns the path, and
        // the page then reports the missing file with a toast.
        answer(select, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///gone/p.jpg")));
        assertEquals("/gone/p.jpg", shadowOf(select).getResultIntent().getStringExtra("file"));
        returnToPage(select);
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captureWritesToGivenPathAndClosingGivesNoResult() {
        // With a "path" extra, the capture result names that path rather than the cache photo.jpg,
        // even though nothing was written there.
        ImageSelectActivity select = select(new Intent(ACTION + "capture").putExtra("path", "/sdcard/x/given.jpg"));
        answer(select, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        assertEquals("/sdcard/x/given.jpg", shadowOf(select).getResultIntent().getStringExtra("file"));

        // 取消、点空白处、相机没有给出结果：都关掉且不带结果
        for (int id : new int[]{R.id.cancelBt, R.id.sel_view_empty, R.id.cameraBt}) {
            // Each pass builds a fresh "all" screen with no crop extra.
            select = select(new Intent(ACTION + "all"));
            select.findViewById(id).performClick();
            if (id == R.id.cameraBt) {
                // cameraBt only starts the camera; the screen closes once the camera answers
                // RESULT_CANCELED.
                answer(select, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_CANCELED, null);
            }
            assertTrue(select.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
            assertNull(shadowOf(select).getResultIntent());
        }
    }

    @Test
    public void pageFileChooserGetsChosenFileUri() throws Exception {
        // 网页内核调 chrome client：<input type=file> 的新旧两种入口
        WebChromeClient chrome = shadowOf(page.platform).getWebChromeClient();
        // The array lets the lambdas assign to it; it starts as an empty array rather than null,
        // so a later null shows that the callback ran with null.
        final Uri[][] chosen = {new Uri[0]};
        // 不给权限、退出选图页：网页都得到 null，下次还能再选
        chrome.onShowFileChooser(page.platform, (ValueCallback<Uri[]>) value -> chosen[0] = value, null);
        // The denied request comes from the chooser itself, since permissions were never granted
        // in this test.
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(chosen[0]);
        // Removes the permission request entry, so the next lookup finds the select screen.
        shadowOf(page.activity).getNextStartedActivityForResult();
        grant();
        page.bridge.takeUserImage("headCb");   // 要过头像之后，文件选择器仍不裁剪
        PageHost.idle();
        // Drops the avatar's select request without answering it; only the crop flag of the next
        // request matters.
        shadowOf(page.activity).getNextStartedActivityForResult();
        // Reset to non-null so that the cancel below has something to change.
        chosen[0] = new Uri[0];
        chrome.onShowFileChooser(page.platform, (ValueCallback<Uri[]>) value -> chosen[0] = value, null);
        ImageSelectActivity select = startedSelect("all", false);
        // cancelBt finishes with RESULT_CANCELED and no intent, which the chooser turns into null.
        select.findViewById(R.id.cancelBt).performClick();
        returnToPage(select);
        assertNull(chosen[0]);

        File photo = photo("c.jpg");
        chrome.onShowFileChooser(page.platform, (ValueCallback<Uri[]>) value -> chosen[0] = value, null);
        chooseInAllSelect(photo);
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, chosen[0]);

        // One slot for the older callback, which receives a single Uri.
        final Uri[] single = new Uri[1];
        Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        open.setAccessible(true);
        open.invoke(chrome, (ValueCallback<Uri>) value -> single[0] = value, "image/*", "");
        chooseInAllSelect(photo);
        assertEquals(Uri.fromFile(photo), single[0]);
    }

    private void chooseInAllSelect(File photo) {
        // Plays one full pick: a no-crop "all" screen, picBt, a gallery answer carrying the file
        // URI, then the result handed back to the page.
        ImageSelectActivity select = startedSelect("all", false);
        select.findViewById(R.id.picBt).performClick();
        answer(select, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        returnToPage(select);
    }
}
