package com.velritix.basiccore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static file and path helpers. The handlers join every BASIC file name as
 * rootDir + "/" + currentDir + "/" + name, so names resolve against the Data folder (or the root
 * folder after ROOTDIR ON) and the current directory; the helpers clean such paths up and do the
 * file operations. The file operations return 0 or an R.string error id for setErrorCode.
 */
public final class PathHelper {

    private PathHelper() {
    }

    /**
     * Drops empty and "." segments and resolves ".." segments. A leading "/" and a trailing "/"
     * are kept, so "//data/./a/../b.txt" gives "/data/b.txt" and "a/b/" stays "a/b/".
     */
    public static String normalizePath(String path) {
        if (path == null)
            return null;
        boolean absolute = path.startsWith("/");
        boolean trailing = path.length() > 1 && path.endsWith("/");
        ArrayList<String> parts = new ArrayList<String>();
        for (String part : path.split("/")) {
            if (part.length() == 0 || part.equals("."))
                continue;
            if (part.equals("..")) {
                if (parts.size() > 0 && !parts.get(parts.size() - 1).equals("..")) {
                    parts.remove(parts.size() - 1);
                    continue;
                }
                // Nothing lies above the root.
                if (absolute)
                    continue;
            }
            parts.add(part);
        }
        StringBuilder sb = new StringBuilder();
        if (absolute)
            sb.append('/');
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0)
                sb.append('/');
            sb.append(parts.get(i));
        }
        if (trailing && parts.size() > 0)
            sb.append('/');
        return sb.toString();
    }

    /** The normalized path as an absolute file path. */
    public static String resolvePath(String path) {
        if (path == null)
            return null;
        return new File(normalizePath(path)).getAbsolutePath();
    }

    /** A zip entry name: the given name normalized, without a leading "/". */
    public static String entryName(String fileName) {
        String name = normalizePath(fileName);
        while (name.startsWith("/"))
            name = name.substring(1);
        return name;
    }

    /** True when a regular file exists at the path. */
    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isDirectory(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean isReadableFile(String path) {
        return fileExists(path) && new File(path).canRead();
    }

    /** The name without its folder, for example "/a/b/demo.bas" gives "demo.bas". */
    public static String getFileName(String path) {
        if (path == null)
            return "";
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The extension without the dot, or "" when the name has none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The name without folder and extension, for example "/a/b/demo.bas" gives "demo". */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The folder part of a path, for example "/a/b/demo.bas" gives "/a/b"; "" when it has none. */
    public static String directoryOf(String path) {
        if (path == null)
            return "";
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    /** dir + "/" + name, or null without a folder. */
    public static String combinePath(String dir, String name) {
        if (dir == null || name == null)
            return null;
        return dir + "/" + name;
    }

    /** The path of dir/name when that file exists, otherwise null. */
    public static String findFile(String dir, String name) {
        String path = combinePath(dir, name);
        return fileExists(path) ? path : null;
    }

    /** A BASIC source file the editors can open. */
    public static boolean isSupportedFile(String path) {
        return fileExists(path) && getExtension(path).equalsIgnoreCase("bas");
    }

    /** Last modification time in ms, 0 when the file does not exist. */
    public static long getModifiedTime(String path) {
        return new File(path).lastModified();
    }

    public static boolean setModifiedTime(String path, long time) {
        File file = new File(path);
        return file.exists() && file.setLastModified(time);
    }

    /** Size in bytes, 0 when the file does not exist. */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /** The names in a folder, sorted; null when the path is not a folder. */
    public static String[] listFileNames(String path) {
        String[] names = new File(path).list();
        if (names != null)
            Arrays.sort(names);
        return names;
    }

    /** Copies a file; the target is replaced. */
    public static int copyPath(String source, String destination) {
        File from = new File(normalizePath(source));
        File to = new File(normalizePath(destination));
        if (!from.isFile())
            return R.string.ERR_FILENOTFOUND;
        if (to.isDirectory())
            return R.string.ERR_INVALIDFILENAME;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
        } catch (IOException e) {
            return R.string.ERR_FILENOTWRITE;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
        return 0;
    }

    /** Deletes a file. */
    public static int deletePath(String path) {
        File file = new File(normalizePath(path));
        if (!file.exists())
            return R.string.ERR_FILENOTFOUND;
        if (file.isDirectory())
            return R.string.ERR_INVALIDFILENAME;
        return file.delete() ? 0 : R.string.ERR_FILENOTWRITE;
    }

    /** Renames or moves a file or folder; an existing target is not replaced. */
    public static int renamePath(String source, String destination) {
        File from = new File(normalizePath(source));
        File to = new File(normalizePath(destination));
        if (!from.exists())
            return R.string.ERR_FILENOTFOUND;
        if (to.exists())
            return R.string.ERR_INVALIDFILENAME;
        return from.renameTo(to) ? 0 : R.string.ERR_FILENOTWRITE;
    }

    /** Creates a folder and any missing parent folders. */
    public static int createDirectory(String path) {
        File dir = new File(normalizePath(path));
        if (dir.exists())
            return R.string.ERR_INVALIDDIRNAME;
        return dir.mkdirs() ? 0 : R.string.ERR_INVALIDDIRNAME;
    }

    /** Removes an empty folder. */
    public static int deleteDirectory(String path) {
        File dir = new File(normalizePath(path));
        if (!dir.isDirectory())
            return R.string.ERR_FILENOTDIRECTORY;
        String[] names = dir.list();
        if (names != null && names.length > 0)
            return R.string.ERR_DIRNOTEMPTY;
        return dir.delete() ? 0 : R.string.ERR_FILENOTWRITE;
    }
}
