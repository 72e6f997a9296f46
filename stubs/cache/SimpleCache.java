package cache;

import p.c_2;

import r.s_2;
import r.v_2;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the media engine's SimpleCache: stores byte spans of each key as files under the
 * cache directory, one folder a key (named by the key's SHA-1, holding the key, the known content
 * length and one file a span named by its start position), and keeps an index of them in memory,
 * rebuilt from the folders when the cache is opened.
 */
public final class SimpleCache implements v_2 {
    public final File directory;
    public final s_2 evictor;
    public final c_2 databaseProvider;
    public final ContentIndex contentIndex = new ContentIndex();
    public boolean released;

    public SimpleCache(File directory, s_2 evictor, c_2 databaseProvider) {
        this.directory = directory;
        this.evictor = evictor;
        this.databaseProvider = databaseProvider;
        directory.mkdirs();
        File[] folders = directory.listFiles();
        if (folders == null) return;
        for (File folder : folders) {
            try {
                File keyFile = new File(folder, "key");
                if (!keyFile.isFile()) continue;
                String key = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.UTF_8);
                CachedContent content = new CachedContent(key, folder);
                File lengthFile = new File(folder, "length");
                if (lengthFile.isFile()) {
                    content.contentLength = Long.parseLong(
                            new String(Files.readAllBytes(lengthFile.toPath()), StandardCharsets.UTF_8).trim());
                }
                File[] spans = folder.listFiles();
                for (File span : spans == null ? new File[0] : spans) {
                    String name = span.getName();
                    if (name.endsWith(".span") && span.length() > 0L) {
                        content.spans.put(Long.parseLong(name.substring(0, name.length() - 5)), span);
                    } else if (name.endsWith(".tmp")) {
                        // An unfinished write of an earlier process.
                        span.delete();
                    }
                }
                contentIndex.contents.put(key, content);
            } catch (IOException | RuntimeException ignored) {
                // An unreadable folder is left out of the index; clearing the cache removes it.
            }
        }
    }

    /** The keys the cache holds content for. */
    public final class ContentIndex {
        public final HashMap<String, CachedContent> contents = new HashMap<>();

        public CachedContent getContent(String key) {
            synchronized (SimpleCache.this) {
                return contents.get(key);
            }
        }
    }

    /** Metadata of a key: "exo_len" holds the content length as an 8-byte big-endian long. */
    public synchronized Map<String, byte[]> getContentMetadata(String key) {
        CachedContent content = contentIndex.contents.get(key);
        if (content == null || content.contentLength < 0L) return Collections.emptyMap();
        return Collections.singletonMap("exo_len", ByteBuffer.allocate(8).putLong(content.contentLength).array());
    }

    @Override
    public Map<String, byte[]> i(String key) {
        return getContentMetadata(key);
    }

    public synchronized void setContentLength(String key, long length) throws CacheException {
        CachedContent content = getOrAdd(key);
        if (content.contentLength == length) return;
        content.contentLength = length;
        try {
            Files.write(new File(content.directory, "length").toPath(),
                    String.valueOf(length).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new CacheException(e);
        }
    }

    /** A new file to write the bytes of key from position into; commitFile adds it. */
    public synchronized File startFile(String key, long position) throws CacheException {
        if (released) throw new CacheException("Cache released");
        CachedContent content = getOrAdd(key);
        return new File(content.directory, position + "." + System.nanoTime() + ".tmp");
    }

    /** An empty file is dropped. A span at the same position is replaced when the new one is longer. */
    public synchronized void commitFile(String key, long position, File file) throws CacheException {
        CachedContent content = contentIndex.contents.get(key);
        if (released || content == null || !file.isFile() || file.length() == 0L) {
            file.delete();
            return;
        }
        File existing = content.spans.get(position);
        if (existing != null && existing.length() >= file.length()) {
            file.delete();
            return;
        }
        File span = new File(content.directory, position + ".span");
        if (!file.renameTo(span)) {
            file.delete();
            throw new CacheException("Unable to commit cache span " + span);
        }
        synchronized (content) {
            content.spans.put(position, span);
        }
    }

    private CachedContent getOrAdd(String key) throws CacheException {
        CachedContent content = contentIndex.contents.get(key);
        if (content != null) return content;
        File folder = new File(directory, folderName(key));
        try {
            folder.mkdirs();
            Files.write(new File(folder, "key").toPath(), key.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new CacheException(e);
        }
        content = new CachedContent(key, folder);
        contentIndex.contents.put(key, content);
        return content;
    }

    private static String folderName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) name.append(String.format("%02x", b & 0xff));
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Releases the cache; later writes fail and reads see no content. */
    public synchronized void l() {
        released = true;
        contentIndex.contents.clear();
    }

    /** Deletes a cache directory and everything in it. The provider is the engine's index database. */
    public static void g(File directory, c_2 databaseProvider) {
        deleteTree(directory);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        if (file.exists() && !file.delete()) {
            throw new IllegalStateException("Unable to delete " + file);
        }
    }
}
