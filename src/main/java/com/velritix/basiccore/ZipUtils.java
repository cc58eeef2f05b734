/*
 * Lists, extracts and creates zip archives, with each path first passed through
 * PathHelper.resolvePath. extractZip walks the entries in archive order, skips any entry whose
 * canonical target lies outside the destination, and stores the fraction of entries handled in the
 * static progress field. createZip adds named files as entries named by PathHelper.entryName and
 * hands directories to addDirectoryToZip. That helper recurses and names entries by their path
 * relative to the base directory.
 */
package com.velritix.basiccore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    /**
     * Reset to 0.0 when extractZip starts and set to entryCount/size after each entry, so the
     * third of four entries gives 0.75; being static, it is shared by all extractions.
     */
    private static double progress = 0.0;

    /**
     * Returns the entry names in archive order, or null when the file is not readable, cannot be
     * opened, or has no entries.
     */
    public static ArrayList<String> listEntries(String zipFileName) {
        String resolvedZipFileName = PathHelper.resolvePath(zipFileName);
        if (!PathHelper.isReadableFile(resolvedZipFileName)) {
            return null;
        }

        ArrayList<String> results = new ArrayList();
        try {
            ZipFile z = new ZipFile(resolvedZipFileName);
            for (Enumeration e = z.entries(); e.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                results.add(entry.getName());
            }
            z.close();
        } catch (Exception e) {
            return null;
        }

        if (results.size() > 0) {
            return results;
        }

        return null;
    }

    /**
     * Entry names drop the base path and its separator: with base "/data/base", directory
     * "/data/base/docs" becomes "docs/". The directory entry is written before its contents, and
     * subdirectories are handled by recursion.
     */
    private static final void addDirectoryToZip(File directory, File base, ZipOutputStream zos)
            throws IOException {
        String path = directory.getPath().substring(base.getPath().length() + 1) + "/";
        zos.putNextEntry(new ZipEntry(path));
        File[] files = directory.listFiles();
        byte[] buffer = new byte[8192];
        for (File aFile : files) {
            if (!aFile.isDirectory()) {
                FileInputStream fis = new FileInputStream(aFile);
                String entryPath = aFile.getPath().substring(base.getPath().length() + 1);
                ZipEntry anEntry = new ZipEntry(entryPath);
                zos.putNextEntry(anEntry);
                while (true) {
                    int read = fis.read(buffer);
                    if (-1 == read) {
                        break;
                    }
                    zos.write(buffer, 0, read);
                }
                fis.close();
            } else {
                addDirectoryToZip(aFile, base, zos);
            }
        }
    }

    /**
     * Overwrites existing files at each target path; an entry's data is fully written and synced
     * before the next entry starts.
     */
    public static final void extractZip(String zipFileName, String destinationFileName) throws IOException {
        progress = 0.0;
        File zipFile = new File(PathHelper.resolvePath(zipFileName));
        File destinationDir = new File(PathHelper.resolvePath(destinationFileName));
        ZipFile z = new ZipFile(zipFile);
        int size = z.size();
        int entryCount = 0;
        for (Enumeration e = z.entries(); e.hasMoreElements(); ) {
            entryCount++;
            ZipEntry entry = (ZipEntry) e.nextElement();
            File newFile = new File(destinationDir, entry.getName());

            // Skipped entries still count toward progress, so it reaches 1.0 after the last entry.
            if (!isInsideDirectory(destinationDir, newFile)) {
                progress = ((double) entryCount) / ((double) size);
                continue;
            }

            if (!entry.isDirectory()) {
                // Parent directories are created here because an archive may hold file entries
                // without separate entries for their directories.
                if (!newFile.getParentFile().exists()) {
                    newFile.getParentFile().mkdirs();
                }

                InputStream zin = z.getInputStream(entry);
                FileOutputStream fout = new FileOutputStream(newFile);
                BufferedOutputStream bos = new BufferedOutputStream(fout, 8192);
                byte[] buf = new byte[8192];
                int n;
                while (true) {
                    n = zin.read(buf);
                    if (-1 == n) {
                        break;
                    }

                    bos.write(buf, 0, n);
                }

                zin.close();
                bos.flush();
                // The file descriptor is synced after the flush, so the data is pushed to storage
                // before the stream is closed.
                fout.getFD().sync();
                bos.close();
            } else {
                if (!newFile.exists()) {
                    newFile.mkdirs();
                }
            }

            progress = ((double) entryCount) / ((double) size);
        }

        z.close();
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator on the
     * prefix keeps a sibling such as "/out2/x" from matching the directory "/out".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String dirPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * Empty names and paths that do not exist are skipped without error. Plain files are named by
     * PathHelper.entryName(fileName), while directories are named relative to baseDir.
     */
    public static final void createZip(String zipFileName, String baseDir, String[] fileNames)
            throws IOException {
        File zipFile = new File(PathHelper.resolvePath(zipFileName));
        File baseDirFile = new File(PathHelper.resolvePath(baseDir));
        FileInputStream fis;
        String fileName;
        byte[] buffer = new byte[8192];
        int read;
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        for (int i = 0, n = fileNames.length; i < n; ++i) {
            if (fileNames[i].length() > 0) {
                // The unresolved baseDir and the name are joined with "/" before resolving, so
                // each name is taken as relative to baseDir.
                File file = new File(PathHelper.resolvePath(baseDir + "/" + fileNames[i]));
                if (!file.exists()) continue;

                if (!file.isDirectory()) {
                    fis = new FileInputStream(file);
                    fileName = fileNames[i];
                    ZipEntry anEntry = new ZipEntry(PathHelper.entryName(fileName));
                    zos.putNextEntry(anEntry);

                    while (true) {
                        read = fis.read(buffer);
                        if (-1 == read) {
                            break;
                        }
                        zos.write(buffer, 0, read);
                    }
                    fis.close();
                } else {
                    addDirectoryToZip(file, baseDirFile, zos);
                }
            }
        }
        zos.close();
    }
}
