package com.prilevio.guitarpro.network.cookie;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * HttpCookie is not Serializable, so the cookie field is transient and its fields are written and
 * read by hand below. The stored strings depend on that field order and on serialVersionUID.
 */
public class SerializableCookie implements Serializable {
    private static final long serialVersionUID = 6374381828722046732L;
    private final transient HttpCookie cookie;
    /**
     * Set only by readObject. An instance read back from a stream has no wrapped cookie, only this
     * one.
     */
    private transient HttpCookie deserializedCookie;

    public SerializableCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Returns the rebuilt cookie after deserialization, otherwise the wrapped one.
     */
    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (deserializedCookie != null) {
            bestCookie = deserializedCookie;
        }
        return bestCookie;
    }

    /**
     * Returns Cookie in base64 encoded string representation
     */
    public String cookieToString() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bo);
        oos.writeObject(this);
        oos.close();

        byte[] cookieBytes = bo.toByteArray();
        // Base64.DEFAULT may insert line breaks. fromString decodes with the same flag, which
        // accepts them.
        String base64CookieString = Base64.encodeToString(cookieBytes, Base64.DEFAULT);
        bo.close();

        return base64CookieString;
    }

    /**
     * Returns whatever object the stream holds, so callers must check its type.
     */
    public static Object fromString(String base64CookieString)
            throws IOException, ClassNotFoundException {
        byte[] cookieBytes = Base64.decode(base64CookieString, Base64.DEFAULT);
        ByteArrayInputStream bi = new ByteArrayInputStream(cookieBytes);
        ObjectInputStream ois = new ObjectInputStream(bi);

        Object oObj = ois.readObject();
        ois.close();

        return oObj;
    }

    // Oblige par la serializ
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Field order must match readObject exactly. Changing it makes strings stored earlier
        // unreadable, and load then deletes them.
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getPath());
        out.writeLong(cookie.getMaxAge());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
        // Written last, so strings stored before it still read: the time the cookie is stored,
        // from which its max age is counted down when it is read back.
        out.writeLong(System.currentTimeMillis());
    }

    // Oblige par la serializ
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();

        // Name and value go to the constructor, so they are read first.
        deserializedCookie = new HttpCookie(name, value);
        deserializedCookie.setComment((String) in.readObject());
        deserializedCookie.setCommentURL((String) in.readObject());
        deserializedCookie.setDomain((String) in.readObject());
        deserializedCookie.setPath((String) in.readObject());
        // HttpCookie counts max age from the time it was created, so the time spent since the
        // cookie was stored is taken off it; 0 marks it expired. Strings stored without that time
        // keep their full max age.
        deserializedCookie.setMaxAge(in.readLong());
        deserializedCookie.setVersion(in.readInt());
        deserializedCookie.setSecure(in.readBoolean());
        deserializedCookie.setDiscard(in.readBoolean());
        if (deserializedCookie.getMaxAge() > 0 && in.available() != 0) {
            long storedSeconds = (System.currentTimeMillis() - in.readLong()) / 1000;
            deserializedCookie.setMaxAge(Math.max(0, deserializedCookie.getMaxAge() - storedSeconds));
        }
    }
}
