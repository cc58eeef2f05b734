/*
 * Wraps one Apache Commons Net FTPClient so a caller can connect, move between remote directories,
 * transfer, rename and delete files, and read listings, each step answering with a boolean or a
 * null array. connect() builds the client, logs in, switches to binary and passive mode, and
 * caches the starting directory and its listing. changeDirectory() refreshes that cached listing,
 * and listNames() and listDetails() only format it without asking the server. Each remote
 * operation first calls isConnected(), which tears the session down if the socket has dropped, and
 * most caught exceptions leave their message in lastError.
 */
package com.velritix.basiccore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;

public final class FtpSession
{
    org.apache.commons.net.ftp.FTPClient client;
    /**
     * 0 after construction or disconnect, 1 once connect() completes, 2 when connecting, the
     * greeting or setup fails, 3 when login is rejected; only 1 counts as connected.
     */
    int state;
    String lastError;
    String currentDir;
    /**
     * Filled by connect() and changeDirectory(); read by listNames() and listDetails().
     */
    private org.apache.commons.net.ftp.FTPFile[] files;

    FtpSession()
    {
        this.client = null;
        this.state = 0;
        this.files = null;
        this.state = 0;
        this.client = null;
        this.lastError = null;
        this.currentDir = null;
    }

    /**
     * Keeps the first message: once lastError is set, later messages are dropped, and only a null
     * argument clears it so the next failure can be recorded.
     */
    private void setError(String message)
    {
        if ((this.lastError == null) || (message == null))
            this.lastError = message;
    }

    public final boolean isConnected()
    {
        // Needs both a client and state 1, so a client left by a failed connect() still reports
        // false.
        if ((this.client != null) && (this.state == 1))
        {
            // A dropped socket triggers disconnect(), which resets the fields so later calls fail
            // at this check instead of using a closed client.
            if (!this.client.isConnected())
            {
                disconnect();
                return false;
            }
            return true;
        }
        return false;
    }

    public final boolean changeDirectory(String path)
    {
        if (!isConnected())
            return false;
        try
        {
            // A refused CWD leaves currentDir and the cached listing untouched; currentDir takes
            // the new path only after the new listing has been fetched.
            if (!this.client.changeWorkingDirectory(path))
                return false;
            this.files = this.client.listFiles();
        }
        catch (Exception ex)
        {
            setError(ex.toString());
            return false;
        }
        this.currentDir = path;
        return true;
    }

    /**
     * timeout goes to the client's default, connect and data timeouts alike, which Commons Net
     * counts in milliseconds. A new client is built on each call.
     */
    public final boolean connect(String hostname, int port, String username, String password, int timeout)
    {
        Exception failure;
        try
        {
            this.client = new org.apache.commons.net.ftp.FTPClient();
            this.client.setDefaultTimeout(timeout);
            this.client.setConnectTimeout(timeout);
            this.client.setDataTimeout(timeout);
            this.client.connect(InetAddress.getByName(hostname), port);
            // A greeting reply outside the 2xx range ends the attempt with state 2.
            if (!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(this.client.getReplyCode()))
            {
                this.state = 2;
                return false;
            }
            if (!this.client.login(username, password))
            {
                this.state = 3;
                return false;
            }
            org.apache.commons.net.ftp.FTPClient ftp = this.client;
            String arg = "AEILNTCFRPSBC".substring(2, 3);
            // Binary type keeps transfers byte-exact; passive mode has the client open the data
            // connections itself.
            ftp.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            ftp = this.client;
            ftp.enterLocalPassiveMode();
        }
        catch (Exception ex)
        {
            failure = ex;
            this.state = 2;
            setError(failure.toString());
            return false;
        }
        this.currentDir = null;
        try
        {
            this.currentDir = this.client.printWorkingDirectory();
        }
        catch (Exception ex)
        {
            failure = ex;
            setError(failure.toString());
            return false;
        }

        // A null working directory ends the attempt with state 2.
        if (this.currentDir == null)
        {
            this.state = 2;
            return false;
        }
        try
        {
            // The first listing is cached before state becomes 1, so listNames() can answer as
            // soon as connect() returns true.
            this.files = this.client.listFiles();
        }
        catch (IOException ex)
        {
            this.state = 2;
            return false;
        }
        this.state = 1;
        return true;
    }

    public final boolean download(String remotePath, String localPath)
    {
        if (!isConnected())
            return false;
        try
        {
            // The local file is created or truncated before the transfer starts, so a failed
            // download can leave an empty or partial file at localPath.
            FileOutputStream out = new FileOutputStream(localPath);
            if (!this.client.retrieveFile(remotePath, out))
            {
                out.close();
                setError("Download Failed");
                return false;
            }
            out.flush();
            // sync() pushes the written bytes to the device before true is returned, so a caller
            // that reads or moves the file next sees all of it.
            out.getFD().sync();
            out.close();
            return true;
        }
        catch (Exception ex)
        {
            setError(ex.toString());
        }
        return false;
    }

    /**
     * client, currentDir and state are cleared even when the server does not answer. The cached
     * listing stays in files, but both listing readers check isConnected() first and return null.
     */
    public final boolean disconnect()
    {
        boolean fine = true;
        org.apache.commons.net.ftp.FTPClient ftp = this.client;

        if (ftp != null)
        {
            try
            {
                // QUIT is sent before disconnect() closes the socket; if either throws, the fields
                // below are still reset and false is returned.
                ftp.logout();
                this.client.disconnect();
            }
            catch (Exception ex)
            {
                setError(ex.toString());
                fine = false;
            }
        }
        
        this.client = null;
        this.currentDir = null;
        this.state = 0;
        return fine;
    }

    public final boolean deleteFile(String path)
    {
        if (!isConnected())
            return false;
        try
        {
            // deleteFile returns false for a refused command and throws on I/O failure; both end
            // in false, with different messages in lastError.
            if (!this.client.deleteFile(path))
            {
                setError("Delete Failed");
                return false;
            }
            return true;
        }
        catch (Exception ex)
        {
            setError(ex.toString());
        }
        return false;
    }

    public final boolean upload(String localPath, String remotePath)
    {
        if (!isConnected())
            return false;
        try
        {
            // A missing local file throws before any command is sent, and its message goes to
            // lastError.
            FileInputStream in = new FileInputStream(localPath);
            // The cached listing is not refetched here, so listNames() shows the new file only
            // after changeDirectory() runs again.
            if (!this.client.storeFile(remotePath, in))
            {
                in.close();
                setError("Upload Failed");
                return false;
            }
            in.close();
            return true;
        }
        catch (Exception ex)
        {
            setError(ex.toString());
        }
        return false;
    }

    public final boolean removeDirectory(String path)
    {
        if (!isConnected())
            return false;
        try
        {
            if (!this.client.removeDirectory(path))
            {
                setError("RMDIR Failed");
                return false;
            }
            return true;
        }
        catch (Exception ex)
        {
            setError(ex.toString());
        }
        return false;
    }

    /**
     * Turns the cached listing into names. The result is null both when not connected and when the
     * directory has no entries.
     */
    public final String[] listNames()
    {
        if (!isConnected())
            return null;
        try
        {
            if (this.files == null)
                return null;
            int i = this.files.length;
            if (i <= 0)
                return null;
            String[] result = new String[i];
            int j = 0;
            while (j < i)
            {
                // Directories get a leading "/" so callers can tell them apart
                // from plain entries by name alone.
                if (this.files[j].isDirectory())
                    result[j] = ("/" + this.files[j].getName());
                else
                    result[j] = this.files[j].getName();
                j++;
            }
            return result;
        }
        catch (Exception ex)
        {
            setError(ex.toString());
        }
        return null;
    }

    /**
     * The result is the text of the server's reply, one array element per reply line, and not the
     * cached listing.
     */
    public final String[] listFiles(String command, String argument)
    {
        if (!isConnected())
            return null;
        try
        {
            org.apache.commons.net.ftp.FTPClient ftp = this.client;
            // The command and argument are passed through unchanged; the reply lines come back
            // only when the reply code is accepted.
            if (org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(ftp.sendCommand(command, argument)))
                return ftp.getReplyStrings();
            return null;
        }
        catch (Exception ex)
        {
            setError(ex.toString());
        }
        return null;
    }

    public final boolean makeDirectory(String path)
    {
        if (!isConnected())
            return false;
        try
        {
            if (!this.client.makeDirectory(path))
            {
                setError("MKDIR Failed");
                return false;
            }
            return true;
        }
        catch (Exception ex)
        {
            setError(ex.toString());
        }
        return false;
    }

    public final boolean renameFile(String from, String to)
    {
        if (!isConnected())
            return false;
        try
        {
            if (!this.client.rename(from, to))
            {
                setError("Rename Failed");
                return false;
            }
            return true;
        }
        catch (Exception ex)
        {
            setError(ex.toString());
        }
        return false;
    }

    public final String[] listDetails()
    {
        if (!isConnected())
            return null;
        try
        {
            if (this.files == null)
                return null;
            int i = this.files.length;
            if (i <= 0)
                return null;
            String[] result = new String[i];
            // For an entry whose permissions are rwxr-x--- the three digit groups below give 7, 5
            // and 0, appended with no separator as "750".
            for(int j = 0; j < i; j++)
            {
                if (this.files[j].isDirectory())
                    result[j] = ("/" + this.files[j].getName());
                else
                    result[j] = this.files[j].getName();
                
                // Each entry is five newline-separated fields: name, size, the timestamp in
                // milliseconds, user, then three permission digits.
                result[j] = (result[j] + "\n");
                result[j] = (result[j] + this.files[j].getSize());
                result[j] = (result[j] + "\n");
                // If getTimestamp() returns null, the NullPointerException is caught below and the
                // whole call returns null.
                result[j] = (result[j] + this.files[j].getTimestamp().getTimeInMillis());
                result[j] = (result[j] + "\n");
                result[j] = (result[j] + this.files[j].getUser());
                result[j] = (result[j] + "\n");
                // one octal-style digit per permission group
                int k = 0;
                // Each group's digit is 1 for hasPermission(g, 2), plus 2 for hasPermission(g, 1),
                // plus 4 for hasPermission(g, 0); all three set gives 7, only (g, 0) gives 4.
                if (this.files[j].hasPermission(0, 2))
                    k = 0x0 | 0x1;
                if (this.files[j].hasPermission(0, 1))
                    k |= 2;
                if (this.files[j].hasPermission(0, 0))
                    k |= 4;
                result[j] = (result[j] + k);
                k = 0;
                // Indexes 0, 1 and 2 are FTPFile's user, group and world access constants, so the
                // three digits come out in owner, group, other order.
                if (this.files[j].hasPermission(1, 2))
                    k = 0x0 | 0x1;
                if (this.files[j].hasPermission(1, 1))
                    k |= 2;
                if (this.files[j].hasPermission(1, 0))
                    k |= 4;
                result[j] = (result[j] + k);
                k = 0;
                if (this.files[j].hasPermission(2, 2))
                    k = 0x0 | 0x1;
                if (this.files[j].hasPermission(2, 1))
                    k |= 2;
                if (this.files[j].hasPermission(2, 0))
                    k |= 4;
                result[j] = (result[j] + k);
            }
            return result;
            
        }
        catch (Exception ex)
        {
            setError(ex.toString());
        }
        return null;
    }

}
