package com.talvorix.videochat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.talvorix.videochat.activity.MainActivity;
import com.talvorix.videochat.util.ClientUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (manifest, MainApplication, launcher MainActivity) and prints the
 * visible texts of each screen it reaches. Steps, separated by ';', come from -Dsteps:
 * wait:MS, type:ID=TEXT, click:ID, menu:ID, back, start:ACTIVITY (a class under activity/),
 * item:ID=N (taps row N of a list or grid), restart (the process ends and the launcher starts
 * the app again; its files stay);
 * or -Dsteps=@FILE reads them from FILE, one per line, as they are written, up to a line "end".
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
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

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        requestCodes.add(-1);
        printScreen();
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
            } else if (step.startsWith("item:")) {
                String[] kv = arg.split("=", 2);
                AdapterView<?> list = (AdapterView<?>) find(top, kv[0]);
                int n = Integer.parseInt(kv[1]);
                list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
            } else if (step.equals("restart")) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    stack.get(i).pause().stop().destroy();
                }
                stack.clear();
                requestCodes.clear();
                Backend.signOut();
                ClientUserManager.setClientUser(null);
                stack.add(Robolectric.buildActivity(MainActivity.class).setup());
                requestCodes.add(-1);
            } else if (step.equals("back")) {
                top.onBackPressed();
            } else if (step.startsWith("start:")) {
                top.startActivity(new Intent(top, Class.forName(
                        "com.talvorix.videochat.activity." + arg)));
            }
            settle(100);
        }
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Activity parent = stack.get(stack.size() - 1).get();
                ShadowActivity.IntentForResult forResult = shadowOf(parent).getNextStartedActivityForResult();
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                stack.add(Robolectric.buildActivity(cls, next).setup());
                requestCodes.add(forResult != null && forResult.intent.filterEquals(next) ? forResult.requestCode : -1);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    int requestCode = requestCodes.get(i);
                    if (!a.isDestroyed()) {
                        stack.get(i).pause().stop().destroy();
                    }
                    stack.remove(i);
                    requestCodes.remove(i);
                    if (requestCode >= 0 && i > 0) {
                        ShadowActivity sa = shadowOf(a);
                        shadowOf(stack.get(i - 1).get()).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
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
