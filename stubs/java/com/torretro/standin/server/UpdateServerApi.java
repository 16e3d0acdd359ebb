// Stand-in for the app's update server (not reachable here): the XML account calls under
// /myaccount/rest/accountManager (login, deactivate devices, migrate device id, create account),
// password reset at /iphone/update, /mobile-services update checks and module files, and the notes
// backup under /rest-webapp/rest/notes.
package com.torretro.standin.server;

import com.google.gson.JsonObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Account calls answer 200 with the result in the "X-Lexicomp-Status" header, which the app maps
 * to its codes: 1 success, 2 device limit reached (107), 3 no such account (105), 4 request
 * refused, e.g. the email is taken (103), 5 wrong email or password (108), 6 the account signs in
 * through its organization (109). The body is {@code <response><status/><uuid/></response>}.
 */
final class UpdateServerApi {
    private static final String ACCOUNT = "/myaccount/rest/accountManager/";
    private static final String NOTES = "/rest-webapp/rest/notes/";

    private final StandinServer s;
    /** Uploaded notes databases (encrypted and gzipped by the app), by email and device. */
    private final Map<String, byte[]> notes = new HashMap<>();

    UpdateServerApi(StandinServer s) {
        this.s = s;
    }

    void register() {
        s.route("POST", ACCOUNT + "login/v2", this::login);
        s.route("POST", ACCOUNT + "deactivateAllDevices", this::deactivateAllDevices);
        s.route("POST", ACCOUNT + "migrateDeviceId", this::migrateDeviceId);
        s.route("POST", ACCOUNT + "createCustomerAccount/v2", this::createAccount);
        s.route("GET", "/iphone/update", this::iphoneUpdate);
        s.route("POST", "/mobile-services/v2/check", this::check);
        s.route("GET", "/mobile-services/v2/file/([^/]+)/([^/]+)\\.db\\.zip", r -> EdgeApi.moduleZip(s, r, r.group(1)));
        s.route("GET", "/mobile-services/partial/([^/]+)/([^/]+)", this::partial);
        s.route("GET", NOTES + "peekNoteDB", this::peekNotes);
        s.route("GET", NOTES + "retrieveNoteDB", this::retrieveNotes);
        s.route("POST", NOTES + "uploadNoteDB", this::uploadNotes);
    }

    private static Res result(int status, String message, String deviceId) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><response>");
        xml.append("<status>").append(EdgeApi.esc(message)).append("</status>");
        if (deviceId != null) {
            xml.append("<uuid>").append(deviceId).append("</uuid>");
        }
        xml.append("</response>");
        return Res.xml(200, xml.toString()).header("X-Lexicomp-Status", String.valueOf(status));
    }

    /** The request's customer element, parsed without any DTD or external entity. */
    private static Element customer(Req r) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setExpandEntityReferences(false);
        Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body));
        return d.getDocumentElement();
    }

    private static String text(Element e, String tag) {
        NodeList n = e.getElementsByTagName(tag);
        return n.getLength() == 0 ? null : n.item(0).getTextContent().trim();
    }

    /** The non-empty device ids in the request's deviceIds element, in order. */
    private static List<String> deviceIds(Element e) {
        List<String> ids = new ArrayList<>();
        NodeList n = e.getElementsByTagName("deviceId");
        for (int i = 0; i < n.getLength(); i++) {
            String id = n.item(i).getTextContent().trim();
            if (!id.isEmpty() && !id.equalsIgnoreCase("NOT_SET")) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Null when the credentials are right; otherwise the refusal to send. */
    private static Res checkCredentials(Accounts.Account a, String password) {
        if (a == null) {
            return result(3, "No account exists for this email address.", null);
        }
        if (a.sso) {
            return result(6, "This account signs in through its organization. Use single sign-on.", null);
        }
        if (a.password == null || !a.password.equals(password)) {
            return result(5, "The email address or password is incorrect.", null);
        }
        return null;
    }

    /** Checks the password and registers this device (reusing an id already registered to it). */
    private Res login(Req r) throws Exception {
        Element c = customer(r);
        Accounts.Account a = s.accounts.find(text(c, "email"));
        Res refused = checkCredentials(a, text(c, "password"));
        if (refused != null) {
            return refused;
        }
        synchronized (s.accounts) {
            for (String id : deviceIds(c)) {
                if (a.devices.contains(id)) {
                    return result(1, "Signed in.", id);
                }
            }
            if (a.devices.size() >= a.deviceLimit) {
                return result(2, "This account is already active on " + a.devices.size()
                        + " devices, the most it may use.", null);
            }
            String id = Accounts.newDeviceId();
            s.accounts.register(a, id);
            return result(1, "Signed in.", id);
        }
    }

    /** Checks the password, signs every device out and registers this one. */
    private Res deactivateAllDevices(Req r) throws Exception {
        Element c = customer(r);
        Accounts.Account a = s.accounts.find(text(c, "email"));
        Res refused = checkCredentials(a, text(c, "password"));
        if (refused != null) {
            return refused;
        }
        synchronized (s.accounts) {
            s.accounts.unregisterAll(a);
            String id = Accounts.newDeviceId();
            s.accounts.register(a, id);
            return result(1, "All other devices were signed out.", id);
        }
    }

    /**
     * Moves the account to the last device id named (the pasteboard id), dropping the first
     * (keychain) id when two are given.
     */
    private Res migrateDeviceId(Req r) throws Exception {
        Element c = customer(r);
        Accounts.Account a = s.accounts.find(text(c, "email"));
        if (a == null) {
            return result(3, "No account exists for this email address.", null);
        }
        List<String> ids = deviceIds(c);
        if (ids.isEmpty()) {
            return result(4, "No device id to migrate.", null);
        }
        String target = ids.get(ids.size() - 1);
        synchronized (s.accounts) {
            Accounts.Account owner = s.accounts.byDevice(target);
            if (owner != null && owner != a) {
                return result(4, "That device id belongs to another account.", null);
            }
            if (ids.size() > 1 && !ids.get(0).equals(target)) {
                s.accounts.unregister(a, ids.get(0));
            }
            if (!a.devices.contains(target)) {
                if (a.devices.size() >= a.deviceLimit) {
                    return result(2, "This account is already active on the most devices it may use.", null);
                }
                s.accounts.register(a, target);
            }
            return result(1, "Device id migrated.", target);
        }
    }

    /** Creates a trial account and registers this device. */
    private Res createAccount(Req r) throws Exception {
        Element c = customer(r);
        String email = text(c, "email");
        String password = text(c, "password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return result(4, "Enter a valid email address.", null);
        }
        if (password == null || password.length() < 8) {
            return result(4, "The password must have at least 8 characters.", null);
        }
        synchronized (s.accounts) {
            if (s.accounts.find(email) != null) {
                return result(4, "An account already exists for this email address.", null);
            }
            Accounts.Account a = new Accounts.Account(email);
            a.password = password;
            a.firstName = text(c, "firstname");
            a.lastName = text(c, "lastname");
            a.country = text(c, "country");
            a.customerId = "C-" + Math.abs(email.toLowerCase().hashCode());
            a.deviceLimit = 3;
            a.profile.addProperty("occupation", text(c, "occupation"));
            a.profile.addProperty("practiceSetting", text(c, "setting"));
            JsonObject trial = Json.obj(s.settings, "trial");
            a.entitlements.add(new Accounts.Entitlement(Json.str(trial, "entitlement", "TRIAL"), Json.str(trial, "displayName"),
                    System.currentTimeMillis() + Json.num(trial, "days", 30) * 86_400_000L, Json.strings(trial, "products")));
            s.accounts.add(a);
            String id = Accounts.newDeviceId();
            s.accounts.register(a, id);
            return result(1, "Account created.", id);
        }
    }

    /** "?op=resetPwd&email=": mails a reset link to known accounts; answers the same either way. */
    private Res iphoneUpdate(Req r) {
        if (!"resetPwd".equals(r.param("op"))) {
            return Res.text(400, "text/plain", "Unknown operation");
        }
        String email = r.param("email");
        Accounts.Account a = s.accounts.find(email);
        if (a != null && !a.sso) {
            s.email(a.email, "Reset your password", "Follow " + s.baseUrl + "reset?email=" + a.email
                    + " to choose a new password.", null);
        }
        return Res.text(200, "text/plain", "If an account exists for " + email + ", a reset email was sent.");
    }

    /** "<check><database dbCode lastStatementId dbVersionId id/>...</check>" answered as JSON. */
    private Res check(Req r) throws Exception {
        Element check = customer(r);
        NodeList dbs = check.getElementsByTagName("database");
        List<String[]> requested = new ArrayList<>();
        for (int i = 0; i < dbs.getLength(); i++) {
            Element db = (Element) dbs.item(i);
            requested.add(new String[]{db.getAttribute("dbCode"), db.getAttribute("lastStatementId"), db.getAttribute("dbVersionId")});
        }
        return Res.ok(s.modules.check(requested, s.content.datasets));
    }

    private Res partial(Req r) {
        Modules.Module m = s.modules.find(r.group(1));
        if (m == null) {
            return Res.notFound("No module " + r.group(1));
        }
        return Res.ok(s.modules.partials(m, Modules.parseInt(r.group(2))));
    }

    /** The key of the notes of "?email=&device=", or null when the device is not one of that account's. */
    private String notesKey(Req r) {
        Accounts.Account a = s.accounts.find(r.param("email"));
        return a != null && a.devices.contains(r.param("device")) ? a.email + "/" + r.param("device") : null;
    }

    private static Res notRegistered() {
        return Res.text(401, "text/plain", "This device is not registered to this account.");
    }

    /** 204 when notes are stored for this email and device, 404 when none are. */
    private Res peekNotes(Req r) {
        String key = notesKey(r);
        if (key == null) {
            return notRegistered();
        }
        synchronized (notes) {
            return Res.empty(notes.containsKey(key) ? 204 : 404);
        }
    }

    private Res retrieveNotes(Req r) {
        String key = notesKey(r);
        if (key == null) {
            return notRegistered();
        }
        synchronized (notes) {
            byte[] db = notes.get(key);
            return db == null ? Res.text(404, "text/plain", "No notes are stored for this device.") : Res.bytes("application/octet-stream", db);
        }
    }

    /** Keeps the posted file, replacing the one stored before; 204. */
    private Res uploadNotes(Req r) {
        String key = notesKey(r);
        if (key == null) {
            return notRegistered();
        }
        if (r.body.length == 0) {
            return Res.text(400, "text/plain", "No notes database was sent.");
        }
        synchronized (notes) {
            notes.put(key, r.body);
        }
        return Res.empty(204);
    }
}
