package store;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the online tab store's server (not rebuilt): answers, on this machine, the REST
 * calls that mysongbook.MySongBook makes (services status, users current/sign_in/sign_out,
 * tabs catalogue, tab of the day, favorites, purchases, purchase, keys, tab files), from the
 * small data set below. One account, no credits and no subscription: buying always fails for
 * want of credits, and only the free tab of the day opens. Favorites are kept while it runs.
 * Tab files are plain .gpx, read from the folder given (the app's res/raw samples), sent under
 * the AES layer the app removes with the master key of the keys answer (a new key each run).
 * Run it alone with: java store.StoreServer [port] [tab files folder]
 */
public class StoreServer extends NanoHTTPD {
    public static final String EMAIL = "player@example.com";
    public static final String PASSWORD = "secret";
    private static final String COOKIE = "remember_user_token";
    private static final int TOD_ID = 102;

    /** id, title, artist, album, arrangement, created_at, price in credits, tab file name */
    private static final String[][] TABS = {
            {"101", "Morning Waltz", "The Quiet Keys", "First Light", "Lead Guitar", "2026-11-02T10:00:00Z", "2", "sonata"},
            {"102", "Harbour Lights", "Mira Stone", "Open Water", "Rhythm Guitar", "2026-11-15T10:00:00Z", "2", "blues"},
            {"103", "Dust Road", "Mira Stone", "Open Water", "Lead Guitar", "2026-12-01T10:00:00Z", "3", "country_ride"},
            {"104", "Neon Steps", null, null, "Bass", "2026-12-10T10:00:00Z", "1", "funky"},
    };

    private final File tabFiles;
    private final Set<String> tokens = new LinkedHashSet<>();
    private final Set<Integer> favorites = new LinkedHashSet<>();
    private final List<String> received = new ArrayList<>();
    private String androidMinVersion = "1.0.0.0";
    /** 16 random bytes; the app pads the key to 32 bytes with zeros for AES/CBC, zero IV. */
    private final byte[] masterKey = new byte[32];

    public StoreServer(int port, File tabFiles) {
        super("127.0.0.1", port);
        this.tabFiles = tabFiles;
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        System.arraycopy(key, 0, masterKey, 0, 16);
    }

    public static void main(String[] args) throws IOException {
        StoreServer server = new StoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                new File(args.length > 1 ? args[1] : "src/main/res/raw"));
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("store stand-in on http://127.0.0.1:" + server.getListeningPort());
    }

    /** The lowest app version ("a.b.c.d") the services status asks for. */
    public void setAndroidMinVersion(String version) {
        androidMinVersion = version;
    }

    /** The calls received so far, as "METHOD /path" (sign-in adds the e-mail given). */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String path = session.getUri();
        Method method = session.getMethod();
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
        } catch (IOException | ResponseException e) {
            return json(Response.Status.BAD_REQUEST, error(e.getMessage()));
        }
        Map<String, String> parms = session.getParms();
        received.add(method + " " + path + (parms.containsKey("[user]email") ? " " + parms.get("[user]email") : ""));
        boolean signedIn = tokens.contains(session.getCookies().read(COOKIE));
        Matcher m;

        if (method == Method.GET && path.equals("/v3/msb/services"))
            return json(Response.Status.OK, "{\"android_min_version\":" + quote(androidMinVersion) + "}");
        if (method == Method.GET && path.equals("/v3/msb/tabs"))
            return json(Response.Status.OK, catalogue(signedIn));
        if (method == Method.GET && path.equals("/v3/msb/tabs/tod"))
            return json(Response.Status.OK, "{\"tab_id\":" + TOD_ID + "}");
        if (method == Method.POST && path.equals("/v3/msb/users/sign_in")) {
            if (!EMAIL.equals(parms.get("[user]email")) || !PASSWORD.equals(parms.get("[user]password")))
                return json(Response.Status.UNAUTHORIZED, error("Invalid email or password."));
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            Response response = json(Response.Status.OK, user());
            response.addHeader("Set-Cookie", COOKIE + "=" + token + "; Path=/");
            return response;
        }
        if (method == Method.POST && path.equals("/v3/msb/users/sign_out")) {
            tokens.remove(session.getCookies().read(COOKIE));
            Response response = json(Response.Status.OK, "{}");
            response.addHeader("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
            return response;
        }
        if (!signedIn && (path.startsWith("/v3/msb/users/") || !isTodPath(path)))
            return json(Response.Status.UNAUTHORIZED, error("You need to sign in."));

        if (method == Method.GET && path.equals("/v3/msb/users/current"))
            return json(Response.Status.OK, user());
        if (method == Method.GET && path.equals("/v3/msb/users/current/tabs/favorites"))
            return json(Response.Status.OK, idList(favorites));
        if (method == Method.GET && path.equals("/v3/msb/users/current/tabs/purchases"))
            return json(Response.Status.OK, "[]");
        if ((m = Pattern.compile("/v3/msb/users/current/tabs/(\\d+)/(favorites|purchase)").matcher(path)).matches()) {
            int id = Integer.parseInt(m.group(1));
            if (tab(id) == null)
                return json(Response.Status.NOT_FOUND, error("No such tab."));
            if (m.group(2).equals("purchase") && method == Method.POST)
                return json(Response.Status.FORBIDDEN, error("Not enough credits."));
            if (method == Method.POST)
                favorites.add(id);
            else if (method == Method.DELETE)
                favorites.remove(id);
            return json(Response.Status.OK, "{}");
        }
        if ((m = Pattern.compile("/v3/msb/(keys|tabs)/(\\d+)(/file)?").matcher(path)).matches()) {
            String[] tab = tab(Integer.parseInt(m.group(2)));
            if (tab == null)
                return json(Response.Status.NOT_FOUND, error("No such tab."));
            // Nothing is bought, so only the free tab of the day opens.
            if (Integer.parseInt(tab[0]) != TOD_ID)
                return json(Response.Status.FORBIDDEN, error("This tab has not been purchased."));
            if (m.group(1).equals("keys"))
                return json(Response.Status.OK, "{\"id\":" + tab[0] + ",\"masterKey\":\"" + hex(masterKey, 16) + "\",\"secondaryKey\":\"null\",\"printKey\":\"null\",\"copyright\":"
                        + quote(tab[2] + " - " + tab[1]) + "}");
            File file = tabFile(tab[7]);
            if (file != null) {
                try {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(masterKey, "AES"), new IvParameterSpec(new byte[16]));
                    byte[] data = cipher.doFinal(Files.readAllBytes(file.toPath()));
                    return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(data), data.length);
                } catch (IOException | GeneralSecurityException e) {
                    return json(Response.Status.INTERNAL_ERROR, error(e.getMessage()));
                }
            }
        }
        return json(Response.Status.NOT_FOUND, error("Not found."));
    }

    private static boolean isTodPath(String path) {
        return path.equals("/v3/msb/keys/" + TOD_ID) || path.equals("/v3/msb/tabs/" + TOD_ID + "/file");
    }

    private static String[] tab(int id) {
        for (String[] tab : TABS) {
            if (Integer.parseInt(tab[0]) == id)
                return tab;
        }
        return null;
    }

    private File tabFile(String name) {
        File[] files = tabFiles.listFiles((dir, fileName) -> fileName.startsWith(name + "."));
        return (files != null && files.length > 0) ? files[0] : null;
    }

    private String catalogue(boolean signedIn) {
        StringBuilder json = new StringBuilder("[");
        for (String[] tab : TABS) {
            if (json.length() > 1)
                json.append(',');
            json.append("{\"id\":").append(tab[0])
                    .append(",\"title\":").append(quote(tab[1]))
                    .append(",\"artist_name\":").append(quote(tab[2]))
                    .append(",\"album\":").append(quote(tab[3]))
                    .append(",\"arrangement\":").append(quote(tab[4]))
                    .append(",\"created_at\":").append(quote(tab[5]))
                    .append(",\"price\":{\"credits\":").append(tab[6]).append('}')
                    .append(",\"is_favorite\":").append(signedIn && favorites.contains(Integer.parseInt(tab[0])))
                    .append(",\"is_purchased\":false")
                    .append(",\"is_tod\":").append(Integer.parseInt(tab[0]) == TOD_ID)
                    .append(",\"tab_url\":").append(quote("/v3/msb/tabs/" + tab[0]))
                    .append('}');
        }
        return json.append(']').toString();
    }

    private static String hex(byte[] bytes, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++)
            hex.append(String.format("%02X", bytes[i]));
        return hex.toString();
    }

    private static String user() {
        return "{\"id\":1,\"email\":" + quote(EMAIL) + ",\"subscriber\":false,\"end_of_subscription\":null,\"credits\":0,\"subscribed_via\":null}";
    }

    private static String idList(Set<Integer> ids) {
        StringBuilder json = new StringBuilder("[");
        for (int id : ids) {
            if (json.length() > 1)
                json.append(',');
            json.append("{\"tab_id\":").append(id).append('}');
        }
        return json.append(']').toString();
    }

    private static String error(String message) {
        return "{\"errors\":[" + quote(message) + "]}";
    }

    private static String quote(String value) {
        if (value == null)
            return "null";
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Response json(Response.IStatus status, String body) {
        return newFixedLengthResponse(status, "application/json", body);
    }
}
