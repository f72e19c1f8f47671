/*
 * Sends the app's login, user, password-recovery, flight and zone calls as Volley POST requests,
 * whose XML responses SimpleXmlRequest parses into envelope objects, and reports each through an
 * APIResponseListener: requestStarted first, then requestCompleted or requestEndedWithError. The
 * single instance from getInstance holds the context used for RequestQueueManager and a
 * SecurePreferences store from which the saved login name and password are read. Most request
 * bodies are Simple XML documents written by a Persister that formats Date fields in UTC; login
 * sends its credentials as parameters, and getZones builds its body by hand. Most calls use an
 * AuthRetryPolicy, which on an auth failure logs in again with the stored credentials, waits, and
 * lets Volley resend the request. The static authFailed flag limits this to one re-login until a
 * request using it succeeds.
 */
package com.prinoro.kaidu.network;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.prinoro.kaidu.BuildConfig;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.User;
import com.prinoro.kaidu.network.callbacks.APIResponseListener;
import com.prinoro.kaidu.utils.DateFormatTransformer;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

public class APIClient {

    /**
     * Name of the query parameter that selects the server operation on BASIC_PATH, for example
     * method=loginExt; Uri.Builder appends it after any query BASIC_PATH already carries.
     */
    private static final String METHOD_PARAM = "method";

    private static final String BASIC_PATH = BuildConfig.API_BASIC_PATH;

    /**
     * Endpoint for the user, password and recovery calls, which add no query parameter; the
     * envelope each one serializes is all that tells them apart.
     */
    private static final String WS_BASIC_PATH = BuildConfig.API_WS_BASIC_PATH;

    private static final String LOG_IN_METHOD = "loginExt";

    private static final String GET_ALL_ZONES_METHOD = "getAllZones";

    private static final String GET_MY_ZONES_METHOD = "getZones";

    private static final String CREATE_ZONE_METHOD = "createZone";

    private static final String UPDATE_ZONE_METHOD = "updateZone";

    private static final int TYPE_ALL_ZONES = 2;

    /**
     * getZones reads these values as bit masks; only bit 0, value 1, selects the caller's own
     * zones.
     */
    public static final int TYPE_MY_ZONES = 1;

    public static final int TYPE_ALL_FUA = 6;

    public static final int TYPE_ALL_DRONE_ZONE = 18;

    public static final int TYPE_ALL_NO_DRONE_ZONE = 10;

    private static final String USER_NAME_PARAM = "userName";

    private static final String PASSWORD_PARAM = "password";

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static APIClient mInstance;

    private Context mCtx;

    /**
     * Read by AuthRetryPolicy for the saved login name and password used to log in again.
     */
    private SecurePreferences mUserPreferences;

    /**
     * One shared policy whose retry the error listeners call directly; each request is also given
     * its own new AuthRetryPolicy.
     */
    private RetryPolicy mAuthRetryPolicy;

    /**
     * Static, so one flag is shared by every request and every AuthRetryPolicy. It is set while an
     * auth failure is being handled, and the success listener of each call except authenticate and
     * createUser clears it.
     */
    private static boolean authFailed = false;

    /**
     * Only getInstance calls this. Preferences are opened on the application context with
     * AuthUser's preferences name and key, while the context as given is kept for
     * RequestQueueManager.
     */
    private APIClient(Context context) {
        mCtx = context;
        mUserPreferences = new SecurePreferences(context.getApplicationContext(), AuthUser.PREFERENCES_NAME, AuthUser.getSecuredSharedPrefsKey(), true);
        mAuthRetryPolicy = new AuthRetryPolicy();
    }

    /**
     * Synchronized so that two threads cannot each build an instance. The first call's context is
     * kept, and later calls return the same instance and ignore their argument.
     */
    public static synchronized APIClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new APIClient(context);
        }
        return mInstance;
    }

    /**
     * The parsed envelope reaches the listener unchecked, so the caller must test isSuccessful and
     * isLoginOK itself, as AuthRetryPolicy does. This call neither reads nor clears authFailed.
     */
    public void authenticate(final String userName, final String password, final APIResponseListener<AuthUserSOAPEnvelope> objectCallback) {
        // Runs on the caller's thread before anything is queued; completion or error arrives later
        // from Volley.
        objectCallback.requestStarted();
        Uri builtUri = Uri.parse(BASIC_PATH).buildUpon()
                .appendQueryParameter(METHOD_PARAM, LOG_IN_METHOD)
                .build();
        SimpleXmlRequest<AuthUserSOAPEnvelope> simpleRequest = new SimpleXmlRequest<AuthUserSOAPEnvelope>(Request.Method.POST, builtUri.toString(), AuthUserSOAPEnvelope.class, new Response.Listener<AuthUserSOAPEnvelope>() {
            @Override
            public void onResponse(AuthUserSOAPEnvelope object) {
                objectCallback.requestCompleted(object);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        objectCallback.requestEndedWithError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(USER_NAME_PARAM, userName);
                params.put(PASSWORD_PARAM, password);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // 10 s timeout, one retry (DEFAULT_MAX_RETRIES) and multiplier 1, so the retry gets 10 000
        // + 10 000 × 1 = 20 000 ms. Each login has its own policy, whose counters start afresh.
        simpleRequest.setRetryPolicy(new DefaultRetryPolicy(10 * (int) DateUtils.SECOND_IN_MILLIS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueManager.getInstance(mCtx).addToRequestQueue(simpleRequest);
    }

    /**
     * Registers an account by posting a CreateUserRequestEnvelope to WS_BASIC_PATH. It has no
     * auth-failure handling and leaves authFailed as it is.
     */
    public void createUser(final AuthUser user, final APIResponseListener<CreateUserResponseEnvelope> objectCallback) {
        objectCallback.requestStarted();
        // buildUpon().build() with no changes only reparses WS_BASIC_PATH, so the URL is the path
        // as configured.
        Uri builtUri = Uri.parse(WS_BASIC_PATH).buildUpon().build();
        SimpleXmlRequest<CreateUserResponseEnvelope> simpleRequest = new SimpleXmlRequest<CreateUserResponseEnvelope>(Request.Method.POST, builtUri.toString(), CreateUserResponseEnvelope.class, new Response.Listener<CreateUserResponseEnvelope>() {
            @Override
            public void onResponse(CreateUserResponseEnvelope object) {
                objectCallback.requestCompleted(object);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        objectCallback.requestEndedWithError(error);
                    }
                }) {
            @Override
            public byte[] getBody() {
                byte[] body = new byte[0];
                // A fresh SimpleDateFormat per call, because SimpleDateFormat is not thread-safe.
                // Date fields come out in UTC as yyyy-MM-dd'T'HH:mm:ss, with no milliseconds and
                // no zone suffix, so the reader must assume UTC.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Binding Date to this transformer makes the Persister use it for every Date field
                // anywhere in the serialized object graph.
                RegistryMatcher m = new RegistryMatcher();
                m.bind(Date.class, new DateFormatTransformer(format));
                StringWriter writer = new StringWriter();
                Serializer serializer = new Persister(m);
                try {
                    serializer.write(new CreateUserRequestEnvelope(new CreateUserRequest(user)), writer);
                    // If serialization throws, nothing is sent: Volley hands the exception to
                    // the error listener.
                    body = writer.toString().getBytes("UTF-8");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return body;
            }
        };
        // 5 000 ms timeout and zero retries, so a failed or slow create is reported after a single
        // attempt.
        simpleRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(5), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueManager.getInstance(mCtx).addToRequestQueue(simpleRequest);
    }

    /**
     * Builds its body the same way as createUser, from an UpdateUserRequestEnvelope. An
     * AuthRetryPolicy handles auth failures, and success clears authFailed.
     */
    public void updateUser(final AuthUser user, final APIResponseListener<UpdateUserResponseEnvelope> objectCallback) {
        objectCallback.requestStarted();
        Uri builtUri = Uri.parse(WS_BASIC_PATH).buildUpon().build();
        SimpleXmlRequest<UpdateUserResponseEnvelope> simpleRequest = new SimpleXmlRequest<UpdateUserResponseEnvelope>(Request.Method.POST, builtUri.toString(), UpdateUserResponseEnvelope.class, new Response.Listener<UpdateUserResponseEnvelope>() {
            @Override
            public void onResponse(UpdateUserResponseEnvelope object) {
                objectCallback.requestCompleted(object);
                // Clearing the flag after a success lets the next auth failure, from any request,
                // start a new login.
                authFailed = false;
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any other error, and an auth failure while authFailed is already set,
                        // goes straight to the listener.
                        if (error instanceof AuthFailureError && !authFailed) {
                            authFailed = true;
                            try {
                                mAuthRetryPolicy.retry(error);
                                updateUser(user, objectCallback);
                            } catch (VolleyError e) {
                                // The listener receives the original error, not the one that retry
                                // threw.
                                objectCallback.requestEndedWithError(error);
                            }
                        } else {
                            objectCallback.requestEndedWithError(error);
                        }
                    }
                }) {
            @Override
            public byte[] getBody() {
                byte[] body = new byte[0];
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                RegistryMatcher m = new RegistryMatcher();
                m.bind(Date.class, new DateFormatTransformer(format));
                StringWriter writer = new StringWriter();
                Serializer serializer = new Persister(m);
                try {
                    serializer.write(new UpdateUserRequestEnvelope(new UpdateUserRequest(user)), writer);
                    body = writer.toString().getBytes("UTF-8");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return body;
            }
        };
        // A new policy per request, so its attempt count starts at zero and its timeout at 10 000
        // ms.
        simpleRequest.setRetryPolicy(new AuthRetryPolicy());
        RequestQueueManager.getInstance(mCtx).addToRequestQueue(simpleRequest);
    }

    /**
     * Serializes the old and new passwords together with user into an
     * UpdatePasswordRequestEnvelope. The URL is WS_BASIC_PATH passed as a string, without going
     * through Uri.
     */
    public void updateUserPassword(
            final AuthUser user,
            final String oldPassword, final String newPassword,
            final APIResponseListener<UpdatePasswordResponseEnvelope> objectCallback
    ) {
        objectCallback.requestStarted();
        SimpleXmlRequest<UpdatePasswordResponseEnvelope> simpleRequest
                = new SimpleXmlRequest<UpdatePasswordResponseEnvelope>(Request.Method.POST, WS_BASIC_PATH,
                UpdatePasswordResponseEnvelope.class,
                new Response.Listener<UpdatePasswordResponseEnvelope>() {
                    @Override
                    public void onResponse(UpdatePasswordResponseEnvelope object) {
                        objectCallback.requestCompleted(object);
                        authFailed = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof AuthFailureError && !authFailed) {
                            authFailed = true;
                            try {
                                mAuthRetryPolicy.retry(error);
                                updateUserPassword(user, oldPassword, newPassword, objectCallback);
                            } catch (VolleyError e) {
                                objectCallback.requestEndedWithError(error);
                            }
                        } else {
                            objectCallback.requestEndedWithError(error);
                        }
                    }
                }) {
            @Override
            public byte[] getBody() {
                byte[] body = new byte[0];
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                RegistryMatcher m = new RegistryMatcher();
                m.bind(Date.class, new DateFormatTransformer(format));
                StringWriter writer = new StringWriter();
                Serializer serializer = new Persister(m);
                try {
                    serializer.write(new UpdatePasswordRequestEnvelope(
                            new UpdatePasswordRequest(user, oldPassword, newPassword)
                    ), writer);
                    body = writer.toString().getBytes("UTF-8");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return body;
            }
        };

        simpleRequest.setRetryPolicy(new AuthRetryPolicy());
        RequestQueueManager.getInstance(mCtx).addToRequestQueue(simpleRequest);
    }

    /**
     * Only the email is serialized, yet this call uses AuthRetryPolicy and the same authFailed
     * handling as the calls made by a signed-in user.
     */
    public void recoverPassword(
            final String email, final APIResponseListener<RecoverPasswordResponseEnvelope> objectCallback
    ) {
        objectCallback.requestStarted();
        SimpleXmlRequest<RecoverPasswordResponseEnvelope> simpleRequest
                = new SimpleXmlRequest<RecoverPasswordResponseEnvelope>(Request.Method.POST, WS_BASIC_PATH,
                RecoverPasswordResponseEnvelope.class,
                new Response.Listener<RecoverPasswordResponseEnvelope>() {
                    @Override
                    public void onResponse(RecoverPasswordResponseEnvelope object) {
                        objectCallback.requestCompleted(object);
                        authFailed = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof AuthFailureError && !authFailed) {
                            authFailed = true;
                            try {
                                mAuthRetryPolicy.retry(error);
                                recoverPassword(email, objectCallback);
                            } catch (VolleyError e) {
                                objectCallback.requestEndedWithError(error);
                            }
                        } else {
                            objectCallback.requestEndedWithError(error);
                        }
                    }
                }) {
            @Override
            public byte[] getBody() {
                byte[] body = new byte[0];
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                RegistryMatcher m = new RegistryMatcher();
                m.bind(Date.class, new DateFormatTransformer(format));
                StringWriter writer = new StringWriter();
                Serializer serializer = new Persister(m);
                try {
                    serializer.write(new RecoverPasswordRequestEnvelope(email), writer);
                    body = writer.toString().getBytes("UTF-8");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return body;
            }
        };

        simpleRequest.setRetryPolicy(new AuthRetryPolicy());
        RequestQueueManager.getInstance(mCtx).addToRequestQueue(simpleRequest);
    }

    /**
     * The Flight itself, not an envelope, is serialized as the body and posted to BASIC_PATH with
     * method=createZone.
     */
    public void createFlight(final Flight flight, final APIResponseListener<CreateFlightResponseEnvelope> objectCallback) {
        objectCallback.requestStarted();
        Uri builtUri = Uri.parse(BASIC_PATH).buildUpon()
                .appendQueryParameter(METHOD_PARAM, CREATE_ZONE_METHOD)
                .build();
        SimpleXmlRequest<CreateFlightResponseEnvelope> simpleRequest = new SimpleXmlRequest<CreateFlightResponseEnvelope>(Request.Method.POST, builtUri.toString(), CreateFlightResponseEnvelope.class, new Response.Listener<CreateFlightResponseEnvelope>() {
            @Override
            public void onResponse(CreateFlightResponseEnvelope object) {
                objectCallback.requestCompleted(object);
                authFailed = false;
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof AuthFailureError && !authFailed) {
                            authFailed = true;
                            try {
                                mAuthRetryPolicy.retry(error);
                                createFlight(flight, objectCallback);
                            } catch (VolleyError e) {
                                objectCallback.requestEndedWithError(error);
                            }
                        } else {
                            objectCallback.requestEndedWithError(error);
                        }
                    }
                }) {

            @Override
            public byte[] getBody() {
                byte[] body = new byte[0];
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                RegistryMatcher m = new RegistryMatcher();
                m.bind(Date.class, new DateFormatTransformer(format));
                StringWriter writer = new StringWriter();
                Serializer serializer = new Persister(m);
                try {
                    // Flight is the XML root element, so its own Simple XML annotations decide the
                    // shape of the document.
                    serializer.write(flight, writer);
                    body = writer.toString().getBytes("UTF-8");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return body;
            }

        };
        simpleRequest.setRetryPolicy(new AuthRetryPolicy());
        RequestQueueManager.getInstance(mCtx).addToRequestQueue(simpleRequest);
    }

    /**
     * Works like createFlight, but with method=updateZone and an UpdateFlightResponseEnvelope
     * response.
     */
    public void updateFlight(final Flight flight, final APIResponseListener<UpdateFlightResponseEnvelope> objectCallback) {
        objectCallback.requestStarted();
        Uri builtUri = Uri.parse(BASIC_PATH).buildUpon()
                .appendQueryParameter(METHOD_PARAM, UPDATE_ZONE_METHOD)
                .build();
        SimpleXmlRequest<UpdateFlightResponseEnvelope> simpleRequest = new SimpleXmlRequest<UpdateFlightResponseEnvelope>(Request.Method.POST, builtUri.toString(), UpdateFlightResponseEnvelope.class, new Response.Listener<UpdateFlightResponseEnvelope>() {
            @Override
            public void onResponse(UpdateFlightResponseEnvelope object) {
                objectCallback.requestCompleted(object);
                authFailed = false;
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof AuthFailureError && !authFailed) {
                            authFailed = true;
                            try {
                                mAuthRetryPolicy.retry(error);
                                updateFlight(flight, objectCallback);
                            } catch (VolleyError e) {
                                objectCallback.requestEndedWithError(error);
                            }
                        } else {
                            objectCallback.requestEndedWithError(error);
                        }
                    }
                }) {

            @Override
            public byte[] getBody() {
                byte[] body = new byte[0];
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                RegistryMatcher m = new RegistryMatcher();
                m.bind(Date.class, new DateFormatTransformer(format));
                StringWriter writer = new StringWriter();
                Serializer serializer = new Persister(m);
                try {
                    serializer.write(flight, writer);
                    body = writer.toString().getBytes("UTF-8");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return body;
            }

        };
        simpleRequest.setRetryPolicy(new AuthRetryPolicy());
        RequestQueueManager.getInstance(mCtx).addToRequestQueue(simpleRequest);
    }

    public void getUser(final String userId, APIResponseListener<User> objectCallback) {
    }

    /**
     * Gives the listener the map of Flight objects returned by the envelope's getFlights, not the
     * envelope itself.
     */
    public void getZones(final int zonesType, final APIResponseListener<Map<String, Flight>> objectCallback) {
        objectCallback.requestStarted();
        // Bit 0 picks the call: 1, or any odd value, gives getZones, while 6, 10 and 18 all have
        // that bit clear and give getAllZones.
        Uri builtUri = Uri.parse(BASIC_PATH).buildUpon()
                .appendQueryParameter(METHOD_PARAM, (zonesType & TYPE_MY_ZONES) == TYPE_MY_ZONES ? GET_MY_ZONES_METHOD : GET_ALL_ZONES_METHOD)
                .build();
        SimpleXmlRequest<ZonesMessagesSOAPEnvelope> simpleRequest = new SimpleXmlRequest<ZonesMessagesSOAPEnvelope>(Request.Method.POST, builtUri.toString(),
                ZonesMessagesSOAPEnvelope.class, new Response.Listener<ZonesMessagesSOAPEnvelope>() {
            @Override
            public void onResponse(ZonesMessagesSOAPEnvelope object) {
                objectCallback.requestCompleted(object.getFlights());
                authFailed = false;
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof AuthFailureError && !authFailed) {
                            authFailed = true;
                            try {
                                mAuthRetryPolicy.retry(error);
                                getZones(zonesType, objectCallback);
                            } catch (VolleyError e) {
                                objectCallback.requestEndedWithError(error);
                            }
                        } else {
                            objectCallback.requestEndedWithError(error);
                        }
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "text/xml";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "text/xml");
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Every Java platform must support UTF-8, so getBytes does not throw here and
                // bodyContent is always set.
                byte[] bodyContent = null;
                try {
                    // This must agree with the method choice above. Own zones ask for DRONE_ZONE
                    // in four statuses. Otherwise the body asks for one type, ACTIVATED only, and
                    // FUA is tested first: 6 and 14 give FUA (14 & 6 = 6), 10 gives NO_DRONE_ZONE
                    // (10 & 6 = 2), and 18 and 2 give DRONE_ZONE (18 & 10 = 2).
                    bodyContent = (TYPE_MY_ZONES == (zonesType & TYPE_MY_ZONES)) ?
                            ("<ZonesRequest>\n" +
                                    "\t<type>DRONE_ZONE</type>\n" +
                                    "\t<status>PREPARED</status>\n" +
                                    "\t<status>PUBLISHED</status>\n" +
                                    "\t<status>ACTIVATED</status>\n" +
                                    "\t<status>FINISHED</status>\n" +
                                    "</ZonesRequest>").getBytes("UTF-8") :
                            new StringBuilder()
                                    .append("<ZonesRequest>\n")
                                    .append((TYPE_ALL_FUA == (zonesType & TYPE_ALL_FUA)) ? "\t<type>FUA</type>\n" : (TYPE_ALL_NO_DRONE_ZONE == (zonesType & TYPE_ALL_NO_DRONE_ZONE)) ? "\t<type>NO_DRONE_ZONE</type>\n" : "\t<type>DRONE_ZONE</type>\n")
                                    .append("\t<status>ACTIVATED</status>\n")
                                    .append("</ZonesRequest>")
                                    .toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                return bodyContent;
            }
        };
        simpleRequest.setRetryPolicy(new AuthRetryPolicy());
        RequestQueueManager.getInstance(mCtx).addToRequestQueue(simpleRequest);
    }

    /**
     * On an auth failure, logs in again with the stored credentials and blocks until the
     * re-authentication has had time to finish.
     */
    private final class AuthRetryPolicy extends DefaultRetryPolicy {
        private AuthRetryPolicy() {
            // 10 s timeout and no retries. Each request gets its own instance, because a policy
            // keeps the timeout and retry count of the request it serves.
            super((int) (10 * DateUtils.SECOND_IN_MILLIS), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }

        @Override
        public synchronized void retry(VolleyError error) throws VolleyError {
            // With zero allowed retries, DefaultRetryPolicy.retry raises the count from 0 to 1,
            // finds 1 > 0 and throws, so errors other than auth failures are never resent.
            if (!(error instanceof AuthFailureError)) {
                super.retry(error);
            }
            // An AuthFailureError logs in again once: another one before any request has
            // succeeded (authFailed still set) ends the request in its error listener.
            if (error instanceof AuthFailureError) {
                if (authFailed) {
                    throw error;
                }
                authFailed = true;
                // If either value is missing, the method returns without logging in or waiting, so
                // Volley resends the request unchanged. A second auth failure then finds
                // authFailed set and throws.
                final String email = mUserPreferences.getString(AuthUser.PREF_LOGIN_NAME);
                final String password = mUserPreferences.getString(AuthUser.PREF_PASSWORD);
                if (email != null && password != null) {

                    Uri builtUri = Uri.parse(BASIC_PATH).buildUpon()
                            .appendQueryParameter(METHOD_PARAM, LOG_IN_METHOD)
                            .build();
                    SimpleXmlRequest<AuthUserSOAPEnvelope> simpleRequest = new SimpleXmlRequest<AuthUserSOAPEnvelope>(Request.Method.POST, builtUri.toString(), AuthUserSOAPEnvelope.class, new Response.Listener<AuthUserSOAPEnvelope>() {
                        @Override
                        public void onResponse(AuthUserSOAPEnvelope object) {
                            // A login the server refuses changes nothing, and only an accepted one
                            // goes on to the Firebase sign-in with the returned login name and
                            // database password.
                            if (object.isSuccessful() && object.isLoginOK()) {
                                final AuthUser user = object.getUser();
                                FirebaseAuth fbAuth = FirebaseAuth.getInstance();
                                // Firebase sign-in is asynchronous: this listener returns at once,
                                // and AuthUser changes later in onSuccess.
                                Task<AuthResult> authTask = fbAuth.signInWithEmailAndPassword(user.getLoginName(), user.getDbPassword());
                                authTask.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                    @Override
                                    public void onSuccess(AuthResult authResult) {
                                        // AuthUser is updated only after the Firebase sign-in
                                        // succeeds; a failure leaves it as it was. It keeps its
                                        // drone list, which the request sent again carries.
                                        user.droneIds = AuthUser.getInstance().droneIds;
                                        AuthUser.getInstance().update(authResult.getUser().getUid(), user);
                                    }
                                });
                                authTask.addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {

                                    }
                                });
                            }
                        }
                    },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put(PASSWORD_PARAM, password);
                            params.put(USER_NAME_PARAM, email);
                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            return params;
                        }
                    };
                    // The timeout equals this policy's current timeout, 10 000 ms, with no retries
                    // and zero backoff, so the login makes a single attempt.
                    simpleRequest.setRetryPolicy(new DefaultRetryPolicy(getCurrentTimeout(), 0, 0.0F));
                    // Goes through addToAuthenticateQueue, whereas every other call in this class
                    // uses addToRequestQueue.
                    RequestQueueManager.getInstance(mCtx).addToAuthenticateQueue(simpleRequest);

                    try {
                        // wait needs the policy's monitor, which the synchronized method holds,
                        // and releases it while blocked. It blocks for up to getCurrentTimeout() +
                        // 500 = 10 500 ms, the login's full timeout plus half a second, before
                        // returning so that Volley can resend the original request.
                        wait(getCurrentTimeout() + 500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
