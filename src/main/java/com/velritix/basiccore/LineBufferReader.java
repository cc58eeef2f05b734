package com.velritix.basiccore;

import java.io.IOException;
import java.io.Reader;

/**
 * A buffered reader similar to java.io.BufferedReader whose buffer grows when
 * the read-ahead limit of a mark requires it.
 */
public final class LineBufferReader extends Reader
{
    /**
     * Set to null by close(). ensureOpen() and isEof() test for that.
     */
    private Reader source;
    private char[] buffer;
    private int bufferEnd, bufferPos;
    private boolean endOfInput;

    public LineBufferReader(Reader source)
    {
        // Passing source to the superclass makes it the lock object, so every synchronized block
        // here locks on the source reader.
        super(source);
        this.source = source;
        this.buffer = new char[bufferSize];
        this.bufferEnd = 0;
        this.bufferPos = 0;
        this.endOfInput = false;
    }

    /**
     * Copies at most what is buffered now, first dropping an LF that is pending after a CR.
     * Returns -1 only when nothing was available.
     */
    private int readBuffered(char[] cbuf, int off, int len) throws IOException
    {
        if (bufferPos >= bufferEnd)
        {
            fillBuffer();
        }
        if (bufferPos >= bufferEnd)
        {
            endOfInput = true;
            return -1;
        }
        if (skipLf)
        {
            skipLf = false;
            if (buffer[bufferPos] == '\n')
            {
                bufferPos++;
                if (bufferPos >= bufferEnd)
                {
                    fillBuffer();
                }
                if (bufferPos >= bufferEnd)
                {
                    endOfInput = true;
                    return -1;
                }
            }
        }
        // Hands out no more than is buffered now. read(char[], int, int) loops for the rest.
        int charsRead = Math.min(len, bufferEnd - bufferPos);
        System.arraycopy(buffer, bufferPos, cbuf, off, charsRead);
        bufferPos += charsRead;
        // Refilling as soon as the buffer empties and the source is ready makes endOfInput true
        // once the last char is handed out, not on the next call.
        if (bufferPos >= bufferEnd && source.ready())
        {
            fillBuffer();
            if (bufferPos >= bufferEnd)
            {
                endOfInput = true;
            }
        }
        return charsRead;
    }

    /** Stores the value of the last read character */
    private int lastChar;
    /**
     * Initial buffer size in chars. A mark with a larger limit grows the buffer beyond it.
     */
    private static int bufferSize = 8192;
    /**
     * Initial capacity for a line that spans several refills.
     */
    private static int lineCapacity = 80;

    /** Position of the marked character */
    private int markPos = -1;

    /** Lookahead buffer limit */
    private int readAheadLimit = 0;

    /** If the next character is a line feed, skip it */
    private boolean skipLf = false;

    /**
     * The skipLF flag when the mark position was set through
     * <code>mark(int)</code>.
     */
    private boolean markSkipLf = false;

    /**
     * Checks whether this stream was closed and throws an IOException when
     * trying to read from a closed stream.
     * 
     * @throws IOException
     *             if this stream is already closed.
     */
    private void ensureOpen()
    {
        if (null == source)
        {
            // mark() and reset() override without a throws clause, so the IOException is thrown
            // unchecked. Callers still receive an IOException.
            LineBufferReader.<RuntimeException>throwUnchecked(new IOException("Stream closed"));
        }
    }

    /**
     * Fills/refills the read ahead buffer.
     * 
     * @throws IOException
     *             if the underlying stream throws or the read ahead limit is
     *             reached.
     */
    private void fillBuffer() throws IOException
    {
        int start = 0;

        // While a mark is live, the characters from markPos onward are kept at the start of the
        // buffer so reset() can return to them. Refilling keeps them until the read-ahead limit is
        // reached.
        if (markPos >= 0)
        {
            int copyLen = bufferPos - markPos;
            // Reaching the limit drops the mark. The value -2, unlike -1 for never marked, makes
            // reset() report "Mark invalid". A limit of 0 is therefore dropped at the first
            // refill.
            if (copyLen >= readAheadLimit)
            {
                // mark position has been invalidated
                markPos = -2;
                readAheadLimit = 0;
            }
            else
            {
                if (readAheadLimit <= buffer.length)
                {
                    // new readAheadLimit fits into buffer
                    // copy it over the previous data
                    System.arraycopy(buffer, markPos, buffer, 0, copyLen);
                }
                else
                {
                    // new readAheadLimit doesn't fit into buffer
                    // create new buffer
                    char[] newBuffer = new char[readAheadLimit];
                    System.arraycopy(buffer, markPos, newBuffer, 0, copyLen);
                    buffer = newBuffer;
                }
                markPos = 0;
                // The kept characters now fill indices 0 to copyLen-1 and new input is read after
                // them. For example, a mark at 8000 with the 8192-char buffer used up keeps 192
                // chars, and a limit of 10000 first grows the buffer to 10000 chars.
                start = bufferEnd = bufferPos = copyLen;
            }
        }
        int charCount;
        // copyLen is below readAheadLimit and the buffer holds at least readAheadLimit chars, so
        // at least one free slot remains and the requested length is never 0.
        do
        {
            charCount = source.read(buffer, start, (buffer.length - start));
        } while (charCount == 0);

        // On end of input (-1) the positions stay as they were, so callers detect exhaustion by
        // bufferPos >= bufferEnd still holding.
        if (charCount > 0)
        {
            bufferEnd = start + charCount;
            bufferPos = start;
        }
    }

    /**
     * Reads a line of text.
     * 
     * @return A <code>String</code> containing the contents of the line, not
     *         including any linefeed characters, or null if the end of the
     *         stream has been reached.
     * @throws IOException
     *             If an I/O error occurs
     */
    final String readLine() throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();

            int lineEnd = -1;
            boolean foundEOL = false;
            // A previous line that ended in CR leaves skipLf set. The LF of that CRLF is dropped
            // before this line is scanned.
            boolean omitLF = skipLf;
            char ch = 0;
            StringBuffer result = null;

            do {
                if (bufferPos >= bufferEnd) {
                    fillBuffer();
                }
                if (bufferPos >= bufferEnd) {
                    endOfInput = true;
                    // At end of input, a partial line collected across refills is returned. With
                    // nothing collected, or only an empty piece, the result is null.
                    return result != null ? result.length() > 0 ? result.toString() : null : null;
                }
                // consume ending '\n' of a '\r\n' sequence
                if (omitLF && (buffer[bufferPos] == '\n')) {
                    bufferPos++;
                }
                omitLF = false;
                skipLf = false;

                // Search for a line ending char
                for (lineEnd = bufferPos; lineEnd < bufferEnd; lineEnd++) {
                    ch = buffer[lineEnd];
                    if ((ch == '\n') || (ch == '\r')) {
                        foundEOL = true;
                        break;
                    }
                }
                int startPos = bufferPos;
                // bufferPos now points at the terminator, or at bufferEnd when this buffer holds
                // none.
                bufferPos = lineEnd;

                if (foundEOL) {
                    // we found a line ending, return the result
                    String res;
                    if (result == null) {
                        res = new String(buffer, startPos, lineEnd - startPos);
                    } else {
                        res = result.append(buffer, startPos, lineEnd - startPos).toString();
                    }
                    bufferPos++;
                    if (ch == '\r') {
                        skipLf = true;
                    }
                    // A following LF that is already buffered is consumed now, so a CRLF needs no
                    // later skip. Otherwise skipLf stays set for the next read. Refilling when the
                    // buffer is used up keeps endOfInput accurate for isEof(). A buffer used up by
                    // the terminator itself is refilled only when the source is ready.
                    if (bufferPos < bufferEnd) {
                        if (skipLf && buffer[bufferPos] == '\n') {
                            skipLf = false;
                            bufferPos++;
                            if (bufferPos >= bufferEnd) {
                                fillBuffer();
                            }
                        }
                    } else if (source.ready()) {
                        fillBuffer();
                    } else {
                        return res;
                    }
                    if (bufferPos >= bufferEnd) {
                        endOfInput = true;
                    }

                    return res;
                }
                // no line ending found yet, continue
                if (result == null) {
                    // Reached only when the line continues past the buffered data. The pieces are
                    // collected here across refills.
                    result = new StringBuffer(lineCapacity);
                }
                result.append(buffer, startPos, lineEnd - startPos);
            } while (true);
        }
    }

    /**
     * Checks whether this reader is closed or the end of the source has been
     * reached.
     * 
     * @return {@code true} if the reader is closed or no more input is
     *         available, {@code false} otherwise.
     */
    public final boolean isEof()
    {
        // True once closed, or once the last char has been consumed and a refill found nothing
        // more. Read paths refill after emptying the buffer when the source is ready, else on the
        // next call, and set endOfInput when nothing more came.
        if (null == source)
        {
            return true;
        }
        return endOfInput;
    }

    /**
     * Closes the reader. This implementation closes the source Reader and
     * releases the buffer. Nothing will be possible to read from this object
     * after invocation of this method, except invoking this <code>close()</code>
     * method.
     * 
     * @throws IOException
     *             If an error occurs attempting to close this reader.
     * 
     */
    @Override
    public final void close() throws IOException
    {
        synchronized (lock)
        {
            // A second close() does nothing.
            if (null == source)
            {
                return;
            }
            source.close();
            source = null;
            buffer = null;
        }
    }

    /**
     * Sets a mark position in this reader. The parameter
     * <code>readLimit</code> indicates how many characters can be read before
     * the mark is invalidated. Calling <code>reset()</code> will reposition the
     * reader back to the marked position if <code>readLimit</code> has not been
     * surpassed.
     * 
     * @param readLimit
     *            an int representing how many characters must be read before
     *            invalidating the mark.
     * @throws IllegalArgumentException
     *             if {@code readLimit < 0}.
     * @throws IOException
     *             if this reader is closed.
     */
    @Override
    public final void mark(int readLimit)
    {
        if (readLimit < 0)
        {
            throw new IllegalArgumentException("Read-ahead limit < 0");
        }
        synchronized (lock)
        {
            ensureOpen();
            // The mark is a buffer index. fillBuffer() moves it to 0 when it shifts the kept data.
            this.readAheadLimit = readLimit;
            this.markPos = bufferPos;
            // Saving skipLf lets reset() restore a CRLF skip that was pending at the mark.
            this.markSkipLf = skipLf;
        }
    }

    /**
     * Answers a <code>boolean</code> indicating whether or not this Reader
     * supports <code>mark()</code> and <code>reset()</code>. This Reader does
     * support <code>mark()</code> and <code>reset()</code>.
     * 
     * @return <code>true</code> if <code>mark()</code> and <code>reset()</code>
     *         are supported, <code>false</code> otherwise.
     */
    @Override
    public final boolean markSupported()
    {
        return true;
    }

    /**
     * Reads a single character from this reader and returns the result as an
     * int. The 2 higher-order bytes are set to 0. If the end of reader was
     * encountered then return -1. This implementation either returns a
     * character from the buffer or if there are no characters available, fill
     * the buffer then return a character or -1. This method implements the
     * general contract of the corresponding <code>{@link Reader#read() Reader.read}</code>
     * method of the <code>{@link Reader}</code> class. As an additional
     * ability, this implementation supports lazy line skipping: if a line skip
     * has been requested but not performed yet then it is done.
     * 
     * @return The character read or -1 if the end of the reader has been
     *         reached.
     * @throws IOException
     *             If the reader is closed or some other I/O error
     *             occurs.
     * @see #lastChar
     * @see #readLine
     */
    @Override
    public final int read() throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();
            
            while (true)
			{
            	if (bufferPos >= bufferEnd)
            	{
            		fillBuffer();
               		if (bufferPos >= bufferEnd)
            		{
            			endOfInput = true;
            			return -1;
            		}
                }
            	
            	// An LF right after a line that ended in CR belongs to that CRLF and is skipped.
            	// The loop refills if that LF was the last buffered char.
            	if (skipLf)
            	{
            		skipLf = false;
            		if (buffer[bufferPos] == '\n')
            		{
                        bufferPos++;
            			continue;
            		}
            	}
            	
            	break;
            }
            	
            lastChar = buffer[bufferPos++];
            
            // Refilling right away, when the source is ready, makes isEof() true once the last
            // char is returned without waiting on the source.
            if (bufferPos >= bufferEnd && source.ready())
            {
                fillBuffer();
                if (bufferPos >= bufferEnd)
                {
                	endOfInput = true;
                }
            }
            return lastChar;
        }
    }

    /**
     * Reads at most <code>length</code> characters from this reader and stores
     * them at position <code>offset</code> in the character array
     * <code>buffer</code>. Returns the number of characters actually read or -1
     * if the end of reader was encountered. This implementation attempts to
     * read from the source reader and it always attempts to fill the buffer
     * completely unless the end of file is reached or it would block. This
     * method implements the general contract of the corresponding
     * <code>{@link Reader#read(char[], int, int) Reader.read}</code> method of
     * the <code>{@link Reader}</code> class. As an additional ability, this
     * implementation supports lazy line skipping.
     * 
     * @param buffer
     *            the character array to store the characters read.
     * @param offset
     *            the initial position in <code>buffer</code> to store the
     *            characters read from this reader.
     * @param length
     *            the maximum number of characters to read.
     * @return the number of characters read or -1 if the end of the reader was
     *         encountered.
     * @throws IOException
     *             if the reader is closed or some other I/O error
     *             occurs.
     */
    @Override
    public final int read(char[] buffer, int offset, int length)
            throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();
            // Here buffer is the caller's array and hides the field. The check offset + length < 0
            // catches int overflow, e.g. offset 10 with length Integer.MAX_VALUE.
            if (offset < 0 || offset > buffer.length || length < 0
                    || (offset + length) > buffer.length
                    || (offset + length) < 0)
            {
                throw new IndexOutOfBoundsException();
            }
            if (length == 0)
            {
                return 0;
            }

            int required;
            int read = readBuffered(buffer, offset, length);
            if (read <= 0)
            {
                return read;
            }
            // After the first chunk, reading continues only while the source reports ready, so the
            // call returns what it has rather than waiting for more input.
            for (required = read; required < length; required += read)
            {

                if (!source.ready())
                {
                    break;
                }
                read = readBuffered(buffer, offset + required, length
                        - required);
                if (read <= 0)
                {
                    break;
                }
            }

            return required;
        }
    }

    /**
     * Indicates whether or not this reader is ready to be read without
     * blocking. If the result is <code>true</code>, the next <code>read()</code>
     * will not block. If the result is <code>false</code> this reader may or may
     * not block when <code>read()</code> is sent.
     * 
     * @return <code>true</code> if the receiver will not block when
     *         <code>read()</code> is called, <code>false</code> if unknown or
     *         blocking will occur.
     * @throws IOException
     *             if the reader is closed or another IOException occurs.
     * 
     * @see #read()
     * @see #read(char[], int, int)
     * @see #readLine()
     */
    @Override
    public final boolean ready() throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();

            if (skipLf)
            {
                /*
                 * Last char was a CR - skip a LF if it's there
                 */
                if (bufferPos >= bufferEnd && source.ready())
                {
                    fillBuffer();
                }
                if (bufferPos < bufferEnd)
                {
                    if (buffer[bufferPos] == '\n')
                    {
                        bufferPos++;
                    }
                    skipLf = false;
                }
            }
            return (bufferPos < bufferEnd) || source.ready();
        }
    }

    /**
     * Resets the position in this reader to the previously marked position. The
     * number of characters that can be read before calling <code>mark()</code>
     * again is determined by the readAheadLimit argument of the previous call
     * to <code>mark()</code> and the number of characters read since the
     * <code>mark()</code> has been set. Calling this method repositions this
     * reader at the last marked position so that subsequent reads re-read any
     * characters that were already read.
     * 
     * @throws IOException
     *             if this reader is already closed or no mark has been set.
     * 
     * @see #mark
     * @see #markSupported
     */
    @Override
    public final void reset()
    {
        try {
            synchronized (lock)
            {
                ensureOpen();
                // -1 means never marked; -2 means the read-ahead limit was exceeded.
                if (markPos < 0)
                {
                    throw new IOException(markPos == -2 ? "Mark invalid"
                            : "Stream not marked");
                }
                // The mark is kept, so reset() can be called repeatedly.
                this.bufferPos = markPos;
                this.skipLf = markSkipLf;
                this.endOfInput = endOfInput && markPos >= bufferEnd;
            }
        } catch (IOException e)
        {
            // reset() declares no exception, so the IOException is rethrown unchecked.
            LineBufferReader.<RuntimeException>throwUnchecked(e);
        }
    }

    /**
     * Skips at most <code>n</code> characters in this reader. Returns the
     * number of characters that have been skipped.
     * 
     * @param n
     *            the number of characters to skip.
     * @return the number of characters actually skipped.
     * @throws IllegalArgumentException
     *             if {@code n < 0}.
     * @throws IOException
     *             if this reader is closed or another I/O error occurs.
     */
    @Override
    public final long skip(long n) throws IOException
    {
        if (n < 0)
        {
            throw new IllegalArgumentException("skip value is negative");
        }
        synchronized (lock)
        {
            ensureOpen();
            long skipped = 0, start = n;
            while (true)
            {
                if (n <= 0)
                {
                    break;
                }
                if (bufferPos >= bufferEnd)
                {
                    fillBuffer();
                }
                if (bufferPos >= bufferEnd)
                {
                    endOfInput = true;
                    break;
                }
                // An LF dropped here after a CR is not counted in the result.
                if (skipLf)
                {
                    skipLf = false;
                    if (buffer[bufferPos] == '\n')
                    {
                        bufferPos++;
                    }
                }
                // skipped holds the chars available in this buffer, not a running total. The
                // result is derived from n.
                skipped = bufferEnd - bufferPos;
                if (n <= skipped)
                {
                    bufferPos += n;
                    n = 0;
                    break;
                } else
                {
                    n -= skipped;
                    bufferPos = bufferEnd;
                }
            }
            if (bufferPos >= bufferEnd)
            {
                fillBuffer();
            }
            if (bufferPos >= bufferEnd)
            {
                endOfInput = true;
            }
            // For example, skip(10) with 4 chars left before end of input returns 4.
            return start - n;
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable thrown) throws T
    {
        // The cast is unchecked, so the original exception passes through unchanged while callers
        // need no throws clause.
        throw (T) thrown;
    }

}
