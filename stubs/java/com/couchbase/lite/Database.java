// Stand-in for Couchbase Lite's Database (not served by any registry): a small document database
// on disk. The database is the folder <directory>/<name>.cblite2/; each document is the file
// docs/<URLEncoder.encode(id, "UTF-8")>.json holding its properties as a JSON object. The revision
// ID, when known, sits beside it in revs/<same name>.rev, and index definitions in indexes.json.
// Several Database objects may open the same folder; every read goes to disk.
package com.couchbase.lite;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Database {
    /** EE predictive-query registry; the app only reads the field. */
    public static final Prediction prediction = new Prediction();

    static final int ERROR_NOT_FOUND = 7;
    static final int ERROR_CANT_OPEN_FILE = 11;
    static final int ERROR_IO = 12;
    static final int ERROR_INVALID_QUERY = 23;

    private static final Object INDEX_LOCK = new Object();

    private final String name;
    private final DatabaseConfiguration config;
    private final File dir;
    private final File docsDir;
    private final File revsDir;

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("database name must not be empty");
        this.name = name;
        this.config = new DatabaseConfiguration(config != null ? config : new DatabaseConfiguration());
        this.dir = new File(this.config.getDirectory(), name + ".cblite2");
        this.docsDir = new File(dir, "docs");
        this.revsDir = new File(dir, "revs");
        docsDir.mkdirs();
        if (!docsDir.isDirectory()) {
            throw new CouchbaseLiteException("Cannot open database at " + dir, ERROR_CANT_OPEN_FILE);
        }
    }

    public String getName() { return name; }

    /** The database folder, ending with a separator, e.g. ".../files/main_database.cblite2/". */
    public String getPath() { return dir.getAbsolutePath() + File.separator; }

    public long getCount() { return documentIds().size(); }

    /** Nothing to release: this database holds no open file between calls. */
    public void close() throws CouchbaseLiteException { }

    /** The stored document, or null when there is none. */
    public Document getDocument(String id) {
        Map<String, Object> properties = readProperties(id);
        if (properties == null) return null;
        return new Document(id, readRevision(id), properties);
    }

    /** Writes the document, replacing any stored one with that id, and gives it a new revision. */
    public void save(MutableDocument document) throws CouchbaseLiteException {
        if (document == null) throw new IllegalArgumentException("document must not be null");
        String json = JsonValues.toJson(document.properties);
        String revision = (generation(readRevision(document.id)) + 1) + "-" + sha1(json);
        writeDocument(document.id, json, revision);
        document.revisionID = revision;
    }

    /** Removes the document outright, leaving no tombstone. */
    public void purge(Document document) throws CouchbaseLiteException {
        if (document == null) throw new IllegalArgumentException("document must not be null");
        if (!deleteDocument(document.id)) {
            throw new CouchbaseLiteException("Document not found: " + document.id, ERROR_NOT_FOUND);
        }
    }

    /** Records the index under its name (replacing one of the same name); full-text indexes drive FullTextFunction.match. */
    public void createIndex(String indexName, Index index) throws CouchbaseLiteException {
        if (indexName == null || index == null) throw new IllegalArgumentException("index name and index must not be null");
        synchronized (INDEX_LOCK) {
            Map<String, Object> all = readIndexes();
            all.put(indexName, index.toDefinition());
            try {
                writeAtomically(new File(dir, "indexes.json"), JsonValues.toJson(all));
            } catch (IOException e) {
                throw new CouchbaseLiteException("Cannot write index " + indexName + ": " + e.getMessage(), e,
                        CouchbaseLiteException.DOMAIN, ERROR_IO);
            }
        }
    }

    @Override
    public String toString() { return "Database{" + name + " @ " + dir + "}"; }

    // ---- package-private store access, used by queries and replication ----

    /** The definition stored by createIndex, or null. */
    @SuppressWarnings("unchecked")
    Map<String, Object> getIndexDefinition(String indexName) {
        synchronized (INDEX_LOCK) {
            Object definition = readIndexes().get(indexName);
            return definition instanceof Map ? (Map<String, Object>) definition : null;
        }
    }

    /** All document ids, sorted. */
    List<String> documentIds() {
        List<String> ids = new ArrayList<>();
        String[] names = docsDir.list();
        if (names == null) return ids;
        for (String file : names) {
            if (!file.endsWith(".json")) continue;
            try {
                ids.add(URLDecoder.decode(file.substring(0, file.length() - 5), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                // a file name not written by this store is skipped
            }
        }
        Collections.sort(ids);
        return ids;
    }

    Map<String, Object> readProperties(String id) {
        File file = docFile(id);
        try {
            return JsonValues.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            return null; // absent (or removed meanwhile), or not a JSON object
        }
    }

    /** The stored revision ID; for a document without one, "1-" + the SHA-1 of its file. */
    String readRevision(String id) {
        try {
            return new String(Files.readAllBytes(revFile(id).toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            try {
                return "1-" + sha1(new String(Files.readAllBytes(docFile(id).toPath()), StandardCharsets.UTF_8));
            } catch (IOException absent) {
                return null;
            }
        }
    }

    /** Stores a revision that came from elsewhere (replication) as it is. */
    void putRevision(String id, Map<String, Object> properties, String revision) throws CouchbaseLiteException {
        String json = JsonValues.toJson(properties);
        writeDocument(id, json, revision != null ? revision : "1-" + sha1(json));
    }

    /** True when a document was there. */
    boolean deleteDocument(String id) {
        boolean existed = docFile(id).delete();
        revFile(id).delete();
        return existed;
    }

    // ---- files ----

    private void writeDocument(String id, String json, String revision) throws CouchbaseLiteException {
        try {
            revsDir.mkdirs();
            writeAtomically(revFile(id), revision);
            writeAtomically(docFile(id), json);
        } catch (IOException e) {
            throw new CouchbaseLiteException("Cannot save document " + id + ": " + e.getMessage(), e,
                    CouchbaseLiteException.DOMAIN, ERROR_IO);
        }
    }

    private Map<String, Object> readIndexes() {
        File file = new File(dir, "indexes.json");
        try {
            return JsonValues.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    private File docFile(String id) { return new File(docsDir, encode(id) + ".json"); }

    private File revFile(String id) { return new File(revsDir, encode(id) + ".rev"); }

    private static String encode(String id) {
        try {
            return URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeAtomically(File target, String content) throws IOException {
        File tmp = new File(target.getParentFile(), "." + UUID.randomUUID() + ".tmp");
        Files.write(tmp.toPath(), content.getBytes(StandardCharsets.UTF_8));
        try {
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            tmp.delete();
        }
    }

    private static int generation(String revision) {
        if (revision == null) return 0;
        int dash = revision.indexOf('-');
        try {
            return Integer.parseInt(dash > 0 ? revision.substring(0, dash) : revision);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
