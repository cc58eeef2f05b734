package com.velritix.basiccore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One slot of Run's dataFiles[] table (file numbers 1 to 10): a file opened by OPEN for reading
 * ("r"), writing ("w", truncates) or appending ("a").
 *
 * The file is read through a LineBufferReader over ISO-8859-1, so every char stands for one byte:
 * READBYTES gets the bytes as they are, READLN and READ decode UTF-8. Text is written as UTF-8,
 * WRITEBYTES writes the low byte of every char.
 *
 * The write methods, save and close return 0 or an R.string error id; the read methods leave it
 * in errorCode.
 */
public final class DataFile {

    /** 0, or the R.string error id of the last read. */
    public int errorCode;

    private LineBufferReader reader;
    private OutputStream writer;

    DataFile() {
        errorCode = 0;
    }

    /** OPEN: opens fileName with mode "r", "w" or "a". */
    public int save(String fileName, String mode) {
        if (isOpen())
            return R.string.ERR_FILEALREADYOPEN;
        String name = PathHelper.normalizePath(fileName);
        String m = mode == null ? "" : mode.trim().toLowerCase();
        try {
            if (m.equals("r")) {
                if (!new File(name).isFile())
                    return R.string.ERR_FILENOTFOUND;
                reader = new LineBufferReader(new InputStreamReader(new FileInputStream(name), StandardCharsets.ISO_8859_1));
            } else if (m.equals("w") || m.equals("a")) {
                writer = new BufferedOutputStream(new FileOutputStream(name, m.equals("a")));
            } else {
                return R.string.ERR_INVALIDFILEMODE;
            }
        } catch (FileNotFoundException e) {
            return R.string.ERR_INVALIDFILENAME;
        }
        errorCode = 0;
        return 0;
    }

    /** CLOSE; a slot that is not open is left as it is. */
    public int close() {
        int result = 0;
        try {
            if (reader != null)
                reader.close();
        } catch (IOException e) {
            result = R.string.ERR_FILENOTREAD;
        }
        try {
            if (writer != null)
                writer.close();
        } catch (IOException e) {
            result = R.string.ERR_FILENOTWRITE;
        }
        reader = null;
        writer = null;
        return result;
    }

    public boolean isOpen() {
        return reader != null || writer != null;
    }

    public boolean isReadable() {
        return reader != null;
    }

    /** True at the end of a file open for reading, and for a slot not open for reading. */
    public boolean isEndOfFile() {
        try {
            // Before the first read the reader has not seen the end yet, so an empty file is
            // known to be at its end only by having nothing left to read.
            return reader == null || reader.isEof() || !reader.ready();
        } catch (IOException e) {
            return true;
        }
    }

    /** Checks that the slot can be read; sets errorCode otherwise. */
    private boolean canRead() {
        errorCode = 0;
        if (reader == null) {
            errorCode = writer == null ? R.string.ERR_FILENOTOPEN : R.string.ERR_FILENOTREAD;
            return false;
        }
        return true;
    }

    /** READLN: the next line without its line end, "" at the end of the file. */
    public String readLine() {
        if (!canRead())
            return "";
        try {
            String line = reader.readLine();
            if (line == null)
                return "";
            return new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        } catch (IOException e) {
            errorCode = R.string.ERR_FILENOTREAD;
            return "";
        }
    }

    /** READ: up to count UTF-8 characters. */
    public String readChars(int count) {
        if (!canRead())
            return "";
        StringBuilder sb = new StringBuilder();
        try {
            byte[] sequence = new byte[4];
            while (sb.length() < count) {
                int lead = reader.read();
                if (lead < 0)
                    break;
                // The lead byte gives the length of the UTF-8 sequence.
                int length = lead < 0x80 ? 1 : lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
                sequence[0] = (byte) lead;
                int n = 1;
                while (n < length) {
                    int next = reader.read();
                    if (next < 0)
                        break;
                    sequence[n++] = (byte) next;
                }
                sb.append(new String(sequence, 0, n, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            errorCode = R.string.ERR_FILENOTREAD;
            return "";
        }
        return sb.toString();
    }

    /** READBYTES: up to count bytes, one char (0 to 255) per byte. */
    public String readBytes(int count) {
        if (!canRead())
            return "";
        if (count <= 0)
            return "";
        char[] buffer = new char[count];
        int total = 0;
        try {
            while (total < count) {
                int n = reader.read(buffer, total, count - total);
                if (n < 0)
                    break;
                total += n;
            }
        } catch (IOException e) {
            errorCode = R.string.ERR_FILENOTREAD;
            return "";
        }
        return new String(buffer, 0, total);
    }

    private int write(byte[] data) {
        if (writer == null)
            return reader == null ? R.string.ERR_FILENOTOPEN : R.string.ERR_FILENOTWRITE;
        try {
            writer.write(data);
        } catch (IOException e) {
            return R.string.ERR_FILENOTWRITE;
        }
        return 0;
    }

    /** WRITE: the text without a line end. */
    public int writeText(String text) {
        return write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** WRITELN: the text and a line end. */
    public int writeLine(String text) {
        return write((text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** WRITEBYTES: the low byte of every char. */
    public int writeRaw(String text) {
        byte[] data = new byte[text.length()];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) text.charAt(i);
        return write(data);
    }
}
