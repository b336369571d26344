/*
 * Tests the QR scanner flow of ScanCodeActivity: the CameraPreview used here decodes the image
 * found at the file path held in a system property. Each test therefore writes a PNG first (a QR
 * code, a blank image or a missing path), then opens the scanner and waits for the resulting
 * fragment or dialog. signIn registers and sets a current account before each test, and
 * clearCamera removes the property afterwards. The cases cover a confirmed PC login with its
 * broadcast and server state, a code from another site, a missing camera image, the expiry prompt
 * after pause and resume, and a camera error after pause and resume opening just one dialog.
 */
package com.evdavan.sdk.ui.scanCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evdavan.sdk.AccountSdkTestBase;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.resource.ResourceHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.CameraPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeFragmentTest extends AccountSdkTestBase {

    /**
     * Gives each test its own image files, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application context;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        call("/account/register", "username=scanner&password=pw&nick=Scanner");
        Account account = new ApiClient(context).login("scanner", "pw").getData();
        CorePlatform.getInstance().setCurrentAccount(account);
    }

    @After
    public void clearCamera() {
        // Clears the property so the next test's camera does not decode this test's image.
        System.clearProperty(CameraPreview.IMAGE_PROPERTY);
    }

    /** The picture the camera sees: a QR code of the text. */
    private void showToCamera(String text) throws Exception {
        // Renders the text as a 300 by 300 module matrix; each set module becomes a black pixel
        // and each unset one white, so a set module at (0,0) gives 0x000000 at pixel (0,0).
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        // The scanner reads the path from this property, so it must be set before the activity is
        // built.
        System.setProperty(CameraPreview.IMAGE_PROPERTY, file.getPath());
    }

    private ScanCodeActivity openScanner() {
        return scanner().get();
    }

    /**
     * setup carries the activity through resume, which starts the camera and so the decoding.
     */
    private ActivityController<ScanCodeActivity> scanner() {
        Intent intent = new Intent(context, ScanCodeActivity.class);
        intent.putExtra("fragmentClazz", ScanCodeFragment.class);
        return Robolectric.buildActivity(ScanCodeActivity.class, intent).setup();
    }

    /** A camera picture with no code in it. */
    private void showBlankToCamera() throws Exception {
        File file = folder.newFile();
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", file);
        System.setProperty(CameraPreview.IMAGE_PROPERTY, file.getPath());
    }

    @Test
    public void scannedPcCodeIsConfirmedAndBroadcast() throws Exception {
        // The stub's new code carries the game name, which the confirm screen later receives as
        // its argument.
        final String qr = call("/qr/new", "gameName=Rogue").getAsString();
        showToCamera(qr);
        // A one-element array, so the anonymous receiver can set a flag the waiting condition
        // reads.
        final boolean[] received = new boolean[1];
        EvdavanPlatform.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0] = true;
            }
        }, new String[] {EvdavanPlatform.ACTION_PC_LOIGN_SUCCESS_BROADCAST});

        final ScanCodeActivity activity = openScanner();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getCurrentFragment() instanceof PcLoginConfirmFragment;
            }
        });
        PcLoginConfirmFragment confirm = (PcLoginConfirmFragment) activity.getCurrentFragment();
        assertEquals("Rogue", confirm.getArguments().getString("scan_code_gamename"));
        // Confirming the login should send the broadcast, finish the activity, and set the
        // server's state for this code to the signed-in user's id.
        activity.findViewById(activity.getResources().getIdentifier("lib_login_layout", "id", activity.getPackageName())).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received[0];
            }
        });
        assertTrue(activity.isFinishing());
        assertEquals(String.valueOf(CorePlatform.getInstance().getCurrentAccount(context).getUserId()), call("/qr/state", "qr=" + qr).getAsString());
    }

    @Test
    public void codeOfAnotherSiteOnlyOffersARescan() throws Exception {
        // A code whose address is not the SDK's server keeps the scanner fragment in place and
        // only shows the tips dialog, whose click listener must be set.
        showToCamera("https://elsewhere.example/qr/qrCheck");
        final ScanCodeActivity activity = openScanner();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("tipsDialog") != null;
            }
        });
        assertTrue(activity.getCurrentFragment() instanceof ScanCodeFragment);
        assertNotNull(((TipsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tipsDialog")).clickListener);
    }

    @Test
    public void missingCameraImageShowsTheCameraErrorDialog() throws Exception {
        // The path names a file that is never created, so the camera fails and the dialog carries
        // the no-permissions text.
        System.setProperty(CameraPreview.IMAGE_PROPERTY, new File(folder.getRoot(), "none.png").getPath());
        final ScanCodeActivity activity = openScanner();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("tipsDialog") != null);
        assertEquals(ResourceHelper.getString(activity, "lib_has_no_permissions"),
                activity.getSupportFragmentManager().findFragmentByTag("tipsDialog").getArguments().getString("KEY_CONTENT"));
    }

    @Test
    public void confirmScreenStillPromptsForExpiryAfterPauseAndResume() throws Exception {
        showToCamera(call("/qr/new", "gameName=Rogue").getAsString());
        ActivityController<ScanCodeActivity> controller = scanner();
        final ScanCodeActivity activity = controller.get();
        await(() -> activity.getCurrentFragment() instanceof PcLoginConfirmFragment);
        // the hidden scanner resumes too; it now sees no code
        showBlankToCamera();
        // The activity is paused and resumed, so the scanner resumes too.
        controller.pause().resume();
        // Moves the main looper clock forward 61 seconds, after which the confirm screen must show
        // the expiry prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(ResourceHelper.getString(activity, "lib_refresh_and_rescan"),
                activity.getSupportFragmentManager().findFragmentByTag("tipsDialog").getArguments().getString("KEY_CONTENT"));
    }

    @Test
    public void cameraErrorAfterPauseAndResumeOpensOneDialog() throws Exception {
        showBlankToCamera();
        ActivityController<ScanCodeActivity> controller = scanner();
        // The camera path is swapped while the activity is paused, so the failure happens on
        // resume, when the camera starts again.
        controller.pause();
        System.setProperty(CameraPreview.IMAGE_PROPERTY, new File(folder.getRoot(), "none.png").getPath());
        controller.resume();
        final ScanCodeActivity activity = controller.get();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("tipsDialog") != null);
        // Counting shown dialogs, not only the tagged fragment, checks that the resume did not
        // open a second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
