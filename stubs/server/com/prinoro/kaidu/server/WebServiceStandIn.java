/*
 * Stand-in for the vendor's web service (test host only): the data handler (login, zones) and
 * the SOAP user service the app talks to, served on 127.0.0.1 from an in-process HTTP server.
 */
package com.prinoro.kaidu.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

/**
 * The vendor's web service, kept in memory:
 * <ul>
 * <li>{@value #DATA_HANDLER_PATH}?method=loginExt (form fields userName, password) answers with the
 * user record and a session cookie; getZones, getAllZones, createZone and updateZone need a live
 * session cookie and answer HTTP 401 without one.</li>
 * <li>{@value #WEB_SERVICE_PATH} takes SOAP requests: UserRegistrationRequest,
 * IBAFUserChangeProfileRequest and IBAFUserChangePwdRequest (these two need a live session,
 * named by their UserSession element, else HTTP 401) and IBAFGetLostPwdRequest.</li>
 * </ul>
 * Tests start it with {@link #start(int)}, add users and zones, expire sessions and read the
 * stored zones; {@link #main(String[])} runs it on its own with the seed zones.
 */
public final class WebServiceStandIn {
    public static final int DEFAULT_PORT = 8765;

    public static final String DATA_HANDLER_PATH = "/aisweb/dataHandler.php";
    public static final String WEB_SERVICE_PATH = "/IbafWs/wservice.php";

    static final String SESSION_COOKIE = "PHPSESSID";

    // The result codes of the data handler's answers.
    static final int CODE_OK = 1;
    static final int CODE_FAILED = 0;
    static final int CODE_CONFLICT = 2;

    // The error codes of the user service's answers.
    static final int ERROR_OLD_PASSWORD = 0;
    static final int ERROR_EMAIL_INVALID = 2;
    static final int ERROR_EMAIL_TAKEN = 3;
    static final int ERROR_PASSWORD_INVALID = 14;

    /**
     * The service's own password rule: the app's form allows 4 to 25 of these characters, the
     * service also wants at least one digit.
     */
    private static final String PASSWORD_PATTERN = "^[A-Za-z0-9_\\-\\.\\@\\!\\#\\$\\*\\^]{4,25}$";
    private static final String PASSWORD_RULE = "The password must be 4 to 25 letters, digits or _-.@!#$*^ and hold at least one digit.";

    /**
     * The service's own limit on a drone id (the app sends the drone's product as its id); a
     * profile change naming a longer one is refused and changes nothing.
     */
    private static final int DRONE_ID_MAX_LENGTH = 30;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final SecureRandom mRandom = new SecureRandom();

    /**
     * Users by lower-case e-mail.
     */
    private final Map<String, StoredUser> mUsers = new LinkedHashMap<>();
    /**
     * User ids by session id.
     */
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, StoredZone> mZones = new LinkedHashMap<>();
    private int mNextUserId = 101;
    private int mNextZoneId = 1001;
    private int mNextMessageId = 1;

    private WebServiceStandIn(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "web-service-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext(DATA_HANDLER_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = readBody(exchange);
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
                send(exchange, dataHandler(query.get("method"), body, exchange.getRequestHeaders().get("Cookie")));
            }
        });
        mServer.createContext(WEB_SERVICE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = readBody(exchange);
                send(exchange, webService(body, exchange.getRequestHeaders().get("Cookie")));
            }
        });
    }

    /**
     * Starts the service on 127.0.0.1 at the given port (0 picks a free one), with no users and
     * no zones.
     */
    public static WebServiceStandIn start(int port) throws IOException {
        WebServiceStandIn service = new WebServiceStandIn(port);
        service.mServer.start();
        return service;
    }

    /**
     * The port the build configures (system property server.port), else {@link #DEFAULT_PORT}.
     */
    public static int configuredPort() {
        return Integer.getInteger("server.port", DEFAULT_PORT);
    }

    /**
     * Runs the service with the seed zones at the configured port until the process ends.
     */
    public static void main(String[] args) throws IOException {
        WebServiceStandIn service = start(configuredPort());
        service.seedZones();
        System.out.println("Web service stand-in on http://127.0.0.1:" + service.getPort());
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
        try {
            mExecutor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    // ---- for tests -------------------------------------------------------------------------

    /**
     * Registers a drone operator who logs in with the e-mail, without the service's password
     * rule.
     *
     * @throws IllegalArgumentException when the e-mail is taken
     */
    public synchronized StoredUser addUser(String email, String password, String firstName, String lastName) {
        if (mUsers.containsKey(email.toLowerCase(Locale.US))) {
            throw new IllegalArgumentException("Taken: " + email);
        }
        StoredUser user = newUser(email, password);
        user.firstName = firstName;
        user.lastName = lastName;
        return user;
    }

    /**
     * The user with this e-mail, or null.
     */
    public synchronized StoredUser getUser(String email) {
        return mUsers.get(email.toLowerCase(Locale.US));
    }

    /**
     * Stores a polygon zone.
     *
     * @param type   DRONE_ZONE, NO_DRONE_ZONE or FUA
     * @param status FINISHED, PREPARED, PUBLISHED, ACTIVATED or ERASED
     * @param userId the owner's id (StoredUser.id), or null
     * @param wkt    POLYGON((x y,...)) in spherical mercator metres
     */
    public synchronized StoredZone addZone(String type, String status, String userId, Date from, Date till, String wkt, String name) {
        StoredZone zone = newZone(type, status, userId, from, till, name);
        zone.featureType = "POLYGON";
        zone.wkt = wkt;
        return store(zone);
    }

    /**
     * Stores a circle zone: centre in degrees, radius in metres.
     */
    public synchronized StoredZone addCircleZone(String type, String status, String userId, Date from, Date till, double lat, double lon, int radius, String name) {
        StoredZone zone = newZone(type, status, userId, from, till, name);
        zone.featureType = "CIRCLE";
        zone.centerLat = lat;
        zone.centerLon = lon;
        zone.radius = radius;
        zone.wkt = Geometry.toWkt(Geometry.circle(lat, lon, radius));
        return store(zone);
    }

    /**
     * A polygon WKT of the rectangle between the corners, in degrees: for addZone.
     */
    public static String boxWkt(double south, double west, double north, double east) {
        return Geometry.toWkt(Geometry.box(south, west, north, east));
    }

    /**
     * Adds the seed zones around the app's default map location (48.1486, 17.1077), all
     * ACTIVATED and active now, none of them touching a 500 m circle at that location: a
     * NO_DRONE_ZONE about 7 km east (48.160..48.180, 17.195..17.230), an FUA about 7 km
     * north-west (48.190..48.205, 17.040..17.065) and another pilot's 300 m DRONE_ZONE circle
     * about 2 km north-east (48.1600, 17.1300). The other pilot is the user
     * other.pilot@example.com.
     */
    public synchronized void seedZones() {
        long now = System.currentTimeMillis();
        Date from = new Date(now - TimeUnit.HOURS.toMillis(1));
        addZone("NO_DRONE_ZONE", "ACTIVATED", null, from, new Date(now + TimeUnit.DAYS.toMillis(30)),
                boxWkt(48.160, 17.195, 48.180, 17.230), "Airport control zone");
        addZone("FUA", "ACTIVATED", null, from, new Date(now + TimeUnit.DAYS.toMillis(2)),
                boxWkt(48.190, 17.040, 48.205, 17.065), "Temporary reserved area");
        StoredUser otherPilot = getUser("other.pilot@example.com");
        if (otherPilot == null) {
            otherPilot = addUser("other.pilot@example.com", "pilot2fly", "Other", "Pilot");
        }
        addCircleZone("DRONE_ZONE", "ACTIVATED", otherPilot.id, new Date(now - TimeUnit.MINUTES.toMillis(10)),
                new Date(now + TimeUnit.HOURS.toMillis(2)), 48.1600, 17.1300, 300, null);
    }

    /**
     * All stored zones, in the order stored.
     */
    public synchronized List<StoredZone> getZones() {
        return new ArrayList<>(mZones.values());
    }

    public synchronized StoredZone getZone(String id) {
        return mZones.get(id);
    }

    /**
     * Ends every session: the next call that needs one gets HTTP 401 until the app logs in
     * again.
     */
    public synchronized void expireSessions() {
        mSessions.clear();
    }

    // ---- state ------------------------------------------------------------------------------

    private StoredUser newUser(String email, String password) {
        StoredUser user = new StoredUser(String.valueOf(mNextUserId++), email, password, randomToken(16));
        mUsers.put(email.toLowerCase(Locale.US), user);
        return user;
    }

    private StoredZone newZone(String type, String status, String userId, Date from, Date till, String name) {
        if (!StoredZone.TYPES.contains(type) || !StoredZone.STATUSES.contains(status)) {
            throw new IllegalArgumentException(type + " " + status);
        }
        StoredZone zone = new StoredZone();
        zone.type = type;
        zone.status = status;
        zone.userId = userId;
        zone.from = from;
        zone.till = till;
        zone.name = name;
        return zone;
    }

    private StoredZone store(StoredZone zone) {
        zone.id = String.valueOf(mNextZoneId++);
        zone.created = new Date();
        mZones.put(zone.id, zone);
        return zone;
    }

    private String randomToken(int length) {
        String alphabet = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder token = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            token.append(alphabet.charAt(mRandom.nextInt(alphabet.length())));
        }
        return token.toString();
    }

    private StoredUser findLogin(String userName) {
        for (StoredUser user : mUsers.values()) {
            if (user.email.equalsIgnoreCase(userName) || user.loginName.equals(userName)) {
                return user;
            }
        }
        return null;
    }

    private StoredUser userById(String id) {
        for (StoredUser user : mUsers.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private StoredUser sessionUser(String sessionId) {
        String userId = sessionId != null ? mSessions.get(sessionId) : null;
        return userId != null ? userById(userId) : null;
    }

    private static String sessionCookie(List<String> cookieHeaders) {
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && SESSION_COOKIE.equals(pair[0].trim())) {
                        // A client that keeps cookies the RFC 2965 way sends the value quoted.
                        return pair[1].trim().replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    private static boolean isValidPassword(String password) {
        return password != null && password.matches(PASSWORD_PATTERN) && password.matches(".*[0-9].*");
    }

    // ---- data handler -----------------------------------------------------------------------

    private synchronized Answer dataHandler(String method, byte[] body, List<String> cookieHeaders) {
        if ("loginExt".equals(method)) {
            return login(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        StoredUser user = sessionUser(sessionCookie(cookieHeaders));
        if (user == null) {
            return Answer.unauthorized();
        }
        if ("getZones".equals(method)) {
            return zones(method, Xml.parse(body), user);
        } else if ("getAllZones".equals(method)) {
            return zones(method, Xml.parse(body), null);
        } else if ("createZone".equals(method)) {
            return createZone(Xml.parse(body), user);
        } else if ("updateZone".equals(method)) {
            return updateZone(Xml.parse(body), user);
        }
        return Answer.badRequest("Unknown method: " + method);
    }

    private Answer login(Map<String, String> form) {
        String userName = form.get("userName");
        String password = form.get("password");
        StringBuilder out = new StringBuilder();
        if (userName == null || password == null) {
            Xml.element(out, "code", CODE_FAILED);
            Xml.element(out, "loginOK", false);
            return Answer.xml(soapResponse("loginExt", out));
        }
        StoredUser user = findLogin(userName);
        Xml.element(out, "code", CODE_OK);
        if (user == null || !user.password.equals(password)) {
            Xml.element(out, "loginOK", false);
            return Answer.xml(soapResponse("loginExt", out));
        }
        String sessionId = randomToken(26);
        mSessions.put(sessionId, user.id);
        Xml.element(out, "loginOK", true);
        out.append("<user>\n");
        Xml.element(out, "UserId", user.id);
        Xml.element(out, "UserTypeId", user.type);
        Xml.element(out, "UserTypeCode", user.typeCode());
        Xml.element(out, "UserTypeDesc", user.typeDescription());
        Xml.element(out, "LoginName", user.loginName);
        Xml.element(out, "UserName", user.firstName);
        Xml.element(out, "UserSurname", user.lastName);
        Xml.element(out, "UserEmail", user.email);
        Xml.element(out, "UserPhone", user.phone);
        Xml.element(out, "CompanyName", user.companyName);
        Xml.element(out, "City", user.city);
        Xml.element(out, "Street", user.street);
        Xml.element(out, "PostCode", user.zip);
        Xml.element(out, "CountryCode", user.countryCode);
        Xml.element(out, "Newsletter", user.newsletter);
        Xml.element(out, "PilotAttributes", user.pilotAttributes);
        for (String droneId : user.droneIds) {
            Xml.element(out, "DroneId", droneId);
        }
        Xml.element(out, "UserSession", sessionId);
        Xml.element(out, "DbPassword", user.dbPassword);
        out.append("</user>\n");
        Answer answer = Answer.xml(soapResponse("loginExt", out));
        answer.cookie = SESSION_COOKIE + "=" + sessionId + "; Path=/";
        return answer;
    }

    /**
     * The zones of the types and statuses a ZonesRequest names (all when it names none), only
     * the owner's when an owner is given, with their messages.
     */
    private Answer zones(String method, Element request, StoredUser owner) {
        StringBuilder out = new StringBuilder();
        if (request == null || !"ZonesRequest".equals(Xml.localName(request))) {
            Xml.element(out, "code", CODE_FAILED);
            return Answer.xml(soapResponse(method, out));
        }
        List<String> types = Xml.texts(request, "type");
        List<String> statuses = Xml.texts(request, "status");
        List<StoredZone> found = new ArrayList<>();
        for (StoredZone zone : mZones.values()) {
            if ((types.isEmpty() || types.contains(zone.type))
                    && (statuses.isEmpty() || statuses.contains(zone.status))
                    && (owner == null || owner.id.equals(zone.userId))) {
                found.add(zone);
            }
        }
        Xml.element(out, "code", CODE_OK);
        for (StoredZone zone : found) {
            zone.write(out, "userZone");
        }
        for (StoredZone zone : found) {
            for (StoredZoneMessage message : zone.messages) {
                message.write(out);
            }
        }
        return Answer.xml(soapResponse(method, out));
    }

    /**
     * Checks the new zone against the ACTIVATED zones it overlaps in area and time: a NO_DRONE_ZONE or FUA refuses
     * it with a WARNING per zone, another pilot's DRONE_ZONE lets it through with an INFO per zone.
     * An accepted zone is stored with a new id, sent back as the message element, and is returned
     * as userZone.
     */
    private Answer createZone(Element request, StoredUser user) {
        StringBuilder out = new StringBuilder();
        Date now = new Date();
        StoredZone zone;
        try {
            zone = StoredZone.fromRequest(request);
        } catch (IllegalArgumentException e) {
            Xml.element(out, "code", CODE_FAILED);
            new StoredZoneMessage(String.valueOf(mNextMessageId++), "WARNING", e.getMessage(), now, null, null, null, "SYSTEM").write(out);
            return Answer.xml(soapResponse("createZone", out));
        }
        List<double[]> area = zone.area();
        List<StoredZone> refusing = new ArrayList<>();
        List<StoredZone> noticed = new ArrayList<>();
        for (StoredZone other : mZones.values()) {
            // Only an active zone whose time and area both overlap the new one's counts.
            if (!"ACTIVATED".equals(other.status) || !other.till.after(zone.from) || !zone.till.after(other.from)
                    || !Geometry.overlap(area, other.area())) {
                continue;
            }
            if ("NO_DRONE_ZONE".equals(other.type) || "FUA".equals(other.type)) {
                refusing.add(other);
            } else if (!user.id.equals(other.userId)) {
                noticed.add(other);
            }
        }

        if (!refusing.isEmpty()) {
            Xml.element(out, "code", CODE_CONFLICT);
            for (StoredZone other : refusing) {
                conflictMessage(other, "WARNING", null, now).write(out);
            }
            return Answer.xml(soapResponse("createZone", out));
        }

        zone.userId = user.id;
        store(zone);
        for (StoredZone other : noticed) {
            zone.messages.add(conflictMessage(other, "INFO", zone.id, now));
        }
        Xml.element(out, "code", CODE_OK);
        Xml.element(out, "message", zone.id);
        zone.write(out, "userZone");
        for (StoredZoneMessage message : zone.messages) {
            message.write(out);
        }
        return Answer.xml(soapResponse("createZone", out));
    }

    /**
     * A message about a conflict with the given zone, carrying that zone's geometry. The
     * conflict type names the zone's kind; an FUA reservation counts as aeronautical data (SDO).
     */
    private StoredZoneMessage conflictMessage(StoredZone other, String messageType, String zoneId, Date now) {
        String conflictType = "FUA".equals(other.type) ? "SDO" : other.type;
        String name = other.name != null ? other.name : "zone " + other.id;
        String text;
        if ("NO_DRONE_ZONE".equals(other.type)) {
            text = "The flight area overlaps the no-drone zone \"" + name + "\".";
        } else if ("FUA".equals(other.type)) {
            text = "The flight area overlaps the reserved airspace \"" + name + "\" until " + Xml.formatDate(other.till) + " UTC.";
        } else {
            text = "Another drone flies in this area until " + Xml.formatDate(other.till) + " UTC.";
        }
        return new StoredZoneMessage(String.valueOf(mNextMessageId++), messageType, text, now, zoneId, conflictType, other.wkt, "SYSTEM");
    }

    /**
     * Changes the status and end of one of the session user's zones.
     */
    private Answer updateZone(Element request, StoredUser user) {
        StringBuilder out = new StringBuilder();
        String id = request != null ? Xml.text(request, "id") : null;
        StoredZone zone = id != null ? mZones.get(id) : null;
        String status = request != null ? Xml.text(request, "status") : null;
        String till = request != null ? Xml.text(request, "dateTimeTo") : null;
        if (zone == null || !user.id.equals(zone.userId)
                || (status != null && !StoredZone.STATUSES.contains(status))
                || (till != null && Xml.parseDate(till) == null)) {
            Xml.element(out, "code", CODE_FAILED);
            return Answer.xml(soapResponse("updateZone", out));
        }
        if (status != null) {
            zone.status = status;
        }
        if (till != null) {
            zone.till = Xml.parseDate(till);
        }
        Xml.element(out, "code", CODE_OK);
        return Answer.xml(soapResponse("updateZone", out));
    }

    /**
     * Wraps the answer of a data handler method as SOAP: Envelope/Body/methodResponse/MethodResponse.
     */
    private static String soapResponse(String method, StringBuilder content) {
        String inner = Character.toUpperCase(method.charAt(0)) + method.substring(1) + "Response";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<soap:Envelope xmlns:soap=\"" + Xml.SOAP_NS + "\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
                + "<soap:Body>\n"
                + "<" + method + "Response xmlns=\"" + Xml.SERVICE_NS + "\">\n"
                + "<" + inner + ">\n"
                + content
                + "</" + inner + ">\n"
                + "</" + method + "Response>\n"
                + "</soap:Body>\n"
                + "</soap:Envelope>\n";
    }

    // ---- user service -----------------------------------------------------------------------

    private synchronized Answer webService(byte[] body, List<String> cookieHeaders) {
        Element request = Xml.soapBodyContent(Xml.parse(body));
        if (request == null) {
            return Answer.badRequest("No SOAP request.");
        }
        String name = Xml.localName(request);
        if ("UserRegistrationRequest".equals(name)) {
            return register(request);
        } else if ("IBAFGetLostPwdRequest".equals(name)) {
            return lostPassword(request);
        } else if ("IBAFUserChangeProfileRequest".equals(name) || "IBAFUserChangePwdRequest".equals(name)) {
            String sessionId = Xml.text(request, "UserSession");
            StoredUser user = sessionUser(sessionId != null && !sessionId.isEmpty() ? sessionId : sessionCookie(cookieHeaders));
            if (user == null) {
                return Answer.unauthorized();
            }
            return "IBAFUserChangeProfileRequest".equals(name) ? changeProfile(request, user) : changePassword(request, user);
        }
        return Answer.badRequest("Unknown request: " + name);
    }

    private Answer register(Element request) {
        String email = Xml.text(request, "UserEmail");
        String password = Xml.text(request, "LoginPwd");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Answer.xml(wsResponse("UserRegistration", "A valid e-mail address is required.", ERROR_EMAIL_INVALID));
        }
        if (mUsers.containsKey(email.toLowerCase(Locale.US))) {
            return Answer.xml(wsResponse("UserRegistration", "The e-mail address " + email + " is already registered.", ERROR_EMAIL_TAKEN));
        }
        if (!isValidPassword(password)) {
            return Answer.xml(wsResponse("UserRegistration", PASSWORD_RULE, ERROR_PASSWORD_INVALID));
        }
        StoredUser user = newUser(email, password);
        String loginName = Xml.text(request, "LoginName");
        if (loginName != null && !loginName.isEmpty()) {
            user.loginName = loginName;
        }
        String type = Xml.text(request, "UserType");
        if (type != null) {
            user.type = String.valueOf(StoredUser.TYPE_PILOT).equals(type) ? StoredUser.TYPE_PILOT : StoredUser.TYPE_DRONE;
        }
        readProfile(request, user);
        return Answer.xml(wsResponse("UserRegistration", null));
    }

    private Answer lostPassword(Element request) {
        String email = Xml.text(request, "UserEmail");
        if (email == null || !mUsers.containsKey(email.toLowerCase(Locale.US))) {
            return Answer.xml(wsResponse("IBAFGetLostPwd", "No user is registered with this e-mail address.", ERROR_EMAIL_INVALID));
        }
        return Answer.xml(wsResponse("IBAFGetLostPwd", null));
    }

    private Answer changeProfile(Element request, StoredUser user) {
        for (String droneId : Xml.texts(request, "DroneId")) {
            if (droneId.length() > DRONE_ID_MAX_LENGTH) {
                return Answer.xml(wsResponse("IBAFUserChangeProfile", "A drone id may be at most " + DRONE_ID_MAX_LENGTH + " characters long: " + droneId));
            }
        }
        readProfile(request, user);
        return Answer.xml(wsResponse("IBAFUserChangeProfile", null));
    }

    private Answer changePassword(Element request, StoredUser user) {
        String oldPassword = Xml.text(request, "OldLoginPwd");
        String newPassword = Xml.text(request, "NewLoginPwd");
        if (!user.password.equals(oldPassword)) {
            return Answer.xml(wsResponse("IBAFUserChangePwd", "The old password is not correct.", ERROR_OLD_PASSWORD));
        }
        if (!isValidPassword(newPassword)) {
            return Answer.xml(wsResponse("IBAFUserChangePwd", PASSWORD_RULE, ERROR_PASSWORD_INVALID));
        }
        user.password = newPassword;
        return Answer.xml(wsResponse("IBAFUserChangePwd", null));
    }

    /**
     * Takes the profile fields a registration or profile change holds; the drone ids sent
     * replace the stored ones (none sent: none kept).
     */
    private static void readProfile(Element request, StoredUser user) {
        String value;
        if ((value = Xml.text(request, "UserName")) != null) {
            user.firstName = value;
        }
        if ((value = Xml.text(request, "UserSurname")) != null) {
            user.lastName = value;
        }
        if ((value = Xml.text(request, "UserPhone")) != null) {
            user.phone = value;
        }
        if ((value = Xml.text(request, "CompanyName")) != null) {
            user.companyName = value;
        }
        if ((value = Xml.text(request, "City")) != null) {
            user.city = value;
        }
        if ((value = Xml.text(request, "Street")) != null) {
            user.street = value;
        }
        if ((value = Xml.text(request, "PostCode")) != null) {
            user.zip = value;
        }
        if ((value = Xml.text(request, "CountryCode")) != null) {
            user.countryCode = value;
        }
        if ((value = Xml.text(request, "Newsletter")) != null) {
            user.newsletter = Boolean.parseBoolean(value);
        }
        if ((value = Xml.text(request, "PilotAttributes")) != null) {
            try {
                user.pilotAttributes = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
        }
        user.droneIds = Xml.texts(request, "DroneId");
    }

    /**
     * A user service answer: Envelope/Body/ns1:nameResponse/ns1:nameResult with IsError 0, or
     * IsError 1 with the message and codes when errorMessage is not null.
     */
    private static String wsResponse(String name, String errorMessage, int... errorCodes) {
        StringBuilder out = new StringBuilder();
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"").append(Xml.SOAP_NS)
                .append("\" xmlns:ns1=\"").append(Xml.SERVICE_NS).append("\">\n")
                .append("<SOAP-ENV:Body>\n")
                .append("<ns1:").append(name).append("Response>\n")
                .append("<ns1:").append(name).append("Result>\n");
        Xml.element(out, "ns1:IsError", errorMessage != null ? 1 : 0);
        Xml.element(out, "ns1:ErrorMsg", errorMessage);
        for (int code : errorCodes) {
            Xml.element(out, "ns1:ErrorCode", code);
        }
        out.append("</ns1:").append(name).append("Result>\n")
                .append("</ns1:").append(name).append("Response>\n")
                .append("</SOAP-ENV:Body>\n")
                .append("</SOAP-ENV:Envelope>\n");
        return out.toString();
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /**
     * Decodes application/x-www-form-urlencoded text (also a query string).
     */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            String[] parts = pair.split("=", 2);
            try {
                values.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, Answer answer) throws IOException {
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        // Answers belong to a session: no client may keep them.
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        if (answer.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", answer.cookie);
        }
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * One HTTP answer.
     */
    private static final class Answer {
        int status = 200;
        String contentType = "text/xml; charset=utf-8";
        String body;
        String cookie;

        static Answer xml(String body) {
            Answer answer = new Answer();
            answer.body = body;
            return answer;
        }

        static Answer unauthorized() {
            Answer answer = new Answer();
            answer.status = 401;
            answer.contentType = "text/plain; charset=utf-8";
            answer.body = "No live session.";
            return answer;
        }

        static Answer badRequest(String reason) {
            Answer answer = new Answer();
            answer.status = 400;
            answer.contentType = "text/plain; charset=utf-8";
            answer.body = reason;
            return answer;
        }
    }
}
