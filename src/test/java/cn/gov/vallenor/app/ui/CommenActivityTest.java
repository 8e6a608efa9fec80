/*
 * Checks CommenActivity, which asks for storage, opens an image picker, sends the picked image as
 * an IM message to the intent's "to" recipient, and reports the outcome to a web page by script
 * before finishing. setUp registers the two pages whose scripts the tests read. A successful send
 * to ys01 goes to doctorChat.html; other recipients and any send error go to communication.html.
 * The Images provider serves the media store under authority test.images, so a picked content URI
 * resolves to a temp file's path. The EMClient stub's chat manager records what is sent and fails
 * an image whose file is missing.
 */
package cn.gov.vallenor.app.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.gov.vallenor.app.Page;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommenActivityTest {

    /**
     * Opened fresh in setUp, and each scripts list is compared whole.
     */
    private Page doctor, communication;

    /** Media store: a URI's path is its file's. */
    public static class Images extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        doctor = Page.open("doctorChat.html");
        communication = Page.open("communication.html");
        Robolectric.buildContentProvider(Images.class).create("test.images");
    }

    /**
     * The stub keeps sent messages for the life of the EMClient singleton, across tests, so tests
     * read the last entry or compare against a count taken first.
     */
    private static List<EMMessage> sent() {
        return EMClient.getInstance().chatManager().getSentMessages();
    }

    private static CommenActivity open(String to) {
        return Robolectric.buildActivity(CommenActivity.class, new Intent().putExtra("to", to)).setup().get();
    }

    /** The user answers the storage request, if one was made. */
    private static void answer(CommenActivity activity, int result) {
        var asked = shadowOf(activity).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {result});
    }

    /**
     * Peeks without consuming, so a later pick() still finds the picker intent.
     */
    private static boolean pickerOpen(CommenActivity activity) {
        var next = shadowOf(activity).peekNextStartedActivityForResult();
        return next != null && Intent.ACTION_PICK.equals(next.intent.getAction());
    }

    /**
     * Answers granted only if a request was made, so the returned activity has always reached the
     * picker.
     */
    private static CommenActivity start(String to) {
        CommenActivity activity = open(to);
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            answer(activity, PackageManager.PERMISSION_GRANTED);
        }
        return activity;
    }

    /**
     * Consumes the picker intent and returns RESULT_OK with a test.images URI for path, which
     * Images resolves back to path.
     */
    private static void pick(CommenActivity activity, String path) {
        var picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.images" + path)));
    }

    private static String localimg(File image) {
        // The success script: localimg with a one-element JSON array holding the file URI, such as
        // file:/tmp/pic1.jpg.
        return "javascript:localimg('[{\"txt\":\"" + image.toURI() + "\"}]')";
    }

    @Test
    public void sendsThePickedImageToTheDoctorPage() throws Exception {
        File image = File.createTempFile("pic", ".jpg");
        image.deleteOnExit();
        CommenActivity activity = open("ys01");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The picker must wait for the storage answer.
        assertFalse(pickerOpen(activity));
        answer(activity, PackageManager.PERMISSION_GRANTED);
        var picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());

        pick(activity, image.getPath());
        assertEquals("ys01", sent().get(sent().size() - 1).getTo());
        assertEquals(singletonList(localimg(image)), doctor.scripts);
        assertTrue(communication.scripts.isEmpty());
        // The dialog shown on opening is closed by the time the activity finishes.
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherRecipientsAndErrorsGoToCommunication() throws Exception {
        File image = File.createTempFile("pic", ".jpg");
        image.deleteOnExit();
        // pt07 succeeds, and its script goes to communication. ys01 then fails because the
        // .missing path names no file, and its localimgError goes to communication too, not to the
        // doctor page.
        pick(start("pt07"), image.getPath());
        CommenActivity failing = start("ys01");
        pick(failing, image.getPath() + ".missing");
        assertEquals(List.of(localimg(image), "javascript:localimgError()"), communication.scripts);
        assertTrue(doctor.scripts.isEmpty());
        assertTrue(failing.isFinishing());
    }

    @Test
    public void cancelledPickerSendsNothing() {
        int before = sent().size();
        // Both a null and an empty result with RESULT_CANCELED must finish without sending or
        // scripting.
        for (Intent data : new Intent[] {null, new Intent()}) {
            CommenActivity activity = start("ys01");
            var picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, data);
            assertTrue(activity.isFinishing());
        }
        assertEquals(before, sent().size());
        assertTrue(doctor.scripts.isEmpty() && communication.scripts.isEmpty());
    }

    @Test
    public void refusedStorageIsAskedAgainThenCloses() {
        // With a rationale to show, a denial ends in the toast and finish rather than the picker.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        CommenActivity activity = open("ys01");
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("由于权限为被授予,将导致部分功能无法使用", ShadowToast.getTextOfLatestToast());
        assertFalse(pickerOpen(activity));
        assertTrue(activity.isFinishing());
    }
}
