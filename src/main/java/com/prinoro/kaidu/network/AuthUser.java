package com.prinoro.kaidu.network;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prinoro.kaidu.CheckAccessActivity;
import com.prinoro.kaidu.models.CurrentLicense;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.FlightPrefs;
import com.prinoro.kaidu.models.User;
import com.prinoro.kaidu.models.annotations.WriteExclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The signed-in user. One process-wide instance (getInstance) is the session: update fills it
 * from the server's user record after the Firebase sign-in and keeps it in step with the user's
 * Firebase nodes; logOut empties it again. Other instances are plain records: the user element
 * of a login answer, or a new user for sign-up.
 *
 * The profile fields come from the server (XML) and are written to Firebase by update; the
 * agreement state, the last used flight prefs and the licence live only in Firebase and are read
 * from there; the session id, the database password and the typed password are never written
 * to Firebase.
 */
@Root(strict = false)
public class AuthUser extends User {
    public static final String DB_PATH = "/user/";

    private static final String LICENSE_DB_NODE_NAME = "license";

    public static final String PREFERENCES_NAME = "auth_user";

    public static final String PREF_LOGIN_NAME = "login_name";

    public static final String PREF_PASSWORD = "password";

    private static final String SECURED_SHARED_PREFS_KEY = "com.prinoro.kaidu.auth_user.v1";

    private static AuthUser mInstance;

    @Element(name = "UserEmail")
    public String email = "";

    @Element(name = "UserPhone", required = false)
    public String phone;

    @Element(name = "CompanyName", required = false)
    public String companyName;

    @Element(name = "City", required = false)
    public String city = "";

    @Element(name = "Street", required = false)
    public String street = "";

    @Element(name = "PostCode", required = false)
    public String zip = "";

    @Element(name = "CountryCode", required = false)
    public String countryCode = "";

    @Element(name = "Newsletter", required = false)
    public boolean newsletter = false;

    /**
     * Starts at the value a new registration sends by default.
     */
    @Element(name = "PilotAttributes", required = false)
    public int pilotAttributes = 4;

    @ElementList(entry = "DroneId", inline = true, required = false)
    public ArrayList<String> droneIds = new ArrayList<>();

    /**
     * The server session, sent back in the profile and password requests.
     */
    @Element(name = "UserSession", required = false)
    @WriteExclude
    public String sessionId;

    /**
     * The password the user typed; kept for the stored credentials only.
     */
    @WriteExclude
    public String password;

    /**
     * The number of access check pages agreed to, read from Firebase.
     */
    @WriteExclude
    public int warningSeen = 0;

    /**
     * The licence version agreed to, read from Firebase.
     */
    @WriteExclude
    public int licenceAgreedVersion = 0;

    /**
     * The licence in force, read from Firebase's licence node.
     */
    @WriteExclude
    public CurrentLicense currentLicense = new CurrentLicense();

    /**
     * Read from Firebase; a default FlightPrefs while Firebase holds none.
     */
    @WriteExclude
    public FlightPrefs lastUsedFlightPrefs = new FlightPrefs();

    /**
     * The Firebase password the server hands out with the login.
     */
    @Element(name = "DbPassword", required = false)
    private String dbPassword;

    private String mUid;

    private boolean mAuthenticated = false;

    private boolean mLoaded = false;

    private boolean mLoadedLicense = false;

    private HashMap<String, Drone> mDrones = new HashMap<>();

    private DatabaseReference mUserRef;
    private DatabaseReference mLicenseRef;
    private DatabaseReference mDronesRef;

    private final List<OnUserChangeEventListener> mUserChangeListeners = new ArrayList<>();
    private final List<OnLicenceChangeEventListener> mLicenceChangeListeners = new ArrayList<>();
    private final List<OnLogOutListner> mLogOutListeners = new ArrayList<>();

    /**
     * Fills the Firebase fields from the user's node; a field the node lacks gets its default.
     */
    private final ValueEventListener mUserListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            int seen = 0;
            int agreedVersion = 0;
            FlightPrefs prefs = null;
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                String key = child.getKey();
                if ("warningSeen".equals(key)) {
                    Integer value = child.getValue(Integer.class);
                    seen = value != null ? value : 0;
                } else if ("licenceAgreedVersion".equals(key)) {
                    Integer value = child.getValue(Integer.class);
                    agreedVersion = value != null ? value : 0;
                } else if ("lastUsedFlightPrefs".equals(key)) {
                    prefs = child.getValue(FlightPrefs.class);
                }
            }
            warningSeen = seen;
            licenceAgreedVersion = agreedVersion;
            lastUsedFlightPrefs = prefs != null ? prefs : new FlightPrefs();
            mLoaded = true;
            for (OnUserChangeEventListener listener : new ArrayList<>(mUserChangeListeners)) {
                listener.onAuthUserChanged(AuthUser.this);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    private final ValueEventListener mLicenseListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            CurrentLicense license = dataSnapshot.exists() ? dataSnapshot.getValue(CurrentLicense.class) : null;
            currentLicense = license != null ? license : new CurrentLicense();
            mLoadedLicense = true;
            for (OnLicenceChangeEventListener listener : new ArrayList<>(mLicenceChangeListeners)) {
                listener.onLicenseChanged(currentLicense);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    private final ValueEventListener mDronesListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            HashMap<String, Drone> loadedDrones = new HashMap<>();
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                Drone drone = child.getValue(Drone.class);
                if (drone != null) {
                    loadedDrones.put(child.getKey(), drone);
                }
            }
            mDrones = loadedDrones;
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Used for the session instance and by the XML reader.
     */
    AuthUser() {
        super();
    }

    /**
     * A new user for sign-up, who logs in with the e-mail.
     */
    public AuthUser(String email, String password) {
        this();
        this.email = email;
        this.loginName = email;
        this.password = password;
    }

    public static synchronized AuthUser getInstance() {
        if (mInstance == null) {
            mInstance = new AuthUser();
        }
        return mInstance;
    }

    /**
     * The fixed key the local credentials are encrypted with.
     */
    public static String getSecuredSharedPrefsKey() {
        return SECURED_SHARED_PREFS_KEY;
    }

    /**
     * Makes this the session of the server's user signed in to Firebase as uid: copies the
     * server's fields, writes the profile to the user's node and its public part to the public
     * user node, and listens to the user's node, the licence and the user's drones.
     */
    public void update(String uid, AuthUser user) {
        detachListeners();

        mUid = uid;
        copyServerFields(user);
        mAuthenticated = true;
        mLoaded = false;
        mLoadedLicense = false;

        DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        // Merged into the nodes, so the fields only Firebase holds stay as they are.
        database.child(DB_PATH + uid).updateChildren(getMap());
        database.child(User.DB_PATH + uid).updateChildren(getMap(true));

        mUserRef = database.child(DB_PATH + uid);
        mUserRef.addValueEventListener(mUserListener);
        mLicenseRef = database.child(LICENSE_DB_NODE_NAME);
        mLicenseRef.addValueEventListener(mLicenseListener);
        mDronesRef = database.child(Drone.DB_NODE_NAME).child(uid);
        mDronesRef.addValueEventListener(mDronesListener);
    }

    /**
     * Signs out of Firebase, forgets the stored password (the login name stays for the login
     * form), empties the session and tells the logout listeners.
     */
    public void logOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        new SecurePreferences(context, PREFERENCES_NAME, getSecuredSharedPrefsKey(), true).put(PREF_PASSWORD, null);
        detachListeners();

        AuthUser empty = new AuthUser();
        mUid = null;
        copyServerFields(empty);
        warningSeen = 0;
        licenceAgreedVersion = 0;
        currentLicense = empty.currentLicense;
        lastUsedFlightPrefs = empty.lastUsedFlightPrefs;
        mDrones = new HashMap<>();
        mAuthenticated = false;
        mLoaded = false;
        mLoadedLicense = false;

        // A copy, because the listeners finish their activities and remove themselves.
        for (OnLogOutListner listener : new ArrayList<>(mLogOutListeners)) {
            listener.onAuthUserLogedOut();
        }
    }

    /**
     * Copies the fields the server's user record holds.
     */
    private void copyServerFields(AuthUser user) {
        id = user.id;
        typeCode = user.typeCode;
        userTypeDesc = user.userTypeDesc;
        loginName = user.loginName;
        firstName = user.firstName;
        lastName = user.lastName;
        type = user.type;
        email = user.email;
        phone = user.phone;
        companyName = user.companyName;
        city = user.city;
        street = user.street;
        zip = user.zip;
        countryCode = user.countryCode;
        newsletter = user.newsletter;
        pilotAttributes = user.pilotAttributes;
        droneIds = user.droneIds != null ? user.droneIds : new ArrayList<String>();
        sessionId = user.sessionId;
        dbPassword = user.dbPassword;
    }

    private void detachListeners() {
        if (mUserRef != null) {
            mUserRef.removeEventListener(mUserListener);
            mUserRef = null;
        }
        if (mLicenseRef != null) {
            mLicenseRef.removeEventListener(mLicenseListener);
            mLicenseRef = null;
        }
        if (mDronesRef != null) {
            mDronesRef.removeEventListener(mDronesListener);
            mDronesRef = null;
        }
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }

    /**
     * True once the user's node has answered.
     */
    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * True once the licence node has answered.
     */
    public boolean isLoadedLicense() {
        return mLoadedLicense;
    }

    /**
     * True when every access check page and the licence in force have been agreed to.
     */
    public boolean hasNothingToAgreeWith() {
        return warningSeen >= CheckAccessActivity.MAX_PAGES
                && licenceAgreedVersion >= currentLicense.version;
    }

    /**
     * One of the user's drones by id, or null when the user has none with that id.
     */
    public Drone getDrone(String id) {
        return mDrones.get(id);
    }

    /**
     * The Firebase uid.
     */
    public String getUid() {
        return mUid;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void addUserChangeEventListener(OnUserChangeEventListener listener) {
        if (!mUserChangeListeners.contains(listener)) {
            mUserChangeListeners.add(listener);
        }
    }

    public void removeUserChangeEventListener(OnUserChangeEventListener listener) {
        mUserChangeListeners.remove(listener);
    }

    public void addLicenseChangeEventListener(OnLicenceChangeEventListener listener) {
        if (!mLicenceChangeListeners.contains(listener)) {
            mLicenceChangeListeners.add(listener);
        }
    }

    public void removeLicenseChangeEventListener(OnLicenceChangeEventListener listener) {
        mLicenceChangeListeners.remove(listener);
    }

    public void addUserLogoutEventListener(OnLogOutListner listener) {
        if (!mLogOutListeners.contains(listener)) {
            mLogOutListeners.add(listener);
        }
    }

    public void removeUserLogoutEventListener(OnLogOutListner listener) {
        mLogOutListeners.remove(listener);
    }

    public interface OnUserChangeEventListener {
        void onAuthUserChanged(AuthUser user);
    }

    public interface OnLicenceChangeEventListener {
        void onLicenseChanged(CurrentLicense license);
    }

    public interface OnLogOutListner {
        void onAuthUserLogedOut();
    }
}
