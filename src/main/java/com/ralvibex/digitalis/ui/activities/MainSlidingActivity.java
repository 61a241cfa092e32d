/*
 * Hosts the app's screens as fragments swapped into one content pane, and receives the navigation
 * events of each fragment and of the left drawer. Each navigation goes through setFragment, which
 * records a label in the static currentFragment, replaces the pane's fragment and pushes that
 * change on the back stack, so Back returns to the previous screen. Camera and recorder results
 * come back through onActivityResult. They are attached to the CPD form on screen, or they open a
 * new one. The photo's target file is kept in mediaFile and carried across recreation in the
 * saved-state bundle.
 */
package com.ralvibex.digitalis.ui.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.entities.MyFeed;
import com.ralvibex.digitalis.ui.dialogs.GoodPDPPopup;
import com.ralvibex.digitalis.utils.CommonUtils;
import com.ralvibex.digitalis.utils.ReachabilityTest;
import com.facebook.UiLifecycleHelper;

import java.io.File;
import java.util.Date;

public class MainSlidingActivity extends FragmentActivity implements SlidingView.Callbacks, MainView.Callbacks,
        PDPListView.Callbacks, MyCPDFragment.Callbacks, SettingsView.Callbacks,
        UserProfileViewFragment.Callbacks, NewsListView.Callbacks, journalsListView.Callbacks,
        MyfeedFragment.Callbacks, AddPDPViewFragment.Callbacks, EditCPDView.Callbacks,
        NewCPDView.Callbacks, DataListFragment.Callbacks {

    /**
     * Label of the screen last passed to setFragment. It is static, so it outlives a recreated
     * instance of this activity for as long as the process lives, and onCreate reads it to decide
     * whether to build the home screen.
     */
    public static String currentFragment = "";
    private DrawerLayout mSlidingLayout;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final String IMAGE_DIRECTORY_NAME = "Digitalis";
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 1888;
    private static final int RESULT_LOAD_IMAGE = 2888;
    private static final int ACTIVITY_RECORD_SOUND = 3888;
    /**
     * Same value as Activity.RESULT_OK (-1); onActivityResult compares result codes against it.
     */
    public static final int RESULT_OK = -1;
    /**
     * Target file of the last camera capture, or the picked file of a gallery result. It is set by
     * getOutputMediaFile, saved and restored across recreation, and read in onActivityResult.
     */
    File mediaFile;
    private MainView mainView;
    private PDPListView pDPListView;
    private ActionBar mActionBar;
    public UiLifecycleHelper uiHelper;
    /**
     * Menu handed to onCreateOptionsMenu; it stays null until then, which is why showOverflowMenu
     * checks it.
     */
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding_main);

        // Facebook SDK helper created with no session callback; in this class only its onCreate is
        // forwarded.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the photo target, so a camera result delivered to a recreated activity
            // still knows where the image was written.
            mediaFile = (File) savedInstanceState.getSerializable("mediaFile");
        }

        // A session key of "0", the default when none is stored, means no login, so the login
        // screen is started; this activity is not finished and carries on with its own setup.
        if (CommonUtils.getFromSharedPreference("session_key", "0", this).equals("0")) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        mActionBar = getActionBar();

        mSlidingLayout = (DrawerLayout) findViewById(R.id.sliding_pane_layout);

        // The check is case-insensitive, so both "New CPD" from onActivityResult and "NEW CPD"
        // from the add menu item match. In that case the recreated activity neither locks portrait
        // nor pushes a home screen over the form.
        if (!currentFragment.equalsIgnoreCase("New CPD")) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            mainView = new MainView();
            // The home screen also goes on the back stack, so pressing Back from it empties the
            // pane and onBackPressed then finishes the activity.
            setFragment(mainView, false, "");

            mActionBar.setHomeButtonEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this activity; the photo's file must come back with it.
        outState.putSerializable("mediaFile", mediaFile);
    }

    @Override
    public void onBackPressed() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onBackPressed();
        // Runs after super has popped the back stack. An empty pane means the first screen itself
        // was popped, so the activity finishes instead of showing a blank pane.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_pane);
        if (fragment == null) {
            finish();

        }
        // Clears DataURLFragment's static page fields whenever the action bar has any title,
        // including the empty one MainView sets.
        if(getActionBar().getTitle() != null){
            DataURLFragment.webTitle = null;
            DataURLFragment.webUrl = null;
            DataURLFragment.webUri   = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.add:
                NewCPDView newCPDView = new NewCPDView();
                setFragment(newCPDView, true, "NEW CPD");

                break;
            case R.id.camera:
                captureImage();
                break;
            case R.id.voice:
                // Any failure to start a recorder, such as no app handling the action, is
                // swallowed, and the menu item then does nothing.
                try {
                    Intent intent = new Intent(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                    startActivityForResult(intent, ACTIVITY_RECORD_SOUND);
                } catch (Exception e) {
                }
                break;
        }
        // The superclass is called for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(int id) {
        // Drawer positions 0 to 5 open Settings, Progress, PDP, Jobs, Courses and About without
        // animation; any other id does nothing.
        switch (id) {
            case 0:
                SettingsView settingsView = new SettingsView();
                setFragment(settingsView, false, "SETTINGS");
                mSlidingLayout.closeDrawers();
                break;
            case 1:
                setFragment(new ProgressView(this), false, "PROGRESS");
                mSlidingLayout.closeDrawers();
                break;
            case 2:
                pDPListView = new PDPListView();
                setFragment(pDPListView, false, "PDP");
                mSlidingLayout.closeDrawers();
                break;
            case 3:
                setFragment(new DataURLFragment("http://cpd-portal.example/mobile-jobs/", "JOBS"), false, "JOBS");
                mSlidingLayout.closeDrawers();
                break;
            case 4:
                setFragment(new DataURLFragment("http://cpd-portal.example/mobile-courses-and-events/", "COURSES"), false, "COURSES");
                mSlidingLayout.closeDrawers();
                break;
            case 5:
                setFragment(new AboutUsView(getParent()), false, "ABOUT");
                mSlidingLayout.closeDrawers();
                break;
            default:
                break;
        }
    }

    /**
     * Every screen change goes through here. The name becomes currentFragment, and anim selects
     * the enter/exit animations. commitAllowingStateLoss lets the change commit even after state
     * was saved, for example from onActivityResult or a late reachability callback, at the cost
     * that such a change may be lost on recreation.
     */
    public void setFragment(Fragment fragment, boolean anim, String name) {
        try {
            // A failure to close the drawer is ignored, so navigation still happens.
            mSlidingLayout.closeDrawers();
        } catch (Exception e) {
        }

        currentFragment = name;
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (anim) {
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        }
        transaction.replace(R.id.content_pane, fragment);
        // A null back-stack name; each replacement, including the first home screen, becomes one
        // Back step.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onGridItemSelected(int index) {
        switch (index) {
            case 0:
                MyCPDFragment myCPD = new MyCPDFragment(this);
                setFragment(myCPD, true, "MY CPD");
                break;
            case 1:
                new ReachabilityTest(getApplicationContext(), new ReachabilityTest.Callback() {

                    @Override
                    public void onReachabilityTestPassed() {
                        setFragment(new DataURLFragment("http://cpd-portal.example/mobile-links/", "LINKS"), true, "LINKS");
                    }

                    @Override
                    public void onReachabilityTestFailed() {

                    }

                });
                break;
            case 2:
                new ReachabilityTest(getApplicationContext(), new ReachabilityTest.Callback() {

                    @Override
                    public void onReachabilityTestPassed() {
                        setFragment(new MyfeedFragment(), true, "MyFeed'");
                    }

                    @Override
                    public void onReachabilityTestFailed() {

                    }

                });
                break;
            case 3:
                // An empty label, so onCreate's "New CPD" check is false if the activity is
                // recreated here.
                setFragment(new NewsAndJurnalsFragment(), true, "");
                break;
        }
    }

    // Capturing Camera Image will lauch camera app requrest image capture
    public void captureImage() {
        // Asks a camera app to write the full-size photo to the file URI; if no file could be
        // prepared, no camera is started.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (fileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        }

    }

    public Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        if (file != null) {
            return Uri.fromFile(file);
        } else {
            return null;
        }
    }

    /**
     * Builds Pictures/Digitalis/IMG_<yyyyMMddHHmmss>.jpg under public external storage and creates
     * the folder if it is missing. It returns null if the folder can't be made or the type isn't
     * MEDIA_TYPE_IMAGE.
     */
    public File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = CommonUtils.dateToString(new Date(), "yyyyMMddHHmmss");
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp
                            + ".jpg"
            );
            // Kept in the field because the camera returns only a result code, not the path;
            // onActivityResult reads it back.
            this.mediaFile = mediaFile;
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment in the pane when the result arrives decides where the attachment goes.
        final Fragment current = this.getSupportFragmentManager().findFragmentById(R.id.content_pane);

        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // If the result code is -1 (result ok), attach the captured image.
            if (resultCode == RESULT_OK) {
                // addImage and getIntentData are called statically on the form classes, not on the
                // fragment instance found.
                if (current instanceof NewCPDView) {
                    NewCPDView.addImage(mediaFile);
                } else if (current instanceof EditCPDView) {
                    EditCPDView.addImage(mediaFile);
                } else {
                    // With no CPD form showing, a new one opens pre-filled with the photo path.
                    // Its label "New CPD" stops a recreated activity from pushing the home screen
                    // over it.
                    NewCPDView newCPDView = new NewCPDView(mediaFile.getPath());
                    setFragment(newCPDView, true, "New CPD");
                }
            }
        }
        // Gallery and recorder results share one path; unlike the camera branch, it also requires
        // returned data.
        if (requestCode == RESULT_LOAD_IMAGE || requestCode == ACTIVITY_RECORD_SOUND) {
            if (resultCode == RESULT_OK && data != null) {
                if (current instanceof NewCPDView) {
                    NewCPDView.getIntentData(data, mediaFile, this);
                } else if (current instanceof EditCPDView) {
                    EditCPDView.getIntentData(data, mediaFile, this);
                } else {
                    // Resolves the returned content URI to a file path; if that fails, the result
                    // is dropped silently.
                    String picturePath = CommonUtils.getPicturePath(this, data.getData());
                    if (picturePath == null) {
                        return;
                    }

                    // Storing the picked file in mediaFile means it is also saved across
                    // recreation.
                    mediaFile = new File(picturePath);

                    NewCPDView newCPDView = new NewCPDView(mediaFile.getPath());
                    setFragment(newCPDView, true, "New CPD");
                }
            }
        }
    }

    @Override
    public void onPPDItemSelected(Bundle b) {
        // The bundle describes the PDP being edited, whereas onAddPDPSelected uses the constructor
        // without it to open an empty form.
        AddPDPViewFragment addPDPView = new AddPDPViewFragment(b, this);
        setFragment(addPDPView, true, "EDIT PDP");
    }

    @Override
    public void onAddPDPSelected() {
        AddPDPViewFragment addPDPView = new AddPDPViewFragment(this);
        setFragment(addPDPView, true, "NEW PDP");
    }

    @Override
    public void onCPDItemSelected(String id) {
        EditCPDView editCPDView = new EditCPDView(id);
        setFragment(editCPDView, true, "EDIT CPD");
    }

    @Override
    public void onListItemSelected(String link) {
        setFragment(new DataURLFragment(link, ""), true, "");
    }

    @Override
    public void onSetOnClick(int id) {
        switch (id) {
            case R.id.save:
                // Save pops the current screen as Back would, and finishes the activity if that
                // screen was the last one.
                onBackPressed();
                break;
            case R.id.userProfile:
                UserProfileViewFragment userProfileViewFragment = new UserProfileViewFragment();
                setFragment(userProfileViewFragment, true, "PROFILE");
                break;
        }
    }

    @Override
    public void onSaveClick() {
        // Restarts the activity with its own launching intent; the new instance runs onCreate from
        // scratch and rebuilds the home screen unless currentFragment matches "New CPD".
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onNewsItemSelected(String url) {
        setFragment(new DataListFragment(url, "news"), true, "news");
    }

    @Override
    public void onJournalsItemSelected(String url) {
        setFragment(new DataListFragment(url, "journals"), true, "journals");
    }

    @Override
    public void onFeedItemSelected(final Bundle bundles) {
        new ReachabilityTest(getApplicationContext(), new ReachabilityTest.Callback() {

            @Override
            public void onReachabilityTestPassed() {
                // Feed clicks with no "myfeed" entry in the bundle are ignored.
                if (bundles != null && bundles.containsKey("myfeed")) {
                    MyFeed myfeed = bundles.getParcelable("myfeed");
                    setFragment(new DataURLFragment(myfeed.getUrl(), "MY FEED"), true, "MY FEED");
                }
            }

            @Override
            public void onReachabilityTestFailed() {

            }

        });
    }

    @Override
    public void onGoodPDPSelected() {
        GoodPDPPopup goodPDPPopup = new GoodPDPPopup(this);
        goodPDPPopup.show();
    }

    @Override
    public void onSavePDPSelected() {
        onBackPressed();
    }

    @Override
    public void onSaveCPDSelected() {
        onBackPressed();
    }

    @Override
    public void onLogoutSelected() {
        // Wipes every entry in this preference file and the local database, then restarts. The new
        // onCreate sends the user to login whenever the session key reads back as "0".
        SharedPreferences settings = getSharedPreferences("Digitalis_Perfs", MODE_PRIVATE);
        settings.edit().clear().commit();

        this.getApplicationContext().deleteDatabase("DigitalisDB");

        Intent intent = getIntent();
        finish();
        startActivity(intent);

    }

    @Override
    public void onDateItemSelected(String url) {
        setFragment(new DataURLFragment(url, ""), true, "");
    }

    @Override
    public void onMenuButtonSelected() {

        mSlidingLayout.openDrawer(Gravity.LEFT);

    }

    @Override
    public void onViewCPDsSelected() {
        MyCPDFragment myCPDFragment = new MyCPDFragment(this);
        setFragment(myCPDFragment, true, "MY CPD");
    }

    @Override
    public void onSettingsNavigate() {
        SettingsView settingsView = new SettingsView();
        setFragment(settingsView, false, "SETTINGS");
    }

    /**
     * Shows or hides the items in main_menu_group; before the menu exists it does nothing.
     */
    public void showOverflowMenu(boolean showMenu) {
        if(menu != null){
            menu.setGroupVisible(R.id.main_menu_group, showMenu);
            onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public void onHideMenu() {
        showOverflowMenu(false);
    }

    @Override
    public void onShowMenu() {
        showOverflowMenu(true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        // The hardware Menu key toggles the drawer and is always consumed; every other key goes to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                if (mSlidingLayout.isDrawerOpen(Gravity.START)) {
                    mSlidingLayout.closeDrawers();
                } else {
                    mSlidingLayout.openDrawer(Gravity.LEFT);
                }
            } catch (Exception e) {
            }

            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }
}
