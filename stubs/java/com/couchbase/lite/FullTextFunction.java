// Stand-in for Couchbase Lite's FullTextFunction (not served by any registry): match(index, text)
// is true when every word of the text starts a word found in the properties the named full-text
// index covers (case-insensitive; '*' and other punctuation only separate words).
package com.couchbase.lite;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class FullTextFunction {
    private FullTextFunction() { }

    public static Expression match(String indexName, String text) {
        if (indexName == null || text == null) throw new IllegalArgumentException("index name and text must not be null");
        return new Match(indexName, text);
    }

    static final class Match extends Expression {
        private final String indexName;
        private final String text;

        Match(String indexName, String text) {
            this.indexName = indexName;
            this.text = text;
        }

        @Override
        Object evaluate(QueryRow row) throws CouchbaseLiteException {
            Map<String, Object> definition = row.indexDefinition(indexName);
            if (definition == null || !"full-text".equals(definition.get("type"))) {
                throw new CouchbaseLiteException("No such full-text index: " + indexName, Database.ERROR_INVALID_QUERY);
            }
            boolean ignoreAccents = Boolean.TRUE.equals(definition.get("ignoreAccents"));
            List<String> terms = new ArrayList<>();
            // Punctuation in the query text, including '*' and quotes, only splits words here, so
            // the operators and phrase syntax of Couchbase Lite's full-text search are not
            // recognised.
            tokenize(text, ignoreAccents, terms);
            if (terms.isEmpty()) return false;

            List<String> words = new ArrayList<>();
            Object properties = definition.get("properties");
            if (properties instanceof List) {
                for (Object property : (List<?>) properties) {
                    collectWords(JsonValues.valueAtPath(row.properties, String.valueOf(property)), ignoreAccents, words);
                }
            }
            for (String term : terms) {
                boolean found = false;
                for (String word : words) {
                    // Each term matches any word it begins, so "cat" matches "catalog"; Couchbase
                    // Lite's full-text search matches whole words and treats only a trailing '*'
                    // as a prefix search.
                    if (word.startsWith(term)) {
                        found = true;
                        break;
                    }
                }
                if (!found) return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return "MATCH('" + indexName + "', '" + text.replace("'", "''") + "')";
        }

        /** Strings anywhere inside the value (also in arrays and objects) are indexed. */
        private static void collectWords(Object value, boolean ignoreAccents, List<String> words) {
            if (value instanceof String) {
                tokenize((String) value, ignoreAccents, words);
            } else if (value instanceof List) {
                for (Object item : (List<?>) value) collectWords(item, ignoreAccents, words);
            } else if (value instanceof Map) {
                for (Object item : ((Map<?, ?>) value).values()) collectWords(item, ignoreAccents, words);
            }
        }

        /** Words are runs of letters and digits, lower-cased. */
        static void tokenize(String text, boolean ignoreAccents, List<String> out) {
            String s = text.toLowerCase(Locale.ROOT);
            s = ignoreAccents
                    ? Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "")
                    : Normalizer.normalize(s, Normalizer.Form.NFC);
            StringBuilder word = new StringBuilder();
            for (int i = 0; i < s.length(); ) {
                int cp = s.codePointAt(i);
                if (Character.isLetterOrDigit(cp) || Character.getType(cp) == Character.NON_SPACING_MARK) {
                    word.appendCodePoint(cp);
                } else if (word.length() > 0) {
                    out.add(word.toString());
                    word.setLength(0);
                }
                i += Character.charCount(cp);
            }
            if (word.length() > 0) out.add(word.toString());
        }
    }
}
