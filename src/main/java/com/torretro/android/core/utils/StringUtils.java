package com.torretro.android.core.utils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * String helpers shared by the database, network and view code.
 */
public class StringUtils {

    /**
     * An opening or closing tag: "<", an optional "/", a letter, then anything up to ">".
     */
    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^<>]*>");

    private StringUtils() {
    }

    /**
     * True for null and for the empty string. Whitespace counts as content.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * Joins the items with the delimiter between them, e.g. {"a", "b"} and "," give "a,b".
     * A null array gives "", and null items are written as "null".
     */
    public static String convertArrayToDelimitedString(String[] items, String delimiter) {
        if (items == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(delimiter);
            }
            builder.append(items[i]);
        }
        return builder.toString();
    }

    /**
     * Repairs text whose UTF-8 bytes were read as ISO-8859-1, e.g. "cafÃ©" gives "café".
     * Text that is not such a misreading (a character above U+00FF, or bytes that are not valid
     * UTF-8) is returned unchanged, so plain ASCII and real Latin-1 text pass through. Null gives
     * null.
     */
    public static String convertToUTF8(String text) {
        if (text == null) {
            return null;
        }
        boolean hasHighByte = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 0xFF) {
                return text;
            }
            if (c > 0x7F) {
                hasHighByte = true;
            }
        }
        if (!hasHighByte) {
            return text;
        }
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            return decoder.decode(ByteBuffer.wrap(text.getBytes(StandardCharsets.ISO_8859_1))).toString();
        } catch (CharacterCodingException e) {
            return text;
        }
    }

    /**
     * True when the text holds at least one HTML tag such as "<b>" or "</i>". A lone "<" as in
     * "a < b" is not a tag. Null gives false.
     */
    public static boolean hasHTMLTags(String text) {
        return text != null && HTML_TAG.matcher(text).find();
    }

    /**
     * Escapes text for HTML and XML: &amp;, &lt;, &gt;, &quot; and &#39; for the five special
     * characters, and a numeric reference for every character outside ASCII, e.g. "Müller & Co"
     * gives "M&#252;ller &amp; Co". Null gives null.
     */
    public static String stringByEncodingHTMLEntities(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            switch (codePoint) {
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '"':
                    builder.append("&quot;");
                    break;
                case '\'':
                    builder.append("&#39;");
                    break;
                default:
                    if (codePoint > 0x7F) {
                        builder.append("&#").append(codePoint).append(';');
                    } else {
                        builder.appendCodePoint(codePoint);
                    }
                    break;
            }
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }
}
