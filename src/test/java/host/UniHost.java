/*
 * Stands in for the uni-app host in tests. It creates plugin modules from the class names listed
 * in package.json and invokes their methods reflectively with an options object and a callback. It
 * answers any picker dialog a call shows and plays any http URL a call returns. Everything
 * observed (callbacks, return values, global events, playlists and segments) goes through print,
 * which records the line in printed and writes it to stdout; tests assert on printed. run drives
 * the same flow from system properties.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import tracker.TrackerServer;

/**
 * The example: does the uni-app host's part. Starts the stand-in tracker/CDN on the settings cdn.dir
 * and cdn.port, makes each call of the setting calls and prints what comes back (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class UniHost {
    /**
     * Lines may be added from engine or executor threads while a test reads the list.
     */
    public final List<String> printed = new CopyOnWriteArrayList<>();
    /**
     * Caches one module per name, so later calls reach the same instance and its state.
     */
    private final Map<String, UniModule> modules = new HashMap<>();
    private final AbsSDKInstance instance = new AbsSDKInstance(Robolectric.buildActivity(Activity.class).setup().get()) {
        @Override
        public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
            print("event " + eventName + ": " + JSON.toJSONString(params));
        }
    };

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Falls back to the current directory and port 8090 when the properties are absent.
        TrackerServer.start(new File(System.getProperty("cdn.dir", ".")), Integer.getInteger("cdn.port", 8090));
        // The calls property is a JSON array of call objects, each with the same shape that call
        // takes.
        for (Object call : JSON.parseArray(System.getProperty("calls", "[]"))) call((JSONObject) call);
    }

    /** Calls as the host does, then answers a shown picker. */
    public void call(JSONObject call) throws Exception {
        String name = call.getString("module");
        if (!modules.containsKey(name)) {
            Object descriptor = JSON.parse(Files.readString(Path.of("package.json")));
            // Selects the plugin entry whose name matches and reads its class.
            String type = (String) JSONPath.eval(descriptor, "$._dp_nativeplugin.android.plugins[name='" + name + "'][0].class");
            modules.put(name, (UniModule) Class.forName(type).getConstructor().newInstance());
            modules.get(name).mUniSDKInstance = instance;
        }
        UniModule module = modules.get(name);
        // Takes the first public method with that name; overloads are not distinguished, and get()
        // throws when no method matches.
        Method method = Arrays.stream(module.getClass().getMethods())
                .filter(m -> m.getName().equals(call.getString("method"))).findFirst().get();
        UniJSCallback callback = data -> print("callback: " + JSON.toJSONString(data));
        // copyOf fits the arguments to the method: a one-parameter method gets only the options,
        // and a three-parameter one gets a trailing null.
        Object[] args = Arrays.copyOf(new Object[]{call.getJSONObject("options"), callback}, method.getParameterCount());
        // Methods marked uiThread run on the test thread; others run on a new single-thread
        // executor, and get() waits for them and rethrows their failure.
        Object result = method.getAnnotation(UniJSMethod.class).uiThread() ? method.invoke(module, args)
                : Executors.newSingleThreadExecutor().submit(() -> method.invoke(module, args)).get();
        if (result != null) print("return: " + result);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            // Without pick, the wheels keep the values they were shown with.
            JSONArray pick = call.containsKey("pick") ? call.getJSONArray("pick") : new JSONArray();
            ViewGroup wheels = (ViewGroup) shadowOf(dialog).getView();
            // Wheels are matched by their child position in the dialog's view.
            for (int i = 0; i < pick.size(); i++) ((NumberPicker) wheels.getChildAt(i)).setValue(pick.getIntValue(i));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs work posted to the main looper, so the callbacks fire before call returns.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A result starting with "http" is treated as a stream URL to play.
        if (String.valueOf(result).startsWith("http")) play(new URL((String) result));
    }

    /** Plays as a player does: the playlist, then each segment it names. */
    private void play(URL url) throws Exception {
        String playlist = new String(url.openStream().readAllBytes());
        print("playlist:\n" + playlist);
        for (String line : playlist.split("\n")) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                // Each line is resolved against the playlist URL, so relative names go back
                // through the same server.
                byte[] segment = new URL(url, line).openStream().readAllBytes();
                print("segment " + line + ": " + segment.length + " bytes, md5 " + md5(segment));
            } catch (Exception e) {
                // Prints the exception's toString, which names its class, for example
                // FileNotFoundException.
                print("segment " + line + ": " + e);
            }
        }
    }

    public static String md5(byte[] data) throws Exception {
        // %032x left-pads with zeros to 32 hex digits, so a digest with leading zero bits keeps
        // its full length.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }
}
