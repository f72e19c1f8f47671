package com.prinoro.kaidu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.server.WebServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: the web service stand-in, waiting on the main looper, and signing in
 * through the login screen.
 */
public final class TestSupport {
    private static WebServiceStandIn sServer;

    private TestSupport() {
    }

    /**
     * The web service stand-in at the port the app's BuildConfig points at, started once.
     */
    public static synchronized WebServiceStandIn server() throws IOException {
        if (sServer == null) {
            sServer = WebServiceStandIn.start(WebServiceStandIn.configuredPort());
        }
        return sServer;
    }

    /**
     * Idles the main looper until the condition holds (Volley answers and the database stand-in's
     * callbacks arrive there), for at most the given time; fails past it.
     */
    public static void idleUntil(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper for a short while, for callbacks that may or may not come.
     */
    public static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 300;
        idleUntil(1000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /**
     * Waits until the activity has started another one, and returns that intent.
     */
    public static Intent nextStarted(final Activity activity) throws Exception {
        idleUntil(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A new pilot on the web service, signed in through the login screen and loaded from the
     * database; with agreed set, the guide pages and the current licence are already agreed.
     */
    public static AuthUser signIn(String email, String password, boolean agreed) throws Exception {
        signOut();
        if (server().getUser(email) == null) {
            server().addUser(email, password, "Jana", "Pilotova");
        }
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.email)).setText(email);
        ((EditText) login.get().findViewById(R.id.password)).setText(password);
        login.get().findViewById(R.id.login).performClick();
        nextStarted(login.get());
        final AuthUser user = AuthUser.getInstance();
        idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.isLoaded() && user.isLoadedLicense();
            }
        });
        if (agreed) {
            Map<String, Object> agreement = new HashMap<>();
            agreement.put("warningSeen", CheckAccessActivity.MAX_PAGES);
            agreement.put("licenceAgreedVersion", user.currentLicense.version);
            FirebaseDatabase.getInstance().getReference().child(AuthUser.DB_PATH + user.getUid()).updateChildren(agreement);
            idleUntil(5000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return user.hasNothingToAgreeWith();
                }
            });
        }
        return user;
    }

    /**
     * Logs the shared user out, so that each test starts signed out.
     */
    public static void signOut() throws Exception {
        AuthUser.getInstance().logOut(RuntimeEnvironment.getApplication());
        settle();
    }

    /**
     * The database's value at the path, read once.
     */
    public static DataSnapshot read(String path) throws Exception {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    /**
     * The texts of the view and the views inside it, a line each.
     */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
