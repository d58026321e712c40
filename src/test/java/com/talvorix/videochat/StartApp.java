package com.talvorix.videochat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talvorix.videochat.activity.MainActivity;
import com.talvorix.videochat.util.ClientUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (manifest, MainApplication, launcher MainActivity) and prints the
 * visible texts of each screen it reaches. Steps, separated by ';', come from -Dsteps:
 * wait:MS, type:ID=TEXT, click:ID, menu:ID, back, start:ACTIVITY (a class under activity/),
 * item:ID=N (taps row N of a list or grid; item:ID=N/VIEW taps VIEW in row N of a recycler view),
 * long:ID=N/VIEW (long-presses VIEW in row N), context:ITEM (picks that item of the long-press menu),
 * headset:1 / headset:0 (a headset is plugged in / out), phonecall (the phone rings),
 * page:N (main screen tab), refresh:ID (pulls a list to refresh), home / front (the app goes to the
 * background / comes back), qr:TEXT (the scan screen's camera sees a QR code of TEXT; qr: a
 * frame without one), restart (the process ends and the launcher starts the app again; its files
 * stay; the app's own restart, the kick-off dialog's 确认, ends it the same way);
 * -Dcontacts="NAME=NUMBER,…" is the phone book;
 * or -Dsteps=@FILE reads them from FILE, one per line, as they are written, up to a line "end".
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Set<Activity> paused = new HashSet<>();
    private long clock;
    private Dialog shownDialog;
    private CharSequence shownToast;

    /** The phone's pictures: the files named in -Dpictures (comma-separated), for the photo picker. */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : System.getProperty("pictures", "").split(",")) {
                if (!path.isEmpty()) {
                    c.addRow(new Object[]{path});
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone book: -Dcontacts="NAME=NUMBER,…", rows of ContactsContract's phone numbers. */
    public static class PhoneBook extends Pictures {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            long row = 0;
            for (String contact : System.getProperty("contacts", "").split(",")) {
                String[] nameNumber = contact.split("=", 2);
                if (nameNumber.length == 2) {
                    row++;
                    // RAW_CONTACT_ID, _ID, NUMBER, DISPLAY_NAME: the columns Util.getPhoneNum asks for
                    c.addRow(new Object[]{row, row, nameNumber[1], nameNumber[0]});
                }
            }
            return c;
        }
    }

    /** Shows the scan screen's camera one preview frame: a QR code of the text, or nothing when text is null. */
    public static void scan(Activity capture, String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    frame[(y + (size.height - 300) / 2) * size.width + x + (size.width - 300) / 2] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        requestCodes.add(-1);
        printScreen();
        clock = System.currentTimeMillis();
        settle(100);
        String steps = System.getProperty("steps", "wait:3500");
        // "@FILE": steps are read from FILE one per line as they are written, up to a line "end"
        BufferedReader live = steps.startsWith("@") ? new BufferedReader(new FileReader(steps.substring(1))) : null;
        Iterator<String> given = Arrays.asList(steps.split(";")).iterator();
        while (live != null || given.hasNext()) {
            String step = live == null ? given.next() : live.readLine();
            if (step == null) {
                settle(200);
                continue;
            } else if (live != null && step.trim().equals("end")) {
                break;
            }
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            Activity top = stack.get(stack.size() - 1).get();
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("wait:")) {
                settle(Long.parseLong(arg));
                continue;
            } else if (step.startsWith("type:")) {
                String[] kv = arg.split("=", 2);
                ((EditText) find(top, kv[0])).setText(kv[1]);
            } else if (step.startsWith("click:")) {
                find(top, arg).performClick();
            } else if (step.startsWith("menu:")) {
                shadowOf(top).clickMenuItem(id(arg));
            } else if ((step.startsWith("item:") || step.startsWith("long:")) && arg.contains("/")) {
                String[] kv = arg.split("[=/]", 3);
                View list = find(top, kv[0]);
                RecyclerView rows = list instanceof UltimateRecyclerView ? ((UltimateRecyclerView) list).mRecyclerView : (RecyclerView) list;
                View v = rows.findViewHolderForAdapterPosition(Integer.parseInt(kv[1])).itemView.findViewById(id(kv[2]));
                if (step.startsWith("long:")) {
                    v.performLongClick();
                } else {
                    v.performClick();
                }
            } else if (step.startsWith("context:")) {
                // as a tap in the long-press menu: the item is handled and the menu closes
                top.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(id(arg)));
                ShadowDialog.getLatestDialog().dismiss();
            } else if (step.startsWith("headset:")) {
                top.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", Integer.parseInt(arg)));
            } else if (step.equals("phonecall")) {
                top.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            } else if (step.startsWith("item:")) {
                String[] kv = arg.split("=", 2);
                AdapterView<?> list = (AdapterView<?>) find(top, kv[0]);
                int n = Integer.parseInt(kv[1]);
                list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
            } else if (step.startsWith("page:")) {
                ((ViewPager) find(top, "viewpager")).setCurrentItem(Integer.parseInt(arg));
            } else if (step.startsWith("refresh:")) {
                ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                        ((UltimateRecyclerView) find(top, arg)).mSwipeRefreshLayout, "mListener")).onRefresh();
            } else if (step.equals("home") || step.equals("front")) {
                ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                        top.getPackageName(), android.os.Process.myPid(), null);
                process.importance = step.equals("home") ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                shadowOf((ActivityManager) top.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
                ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
                if (step.equals("home")) {
                    c.pause().stop();
                } else {
                    c.restart().resume();
                }
            } else if (step.equals("restart")) {
                restart();
            } else if (step.startsWith("qr:")) {
                scan(top, arg.isEmpty() ? null : arg);
            } else if (step.equals("back")) {
                top.onBackPressed();
            } else if (step.startsWith("start:")) {
                top.startActivity(new Intent(top, Class.forName(
                        "com.talvorix.videochat.activity." + arg)));
            }
            settle(100);
        }
    }

    /** The process ends (its screens close, its state goes) and the launcher starts the app again. */
    private void restart() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!paused.remove(stack.get(i).get())) {
                stack.get(i).pause();
            }
            stack.get(i).stop().destroy();
        }
        stack.clear();
        requestCodes.clear();
        // the ended process's dialogs go with it: not printed, not clickable
        ShadowDialog.reset();
        shownDialog = null;
        Backend.signOut();
        ClientUserManager.setClientUser(null);
        stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        requestCodes.add(-1);
    }

    private int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", "com.talvorix.videochat");
    }

    private View find(Activity top, String name) {
        if (shownDialog != null && shownDialog.isShowing()) {
            View v = shownDialog.getWindow().getDecorView().findViewById(id(name));
            if (v != null) {
                return v;
            }
        }
        return top.findViewById(id(name));
    }

    /** Runs the main looper for the given time, follows started and finished screens, prints. */
    @SuppressWarnings("unchecked")
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + Math.max(millis, 300);
        boolean changed = true;
        while (changed || System.currentTimeMillis() < end) {
            changed = false;
            Thread.sleep(20);
            // the app's clock keeps pace with the real one (call durations), in steps of at most 100 ms
            long step = Math.max(Math.min(System.currentTimeMillis() - clock, 100), 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            clock += step;
            if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
                // the app ended its own process (MainActivity.restartAPP): Android starts it anew, as the
                // restart step does, and not the screen it asked for before
                ShadowProcess.clearKilledProcesses();
                shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
                restart();
                changed = true;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("  [opens] " + next.getAction());
            }
            if (next != null && next.getComponent() != null) {
                Activity parent = stack.get(stack.size() - 1).get();
                ShadowActivity.IntentForResult forResult = shadowOf(parent).getNextStartedActivityForResult();
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // the screens are translucent (see the theme): the one below pauses, it does not stop
                if (paused.add(parent)) {
                    stack.get(stack.size() - 1).pause();
                }
                stack.add(Robolectric.buildActivity(cls, next).setup());
                requestCodes.add(forResult != null && forResult.intent.filterEquals(next) ? forResult.requestCode : -1);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    int requestCode = requestCodes.get(i);
                    ActivityController<? extends Activity> closing = stack.get(i);
                    if (!a.isDestroyed() && !paused.remove(a)) {
                        closing.pause();
                    }
                    stack.remove(i);
                    requestCodes.remove(i);
                    // as Android orders it: the result, then the screen below resumes, then this one ends
                    if (requestCode >= 0 && i > 0) {
                        ShadowActivity sa = shadowOf(a);
                        shadowOf(stack.get(i - 1).get()).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
                    }
                    if (i > 0 && i == stack.size() && paused.remove(stack.get(i - 1).get())) {
                        stack.get(i - 1).resume();
                    }
                    if (!a.isDestroyed()) {
                        closing.stop().destroy();
                    }
                    changed = true;
                }
            }
            if (changed) {
                printScreen();
            }
            if (stack.isEmpty()) {
                System.out.println("== the app closed");
                return;
            }
        }
        printScreen();
    }

    private String lastPrinted = "";

    private void printScreen() {
        if (stack.isEmpty()) {
            return;
        }
        Activity top = stack.get(stack.size() - 1).get();
        StringBuilder sb = new StringBuilder("== " + top.getClass().getSimpleName() + "\n");
        texts(top.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            shownDialog = dialog;
            sb.append("  [dialog]\n");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        Toolbar bar = top.findViewById(id("toolbar"));
        if (bar != null) {
            for (int i = 0; i < bar.getMenu().size(); i++) {
                MenuItem item = bar.getMenu().getItem(i);
                if (item.isVisible()) {
                    int icon = item.getIcon() == null ? 0 : shadowOf(item.getIcon()).getCreatedFromResId();
                    sb.append("  [menu] ").append(item.getTitle())
                            .append(icon > 0 ? " (" + top.getResources().getResourceEntryName(icon) + ")" : "").append('\n');
                }
            }
        }
        NotificationManager nm = (NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            sb.append("  [notification] ").append(shadowOf(n).getContentTitle()).append(": ")
                    .append(shadowOf(n).getContentText()).append('\n');
        }
        if (((AudioManager) top.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn()) {
            sb.append("  [speaker on]\n");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != shownToast) {
            shownToast = toast;
            sb.append("  [toast] ").append(toast).append('\n');
        }
        if (!sb.toString().equals(lastPrinted)) {
            lastPrinted = sb.toString();
            System.out.print(sb);
        }
    }

    public static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String name = "";
            try {
                name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            } catch (RuntimeException e) {
                // a view id made in code has no name
            }
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) {
                sb.append("  ").append(name.isEmpty() ? "" : name + ": ").append(text).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }
}
