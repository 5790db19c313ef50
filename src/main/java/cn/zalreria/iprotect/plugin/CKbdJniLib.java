package cn.zalreria.iprotect.plugin;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the keyboard SDK's native engine (its library is not available): it keeps what is
 * typed for each keyboard name and the rules and keys set for it. A key view passes the position
 * of a tapped key (pressKey / inputDigit) and the engine turns it into a character itself; the
 * plaintext leaves this class only encrypted with the public key that was set (RSA modulus or
 * SM2 point, through BouncyCastle) or as a keyed digest. Instances with the same name share one
 * state, so a keyboard on screen and the objects that read it meet here.
 */
public class CKbdJniLib {

    public static final long VERSION = 1L;

    /** pressKey results */
    public static final int KEY_NONE = 0;
    public static final int KEY_TEXT = 1;
    public static final int KEY_LAYOUT = 2;
    public static final int KEY_DONE = 3;

    public static final String SHIFT = "⇧";
    public static final String DELETE = "⌫";
    public static final String SYMBOLS = "123";
    public static final String LETTERS = "ABC";
    public static final String SPACE = "空格";
    public static final String DONE = "完成";

    private static final String[][] LETTER_PAGE = {row("", "qwertyuiop", ""), row("", "asdfghjkl", ""),
            row(SHIFT, "zxcvbnm", DELETE), {SYMBOLS, SPACE, DONE}};
    private static final String[][] SYMBOL_PAGE = {row("", "1234567890", ""), row("", "-/:;()$&@\"", ""),
            row("", "[]{}#%^*+=", ""), row("", "_\\|~<>.,?!'", DELETE), {LETTERS, SPACE, DONE}};
    private static final String[][] NUMBER_PAGE = {row("", "123", ""), row("", "456", ""), row("", "789", ""),
            {DELETE, "0", DONE}};

    private static final Map<String, State> STATES = new HashMap<String, State>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Key of the measure digest when no hash random is set: equal input gives an equal value in this process. */
    private static final byte[] MEASURE_KEY = new byte[32];

    static {
        RANDOM.nextBytes(MEASURE_KEY);
    }

    private static final class State {
        char[] text = new char[32];
        int len;
        short kbdType, kbdStyle, mode;
        short maxLength = 16, minLength;
        boolean kbdRandom, vibrator;
        String accepts, hashRandom, hashAlgorithm = "SM3";
        AsymmetricKeyParameter key, appKey;
        String lastError = "";
        int page;
        boolean shift;
        String[][] layout;
    }

    private interface KeyParser {
        AsymmetricKeyParameter parse() throws Exception;
    }

    public String kbd_name;

    /** A keyboard made under a name starts empty; the rules and keys set for the name stay. */
    public CKbdJniLib(String name) {
        this.kbd_name = name;
        clearPlaintext();
    }

    private State st() {
        synchronized (STATES) {
            State s = STATES.get(kbd_name);
            if (s == null) {
                s = new State();
                STATES.put(kbd_name, s);
            }
            return s;
        }
    }

    private static String[] row(String first, String keys, String last) {
        List<String> r = new ArrayList<String>();
        if (first.length() > 0) r.add(first);
        for (int i = 0; i < keys.length(); i++) r.add(String.valueOf(keys.charAt(i)));
        if (last.length() > 0) r.add(last);
        return r.toArray(new String[0]);
    }

    /*================ keys ================*/

    private String[][] layout(State s) {
        if (s.layout == null) {
            String[][] page = s.kbdType == 2 ? NUMBER_PAGE : (s.page == 1 ? SYMBOL_PAGE : LETTER_PAGE);
            String[][] copy = new String[page.length][];
            List<String> chars = new ArrayList<String>();
            for (int r = 0; r < page.length; r++) {
                copy[r] = page[r].clone();
                for (String k : page[r]) if (k.length() == 1 && !k.equals(SHIFT) && !k.equals(DELETE)) chars.add(k);
            }
            if (s.kbdRandom) {
                // a random layout: the character keys trade places, the function keys stay
                Collections.shuffle(chars, RANDOM);
                int i = 0;
                for (String[] r : copy)
                    for (int c = 0; c < r.length; c++)
                        if (r[c].length() == 1 && !r[c].equals(SHIFT) && !r[c].equals(DELETE)) r[c] = chars.get(i++);
            }
            s.layout = copy;
        }
        return s.layout;
    }

    public int getKeyRows() {
        return layout(st()).length;
    }

    public int getRowLength(int row) {
        return layout(st())[row].length;
    }

    /** The label drawn on a key. */
    public String getKeyLabel(int row, int col) {
        State s = st();
        String k = layout(s)[row][col];
        return s.shift && k.length() == 1 ? k.toUpperCase() : k;
    }

    /** A tap on the key at row/col of the current page. */
    public int pressKey(int row, int col) {
        State s = st();
        String k = layout(s)[row][col];
        if (k.equals(SHIFT)) {
            s.shift = !s.shift;
            return KEY_LAYOUT;
        } else if (k.equals(SYMBOLS) || k.equals(LETTERS)) {
            s.page = k.equals(SYMBOLS) ? 1 : 0;
            s.shift = false;
            s.layout = null;
            return KEY_LAYOUT;
        } else if (k.equals(DELETE)) {
            return deleteLast();
        } else if (k.equals(DONE)) {
            return KEY_DONE;
        }
        char c = k.equals(SPACE) ? ' ' : k.charAt(0);
        if (s.shift) {
            c = Character.toUpperCase(c);
            s.shift = false;
        }
        return input(s, c);
    }

    /** A digit key of the pay pad. */
    public int inputDigit(int digit) {
        return digit >= 0 && digit <= 9 ? input(st(), (char) ('0' + digit)) : KEY_NONE;
    }

    public int deleteLast() {
        State s = st();
        if (s.len == 0) return KEY_NONE;
        s.text[--s.len] = 0;
        return KEY_TEXT;
    }

    private static int input(State s, char c) {
        if (s.len >= s.maxLength) {
            s.lastError = "max length reached";
            return KEY_NONE;
        }
        if (s.len == s.text.length) {
            char[] t = Arrays.copyOf(s.text, s.len * 2);
            Arrays.fill(s.text, (char) 0);
            s.text = t;
        }
        s.text[s.len++] = c;
        return KEY_TEXT;
    }

    /*================ plaintext ================*/

    public short getPlaitextLen() {
        return (short) st().len;
    }

    public void clearPlaintext() {
        State s = st();
        Arrays.fill(s.text, (char) 0);
        s.len = 0;
    }

    public void destroy() {
        clearPlaintext();
        synchronized (STATES) {
            STATES.remove(kbd_name);
        }
    }

    /** The keyboard left the screen: the next show starts on the first page (and a new random layout). */
    public void setSurfaceClose() {
        State s = st();
        s.page = 0;
        s.shift = false;
        s.layout = null;
    }

    /**
     * 0 when the plaintext keeps the rules: -1 shorter than the min length, -2 longer than the max
     * length, -3 not matching the accepts rule (POSIX classes such as [:print:] allowed).
     */
    public short verify() {
        State s = st();
        if (s.len < s.minLength) return fail(s, -1, "shorter than " + s.minLength);
        if (s.len > s.maxLength) return fail(s, -2, "longer than " + s.maxLength);
        if (s.accepts != null && s.accepts.length() > 0) {
            try {
                if (!Pattern.compile(posix(s.accepts)).matcher(CharBuffer.wrap(s.text, 0, s.len)).matches())
                    return fail(s, -3, "not accepted by " + s.accepts);
            } catch (RuntimeException e) {
                return fail(s, -3, "bad accepts rule " + s.accepts);
            }
        }
        return 0;
    }

    private static short fail(State s, int code, String error) {
        s.lastError = error;
        return (short) code;
    }

    private static String posix(String accepts) {
        Matcher m = Pattern.compile("\\[:(\\w+):\\]").matcher(accepts);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String n = m.group(1).equals("xdigit") ? "XDigit" : Character.toUpperCase(m.group(1).charAt(0)) + m.group(1).substring(1);
            m.appendReplacement(sb, Matcher.quoteReplacement("\\p{" + n + "}"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** W weak (under 6 characters or one kind), M medium (two kinds or under 8), S strong. */
    public char getComplexDegree() {
        State s = st();
        boolean digit = false, lower = false, upper = false, other = false;
        for (int i = 0; i < s.len; i++) {
            char c = s.text[i];
            if (Character.isDigit(c)) digit = true;
            else if (Character.isLowerCase(c)) lower = true;
            else if (Character.isUpperCase(c)) upper = true;
            else other = true;
        }
        int kinds = (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (other ? 1 : 0);
        if (s.len < 6 || kinds < 2) return 'W';
        return kinds == 2 || s.len < 8 ? 'M' : 'S';
    }

    /** UTF-8 of the plaintext followed by the salt. */
    private static byte[] plainBytes(State s, String salt) {
        ByteBuffer p = StandardCharsets.UTF_8.encode(CharBuffer.wrap(s.text, 0, s.len));
        byte[] text = new byte[p.remaining()];
        p.get(text);
        if (p.hasArray()) Arrays.fill(p.array(), (byte) 0);
        return concat(text, salt);
    }

    /** ISO 9564 format 2 PIN block: 2, length, the digits, F padding; 4 to 12 digits. */
    private static byte[] pinBlock(State s) {
        if (s.len < 4 || s.len > 12) throw new IllegalStateException("PIN must have 4 to 12 digits");
        byte[] b = new byte[8];
        Arrays.fill(b, (byte) 0xFF);
        b[0] = (byte) (0x20 | s.len);
        for (int i = 0; i < s.len; i++) {
            char c = s.text[i];
            if (c < '0' || c > '9') throw new IllegalStateException("PIN must have 4 to 12 digits");
            int pos = 2 + i;
            b[pos / 2] = (byte) (pos % 2 == 0 ? (b[pos / 2] & 0x0F) | ((c - '0') << 4) : (b[pos / 2] & 0xF0) | (c - '0'));
        }
        return b;
    }

    private static byte[] concat(byte[] a, String salt) {
        byte[] sb = salt == null ? new byte[0] : salt.getBytes(StandardCharsets.UTF_8);
        byte[] out = Arrays.copyOf(a, a.length + sb.length);
        System.arraycopy(sb, 0, out, a.length, sb.length);
        Arrays.fill(a, (byte) 0);
        return out;
    }

    /** Encrypts with the key set by publicKey*, else the app key: SM2 (C1C3C2) or RSA PKCS#1 v1.5. */
    private static byte[] encrypt(State s, byte[] data) throws Exception {
        try {
            AsymmetricKeyParameter key = s.key != null ? s.key : s.appKey;
            if (key == null) throw new IllegalStateException("public key not set");
            if (key instanceof ECPublicKeyParameters) {
                SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
                sm2.init(true, new ParametersWithRandom(key, RANDOM));
                return sm2.processBlock(data, 0, data.length);
            }
            AsymmetricBlockCipher rsa = new PKCS1Encoding(new RSAEngine());
            rsa.init(true, new ParametersWithRandom(key, RANDOM));
            return rsa.processBlock(data, 0, data.length);
        } finally {
            Arrays.fill(data, (byte) 0);
        }
    }

    /** The plaintext plus salt, encrypted, in hex; null on error (see lastError). */
    public String getCiphertext(String salt) {
        State s = st();
        try {
            return Hex.toHexString(encrypt(s, plainBytes(s, salt)));
        } catch (Exception e) {
            s.lastError = "encrypt failed: " + e.getMessage();
            return null;
        }
    }

    /** The PIN block plus salt, encrypted, in hex; null on error. */
    public String getPinCiphertext(String salt) {
        State s = st();
        try {
            return Hex.toHexString(encrypt(s, concat(pinBlock(s), salt)));
        } catch (Exception e) {
            s.lastError = "encrypt failed: " + e.getMessage();
            return null;
        }
    }

    public byte[] getEncryptedPinCode() {
        State s = st();
        try {
            return encrypt(s, pinBlock(s));
        } catch (Exception e) {
            s.lastError = "encrypt failed: " + e.getMessage();
            return null;
        }
    }

    /** HMAC of the plaintext (key: the hash random, else a key of this process), in hex. */
    public String getMeasureValue() {
        State s = st();
        HMac mac = new HMac(digest(s.hashAlgorithm));
        mac.init(new KeyParameter(s.hashRandom != null ? s.hashRandom.getBytes(StandardCharsets.UTF_8) : MEASURE_KEY));
        byte[] p = plainBytes(s, null);
        mac.update(p, 0, p.length);
        Arrays.fill(p, (byte) 0);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return Hex.toHexString(out);
    }

    private static Digest digest(String name) {
        if ("SHA256".equalsIgnoreCase(name) || "SHA-256".equalsIgnoreCase(name)) return new SHA256Digest();
        if ("SHA1".equalsIgnoreCase(name) || "SHA-1".equalsIgnoreCase(name)) return new SHA1Digest();
        return "SM3".equalsIgnoreCase(name) ? new SM3Digest() : null;
    }

    public boolean setHashAlgorithm(String name) {
        if (digest(name) == null) return false;
        st().hashAlgorithm = name;
        return true;
    }

    public String lastError() {
        return st().lastError;
    }

    public long getVersion() {
        return VERSION;
    }

    /*================ keys ================*/

    private boolean setKey(boolean app, KeyParser parser) {
        State s = st();
        try {
            AsymmetricKeyParameter k = parser.parse();
            if (app) s.appKey = k;
            else s.key = k;
            return true;
        } catch (Exception e) {
            s.lastError = "invalid public key: " + e.getMessage();
            return false;
        }
    }

    private static byte[] decode(String s) {
        return s.matches("([0-9a-fA-F]{2})+") ? Hex.decode(s) : Base64.decode(s);
    }

    private static AsymmetricKeyParameter rsa(String modulusHex) {
        return new RSAKeyParameters(false, new BigInteger(modulusHex, 16), BigInteger.valueOf(65537));
    }

    private static AsymmetricKeyParameter sm2(String x, String y) {
        X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
        ECPoint q = p.getCurve().createPoint(new BigInteger(x, 16), new BigInteger(y, 16));
        if (!q.isValid()) throw new IllegalArgumentException("point not on sm2p256v1");
        return new ECPublicKeyParameters(q, new ECDomainParameters(p));
    }

    /** A CryptoAPI PUBLICKEYBLOB: header, "RSA1", bit length, exponent, little-endian modulus. */
    private static AsymmetricKeyParameter blob(String blob) {
        byte[] b = decode(blob);
        ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        if (b[0] != 0x06 || bb.getInt(8) != 0x31415352) throw new IllegalArgumentException("not an RSA public key blob");
        byte[] mod = new byte[bb.getInt(12) / 8];
        for (int i = 0; i < mod.length; i++) mod[i] = b[20 + mod.length - 1 - i];
        return new RSAKeyParameters(false, new BigInteger(1, mod), BigInteger.valueOf(bb.getInt(16) & 0xFFFFFFFFL));
    }

    public boolean publicKeyModulus(final String modulus) {
        return setKey(false, () -> rsa(modulus));
    }

    public boolean publicKeyDER(final String der) {
        return setKey(false, () -> PublicKeyFactory.createKey(decode(der)));
    }

    public boolean publicKeyBlob(final String b) {
        return setKey(false, () -> blob(b));
    }

    public boolean publicKeyECC(final String x, final String y) {
        return setKey(false, () -> sm2(x, y));
    }

    /** The app master key: 128 hex digits are an SM2 point X||Y, anything else an RSA modulus. */
    public boolean publicKeyAppModulus(final String modulus) {
        return setKey(true, () -> modulus.length() == 128 ? sm2(modulus.substring(0, 64), modulus.substring(64)) : rsa(modulus));
    }

    public boolean publicKeyAppDER(final String der) {
        return setKey(true, () -> PublicKeyFactory.createKey(decode(der)));
    }

    public boolean publicKeyAppBlob(final String b) {
        return setKey(true, () -> blob(b));
    }

    /*================ settings ================*/
    // Settings with an empty body change nothing in this engine: they are taken and dropped.

    /** The engine's encrypt type (2, 70, 110 and 120 change the keyboard's header): the input mode set. */
    public short getEncryptType() {
        return st().mode;
    }

    /** Height type 0 to 4 (the keyboard's width to height scale): the keyboard style set. */
    public int getHeightType() {
        short style = st().kbdStyle;
        return style >= 0 && style <= 4 ? style : 0;
    }

    public void setKbdType(short type) {
        State s = st();
        s.kbdType = type;
        s.layout = null;
    }

    public void setKbdRandom(boolean random) {
        State s = st();
        s.kbdRandom = random;
        s.layout = null;
    }

    public void setKbdStyle(short style) {
        st().kbdStyle = style;
    }

    public void setKbdMode(short mode) {
    }

    public void setPopMode(boolean pop) {
    }

    public void setSwitchMode(short mode) {
    }

    public void setKbdRandomType(short type) {
    }

    public void setKbdVibrator(boolean vibrator) {
        st().vibrator = vibrator;
    }

    /** Whether a key tap vibrates: the vibrator setting of the name, read by the keyboard shown. */
    public boolean getKbdVibrator() {
        return st().vibrator;
    }

    public void setConfirmStyle(short style) {
    }

    public void setDarkMode(boolean dark) {
    }

    public void switchLogo(short index) {
    }

    public void setAccessibility(boolean on) {
    }

    public void setAccepts(String accepts) {
        st().accepts = accepts;
    }

    public void setMinLength(short len) {
        st().minLength = len;
    }

    public void setMaxLength(short len) {
        st().maxLength = len;
    }

    public short getMaxLength() {
        return st().maxLength;
    }

    public void setContentType(int type) {
    }

    public void setMode(short mode) {
        st().mode = mode;
    }

    public void setFinishMode(short mode) {
    }

    public void setAlgorithmCode(String code) {
    }

    public void setDictionaryFilter(String dictionary) {
    }

    public void setDictionaryFilter(String dictionary, int mode) {
    }

    public void setHashRandom(String random) {
        st().hashRandom = random;
    }

    public void setCalcFactor(String factor) {
    }

    public void setChallengeCode(byte[] code) {
    }

    public boolean setBEEBStyle(short type, short structure) {
        return true;
    }
}
