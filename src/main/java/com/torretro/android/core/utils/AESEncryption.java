package com.torretro.android.core.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 encryption of the account's content key, downloaded content and the notes backup.
 * <p>
 * A key is given as text (the user's password, or the content key the server sends encrypted
 * with it). The AES key is the SHA-256 digest of its UTF-8 bytes. Encrypted data is a random
 * 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext. A wrong key shows up as a padding
 * failure, which the methods report as null or false rather than throwing.
 */
public class AESEncryption {

    private static final String TAG = "AESEncryption";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int BUFFER_SIZE = 8192;
    private static final String GZIP_SUFFIX = ".gz";

    private AESEncryption() {
    }

    /**
     * Decrypts data with the key text and returns the plain text read as UTF-8, or null when the
     * key is wrong or the data is not in the format above.
     */
    public static String decryptByteArray(String key, byte[] data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            InputStream in = new java.io.ByteArrayInputStream(data);
            crypt(Cipher.DECRYPT_MODE, key, in, plain);
            return new String(plain.toByteArray(), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, "Could not decrypt data: " + e.getMessage());
            return null;
        }
    }

    /**
     * Decrypts the file at encryptedFilePath into a file of the same path without its last
     * extension, e.g. ".../content.zip.aes" gives ".../content.zip". The encrypted file is left in
     * place. Returns false, and leaves no output file, when the path has no extension, the file
     * cannot be read or the key is wrong.
     */
    public static boolean decrypt(String key, String encryptedFilePath) {
        if (key == null || encryptedFilePath == null) {
            return false;
        }
        int extension = encryptedFilePath.lastIndexOf('.');
        if (extension <= encryptedFilePath.lastIndexOf(File.separatorChar)) {
            return false;
        }
        return cryptFile(Cipher.DECRYPT_MODE, key, new File(encryptedFilePath),
                new File(encryptedFilePath.substring(0, extension)), false);
    }

    /**
     * Encrypts the file at filePath with the password and writes it gzipped to filePath + ".gz",
     * e.g. ".../notes.db" gives ".../notes.db.gz". Returns false when the file cannot be read or
     * written.
     */
    public static boolean encryptAndGzipFile(String password, String filePath) {
        if (password == null || filePath == null) {
            return false;
        }
        return cryptFile(Cipher.ENCRYPT_MODE, password, new File(filePath), new File(filePath + GZIP_SUFFIX), true);
    }

    /**
     * Reverses encryptAndGzipFile: un-gzips and decrypts the file at gzippedFilePath and writes the
     * result to the same path without ".gz". The target is replaced only when decryption succeeds,
     * so a wrong password (false) leaves both files as they were.
     */
    public static boolean decryptAndUnGzipFile(String password, String gzippedFilePath) {
        if (password == null || gzippedFilePath == null || !gzippedFilePath.endsWith(GZIP_SUFFIX)) {
            return false;
        }
        String target = gzippedFilePath.substring(0, gzippedFilePath.length() - GZIP_SUFFIX.length());
        return cryptFile(Cipher.DECRYPT_MODE, password, new File(gzippedFilePath), new File(target), true);
    }

    /**
     * Extracts every entry of the zip file at zipFilePath into the folder destinationPath, making
     * folders as needed and replacing files of the same name. An entry whose name would lead
     * outside the folder stops the extraction. Returns false when the zip cannot be read or a file
     * cannot be written.
     */
    public static boolean unzipFile(String destinationPath, String zipFilePath) {
        if (destinationPath == null || zipFilePath == null) {
            return false;
        }
        File destination = new File(destinationPath);
        byte[] buffer = new byte[BUFFER_SIZE];
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)))) {
            String root = destination.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(destination, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) {
                        throw new IOException("Could not create " + out.getPath());
                    }
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Could not create " + parent.getPath());
                    }
                    try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                        int read;
                        while ((read = zip.read(buffer)) != -1) {
                            os.write(buffer, 0, read);
                        }
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Could not unzip " + zipFilePath + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Runs the cipher from source to target through a temporary file next to target, which then
     * replaces target. With gzip, encryption gzips its output and decryption un-gzips its input.
     */
    private static boolean cryptFile(int mode, String key, File source, File target, boolean gzip) {
        File temporary = new File(target.getPath() + ".tmp");
        try {
            try (InputStream fileIn = new BufferedInputStream(new FileInputStream(source));
                 OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(temporary))) {
                InputStream in = gzip && mode == Cipher.DECRYPT_MODE ? new GZIPInputStream(fileIn) : fileIn;
                OutputStream out = gzip && mode == Cipher.ENCRYPT_MODE ? new GZIPOutputStream(fileOut) : fileOut;
                crypt(mode, key, in, out);
                out.flush();
                if (out instanceof GZIPOutputStream) {
                    ((GZIPOutputStream) out).finish();
                }
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("Could not replace " + target.getPath());
            }
            if (!temporary.renameTo(target)) {
                throw new IOException("Could not write " + target.getPath());
            }
            return true;
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, "Could not process " + source.getPath() + ": " + e.getMessage());
            //noinspection ResultOfMethodCallIgnored
            temporary.delete();
            return false;
        }
    }

    /**
     * Encrypts (writing a fresh IV first) or decrypts (reading the IV first) everything from in
     * to out.
     */
    private static void crypt(int mode, String key, InputStream in, OutputStream out)
            throws GeneralSecurityException, IOException {
        byte[] iv = new byte[IV_LENGTH];
        if (mode == Cipher.ENCRYPT_MODE) {
            new SecureRandom().nextBytes(iv);
            out.write(iv);
        } else {
            int offset = 0;
            while (offset < IV_LENGTH) {
                int read = in.read(iv, offset, IV_LENGTH - offset);
                if (read == -1) {
                    throw new IOException("Encrypted data is shorter than its IV");
                }
                offset += read;
            }
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(deriveKey(key), "AES"), new IvParameterSpec(iv));
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            byte[] chunk = cipher.update(buffer, 0, read);
            if (chunk != null) {
                out.write(chunk);
            }
        }
        out.write(cipher.doFinal());
    }

    private static byte[] deriveKey(String key) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    }
}
