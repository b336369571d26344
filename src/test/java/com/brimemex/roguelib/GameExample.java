/*
 * Runs the SDK bridge interactively. main points the SDK hosts at a local DfgaTestServer, runs the
 * nested Game test through JUnitCore, prints any failure traces and exits with 0 or 1. Game.play
 * builds the activity and installs a proxy that prints every callback. It then reads standard
 * input on a daemon thread into a queue while the test thread keeps idling the main looper. Each
 * line is split into words: the first word and the argument count pick a static RogueOneSDK method
 * through find, and convert turns each remaining word into that parameter's type before the call
 * and its result are printed.
 */
package com.brimemex.roguelib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evdavan.sdk.net.ApiClient;
import com.tortatix.dfga.sdk.DfgaTestServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * The Unity game's part: Android (Robolectric) launches RogueOneSDKActivity, then each line of standard
 * input is one RogueOneSDK call, a method name and its arguments ("quoted" when they hold spaces; a
 * HashMap as k=v,k=v; a String[] as a,b). Every callback and return value is printed.
 */
public class GameExample {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        DfgaTestServer dfga = new DfgaTestServer();
        // Both host properties are set before runClasses so they are already in place when Game
        // starts the SDK.
        System.setProperty("onesdk.host", dfga.base);
        System.setProperty(ApiClient.PROPERTY_HOST, dfga.base);
        System.out.println("server stand-in at " + dfga.base);
        // JUnitCore runs Game under its RobolectricTestRunner, which gives the Android environment
        // a plain main lacks; failures come back in the Result rather than as thrown exceptions.
        Result result = JUnitCore.runClasses(Game.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The server is stopped before System.exit, which ends the JVM at once; the exit code is 0
        // only when the test passed.
        dfga.stop();
        boolean ok = result.wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Game {
        @Test
        public void play() throws Exception {
            RogueOneSDKActivity activity = Robolectric.buildActivity(RogueOneSDKActivity.class).setup().get();
            // Every CallbackAll method lands in this one handler, which prints its name and
            // arguments; a callback with no arguments gets a null array and prints only its name.
            RogueOneSDK.SetCallback((RogueOneSDK.CallbackAll) Proxy.newProxyInstance(
                    RogueOneSDK.class.getClassLoader(), new Class<?>[]{RogueOneSDK.CallbackAll.class},
                    (proxy, method, a) -> {
                        System.out.println("callback " + method.getName() + (a == null ? "" : " " + Arrays.toString(a)));
                        return null;
                    }));
            // standard input is read on a thread of its own, so the main looper keeps running between lines
            String end = new String("end of input");
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                try {
                    for (String read; (read = in.readLine()) != null; ) {
                        lines.add(read);
                    }
                } catch (IOException ignored) {
                }
                // The end marker is queued after end of input or a read error, so the loop below
                // always learns that input is over.
                lines.add(end);
            });
            // As a daemon, the reader does not keep the JVM alive while it is blocked in readLine.
            reader.setDaemon(true);
            reader.start();
            // The marker is compared by identity. It was made with new String, so an input line
            // with the same text is a distinct object and is still run as a call. A null from poll
            // means 100 ms passed without a line.
            for (String line; (line = lines.poll(100, TimeUnit.MILLISECONDS)) != end; ) {
                // Idling before the null check runs posted main-looper work every 100 ms, even
                // while no input arrives.
                shadowOf(Looper.getMainLooper()).idle();
                if (line == null) {
                    continue;
                }
                List<String> words = new ArrayList<>();
                // Quoted text becomes one word without its quotes, and anything else splits on
                // whitespace. For example, Login "a b" c gives [Login, a b, c], and a bare pair of
                // quotes gives an empty word.
                Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
                while (m.find()) {
                    words.add(m.group(1) != null ? m.group(1) : m.group(2));
                }
                if (words.isEmpty()) {
                    continue;
                }
                try {
                    // The number of words after the name chooses the overload, so each call must
                    // give exactly as many words as the method has parameters.
                    Method method = find(words.get(0), words.size() - 1);
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        values[i] = convert(types[i], words.get(i + 1), activity);
                    }
                    // The target is null because only static methods can be called this way. The
                    // looper is idled afterwards so callbacks posted by the call print before the
                    // result line.
                    Object result = method.invoke(null, values);
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println(words.get(0) + " -> " + result);
                } catch (Exception e) {
                    // Method.invoke wraps whatever the SDK throws in InvocationTargetException, so
                    // the cause is printed when there is one.
                    System.out.println(words.get(0) + " failed: " + (e.getCause() != null ? e.getCause() : e));
                }
            }
            // callbacks that answers from the servers still bring
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        /**
         * Returns the first public method, inherited ones included, with this name and parameter
         * count; when overloads share a count, the one getMethods lists first wins.
         */
        private static Method find(String name, int count) throws NoSuchMethodException {
            for (Method method : RogueOneSDK.class.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == count) {
                    return method;
                }
            }
            throw new NoSuchMethodException(name + " with " + count + " arguments");
        }

        /**
         * Checks run in order, so a SimpleCallback parameter gets a printing callback before the
         * activity check is reached. Any parameter type the activity is an instance of, such as
         * Context, receives the running activity and ignores the word. Every other type gets the
         * word itself, or null for the word null.
         */
        private static Object convert(Class<?> type, String word, RogueOneSDKActivity activity) {
            if (type == int.class) return Integer.parseInt(word);
            if (type == float.class) return Float.parseFloat(word);
            if (type == boolean.class) return Boolean.parseBoolean(word);
            if (type == String[].class) return word.split(",");
            // The word becomes the Intent's action.
            if (type == Intent.class) return new Intent(word);
            if (type == RogueOneSDK.SimpleCallback.class) return (RogueOneSDK.SimpleCallback) () -> System.out.println("callback OnComplete");
            if (type.isInstance(activity)) return activity;
            if (type == HashMap.class) {
                HashMap<String, String> map = new HashMap<>();
                // For example, a=1,b becomes {a=1, b=""}; the split limit of 2 keeps later = signs
                // in the value, so k=x=y maps k to x=y.
                for (String pair : word.split(",")) {
                    String[] kv = pair.split("=", 2);
                    map.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
                return map;
            }
            return "null".equals(word) ? null : word;
        }
    }
}
