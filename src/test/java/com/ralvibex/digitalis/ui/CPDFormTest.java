package com.ralvibex.digitalis.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.TestSupport;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.ui.activities.MainSlidingActivity;
import com.ralvibex.digitalis.ui.activities.NewCPDView;
import com.ralvibex.digitalis.ui.componants.timepicker.CustomTimePickerDialog;
import com.ralvibex.digitalis.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class CPDFormTest {

    private MainSlidingActivity activity;
    private BackendServer server;
    private String email;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = TestSupport.startBackend();
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        email = TestSupport.signIn(start);
        DataManager dm = DataManager.getInstance(start);
        dm.downloadCPDTypes(start);
        dm.downloadCurriculums(start);
        dm.createPDP("Improve prescribing", "2", "1", "01/Mar/2024", "01/Mar/2025", "", null, "201", start);
        dm.downloadPDPs(start);
        activity = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Button button(Dialog dialog, String text) {
        View root = dialog.getWindow().getDecorView();
        java.util.ArrayList<View> out = new java.util.ArrayList<View>();
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) out.get(0);
    }

    private void click(View form, int id) {
        form.findViewById(id).performClick();
        idle();
    }

    private void pick(int index) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    @Test
    public void newCpd() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.add);
        idle();
        Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.content_pane);
        View form = current.getView();
        ((EditText) form.findViewById(R.id.ed_title)).setText("Prescribing course");

        click(form, R.id.btnCal);
        Dialog date = ShadowDialog.getLatestDialog();
        find(date.getWindow().getDecorView(), DatePicker.class).updateDate(2024, 2, 5);
        button(date, "Done").performClick();
        idle();

        click(form, R.id.btnCPDType);
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.types)).setCurrentItem(2);
        ShadowDialog.getLatestDialog().dismiss();

        click(form, R.id.btnPDP);
        pick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        click(form, R.id.btnCurriculum);
        pick(0);
        pick(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        click(form, R.id.btn_time_spent);
        CustomTimePickerDialog time = (CustomTimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(1, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        click(form, R.id.addEvicence);
        com.ralvibex.digitalis.ui.dialogs.AttachmentDialogPopup.takePhoto.performClick();
        idle();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        for (int id : new int[]{R.id.btnCal, R.id.btnCPDType, R.id.btnPDP, R.id.btnCurriculum, R.id.btn_time_spent}) {
            System.out.println("FORM " + ((TextView) form.findViewById(id)).getText());
        }
        System.out.println("HLV children " + ((ViewGroup) form.findViewById(R.id.horizontal_listview)).getChildCount());

        click(form, R.id.save);
        for (int i = 0; i < 200 && activity.getSupportFragmentManager().findFragmentById(R.id.content_pane) instanceof NewCPDView; i++) {
            Thread.sleep(50);
            idle();
        }
        JSONArray cpds = server.cpds(email);
        System.out.println("CPDS " + cpds.toString(1));
        System.out.println("REQ " + server.requests());
        System.out.println("NOW " + activity.getSupportFragmentManager().findFragmentById(R.id.content_pane));
        activity.onGridItemSelected(0);
        ListView list = null;
        for (int i = 0; i < 200; i++) {
            idle();
            list = com.ralvibex.digitalis.ui.activities.MyCPDFragment.swipeListView;
            if (list != null && list.getChildCount() == 1) break;
            Thread.sleep(50);
        }
        System.out.println("ROW " + ((TextView) list.getChildAt(0).findViewById(R.id.cpd_title)).getText() + " / " + ((TextView) list.getChildAt(0).findViewById(R.id.cpd_points)).getText());
        list.getChildAt(0).findViewById(R.id.front).performClick();
        idle();
        form = activity.getSupportFragmentManager().findFragmentById(R.id.content_pane).getView();
        System.out.println("EDIT " + activity.getSupportFragmentManager().findFragmentById(R.id.content_pane));
        for (int id : new int[]{R.id.ed_title, R.id.btnCal, R.id.btnCPDType, R.id.btnPDP, R.id.btnCurriculum, R.id.btn_time_spent}) {
            System.out.println("EFORM " + ((TextView) form.findViewById(id)).getText());
        }
        System.out.println("HLV children " + ((ViewGroup) form.findViewById(R.id.horizontal_listview)).getChildCount());
        ((EditText) form.findViewById(R.id.ed_title)).setText("Prescribing course day 2");
        click(form, R.id.btn_time_spent);
        time = (CustomTimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(2, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(form, R.id.save);
        for (int i = 0; i < 200 && activity.getSupportFragmentManager().findFragmentById(R.id.content_pane) instanceof com.ralvibex.digitalis.ui.activities.EditCPDView; i++) {
            Thread.sleep(50);
            idle();
        }
        System.out.println("CPDS2 " + server.cpds(email).toString(1));
        System.out.println("NOW " + activity.getSupportFragmentManager().findFragmentById(R.id.content_pane));
    }
}
