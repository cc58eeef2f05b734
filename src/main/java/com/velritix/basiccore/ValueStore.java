/*
 * Maps program names and constant values onto integer ids counted upward from 1000, and holds the
 * values those ids stand for. internName, internNumber and internString hand out ids from one
 * shared counter, reusing the id of an equal name or constant, while save() and loadValue() write
 * and read the value table as text lines. freeze() copies the table into an array, after which
 * getValue() and putValue() look there first and fall back to the current ExecState. pushFrame(),
 * pushTable() and popFrame() keep a stack of states beside a stack of Scope records, so each pop
 * restores the state active before.
 */
package com.velritix.basiccore;

import android.util.SparseArray;

import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Stack;

public final class ValueStore
{
    /**
     * Name to id; names holds the reverse mapping, used by describeVariable().
     */
    HashMap<String, Integer> nameIds;
    private SparseArray<String> names;
    private SparseArray<BasicValue> values;
    /**
     * null until freeze(); the index is the id minus 1000.
     */
    private BasicValue[] slots;
    /**
     * Number of ids handed out so far; valid ids run from 1000 to 1000 + count - 1, and every
     * range check below uses that window.
     */
    int count = 0;
    ExecState current;
    /**
     * One saved state per pushFrame() or pushTable(), restored by popFrame().
     */
    private Stack<ExecState> tableStack;
    /**
     * Kept in step with tableStack; each Scope tells popFrame() whether to clear the state it
     * leaves.
     */
    public Stack<Scope> scopes;

    /**
     * On OutOfMemoryError the error is reported through Run and fields not yet assigned stay null,
     * which most methods below check before use.
     */
    ValueStore()
    {
        try
        {
            this.nameIds = new HashMap();
            this.names = new SparseArray();
            this.values = new SparseArray();
            this.slots = null;
            this.current = new ExecState(null, this.count);
            this.tableStack = new Stack();
            this.scopes = new Stack();
            return;
        }
        catch(OutOfMemoryError error)
        {
         Run.setError(R.string.ERR_OUTOFMEMORY);
        }
        
        return;
    }

    /**
     * Returns null for ids outside the window, before freeze(), for empty slots, and when the
     * index lies past the array, whose exception is swallowed.
     */
    private BasicValue findSlot(int code)
    {
        if ((code >= 1000) && (code < 1000 + this.count))
            try
            {
                if (this.slots != null)
                    return this.slots[(code - 1000)];
            }
            catch (Exception ex)
            {
            }
        return null;
    }

    /**
     * Scans all ids for a set number constant with the same value, so repeated literals share one
     * id. Example: with count 3 and no match, count becomes 4 and the new constant gets id 1003.
     * NaN never equals itself, so each NaN gets a fresh id. Returns 0 after clear().
     */
    public final int internNumber(double value)
    {
        if (this.values == null)
            return 0;

        for (int i = 1000; i < 1000 + this.count; i++)
        {
            BasicValue existing = this.values.get(i);
            // Name ids share the range but have no entry in values, so they come back null and are
            // skipped.
            if ((existing == null) || (!existing.boolFlag) || (existing.type != 1003))
                continue;
            if (((NumberValue) existing).value == value)
                return i;
        }
        this.count += 1;
        int id = 1000 + (this.count - 1);
        NumberValue number = new NumberValue(true, value);
        this.values.put(id, number);
        return id;
    }

    /**
     * A repeated name returns its first id without advancing count; new names take the next id
     * from the counter the constants also use.
     */
    public final int internName(String name)
    {
        Integer id = this.nameIds.get(name);
        if (id != null)
            return id.intValue();
        id = 1000 + this.count;
        this.count += 1;
        this.nameIds.put(name, id);
        this.names.put(id, name);
        return id;
    }

    /**
     * Same reuse rule as internNumber, comparing text with contentEquals so a StringBuilder
     * matches a stored constant character by character.
     */
    public final int internString(StringBuilder value)
    {
        if (this.values == null)
            return 0;
        for (int i = 1000; i < 1000 + this.count; i++)
        {
            BasicValue existing = this.values.get(i);
            if ((existing == null)
                    || (!existing.boolFlag)
                    || (existing.type != 1002)
                    || (!((StringNode) existing).getText().contentEquals(value)))
                continue;
            return i;
        }
        this.count += 1;
        int id = 1000 + (this.count - 1);
        StringNode node = new StringNode(value);
        this.values.put(id, node);
        return id;
    }

    /**
     * For a known name id the result is the name, a space, then the message and line; otherwise
     * only the message and line.
     */
    public final String describeVariable(int code, int line)
    {
        String str = Run.getResourceString(R.string.ERR_VARIABLEATLINE) + " " + Integer.toString(line);

        if (this.names == null)
            return str;
        String str1 = (String) this.names.get(code);
        if (str1 != null)
            return str1 + " " + str;
        return str;
    }

    /**
     * Releases every table and sets the collections to null; afterwards internNumber and
     * internString return 0 and hasValue returns false, while internName, pushTable and pushFrame
     * must not be called.
     */
    public final void clear()
    {
        if (this.nameIds != null)
        {
            this.nameIds.clear();
            this.nameIds = null;
        }
        if (this.names != null)
        {
            this.names.clear();
            this.names = null;
        }
        if (this.values != null)
        {
            this.values.clear();
            this.values = null;
        }
        this.count = 0;
        this.slots = null;

        if (this.current != null)
        {
            this.current.clear();
            this.current = null;
        }

        if (this.tableStack != null)
        {
            // Each saved state is cleared in turn, since popFrame() is otherwise the only path
            // back to them.
            while (!this.tableStack.empty())
            {
                this.current = ((ExecState) this.tableStack.pop());
                this.current.clear();
                this.current = null;
            }
            this.tableStack = null;
        }
        if (this.scopes != null)
        {
            while (!this.scopes.empty())
                this.scopes.pop();
            this.scopes = null;
        }
    }

    public final void setValue(int code, BasicValue value )
    {
        if (this.values != null)
            this.values.put(code, value);
    }

    /**
     * Enters a scope that owns its state: table is used as given or a fresh one is built, and
     * popFrame() clears it on exit. The old state is pushed first so that pop can restore it.
     */
    public final void pushTable(ExecState table, int code, int line)
    {
        this.tableStack.push(this.current);
        if (table != null)
           this.current = table;
        else
        	try {
            this.current = new ExecState(null, this.count);
        } catch(OutOfMemoryError error)	{
           Run.setError(R.string.ERR_OUTOFMEMORY);
        }
        
        try {
        
        Scope scope = new Scope();
        scope.code = code;
        scope.line = line;
        scope.ownsTable = true;
        this.scopes.push(scope);
        } catch(OutOfMemoryError error)	{
            Run.setError(R.string.ERR_OUTOFMEMORY);
         }
    }

    public final boolean hasValue(int code)
    {
        if (this.values == null)
            return false;
        return this.values.get(code) != null;
    }

    public final boolean storeValue(BasicValue value)
    {
        if (this.current == null)
            return false;
        // Delegates to the current state; with no state the answer is false.
        return this.current.isTopTarget(value);
    }

    public final boolean applyOperation(ArrayValue value, int code, double first, double second)
    {
        if (this.current == null)
            return false;
        return this.current.pushFor(value, code, first, second);
    }

    /**
     * Payloads follow the line layout below: URL-encoded UTF-8 text for type 1002, so line breaks
     * inside a string cannot split the line, Double.toString for 1003, the ArrayRef encoding for
     * 1008, and nothing for other types. The stream stays open for the caller; an exception stops
     * writing and returns false, possibly after some lines were written.
     */
    public final boolean save(FileOutputStream stream)
    {
    	try {
            // one line per value: type char, id char, set flag, then the encoded value
            for (int i = 1000; i < 1000 + this.count; i++)
            {
                BasicValue value = this.values.get(i);
                if (value == null)
                    continue;
                String str = "" + (char) value.type;
                str = str + (char) i;
                if (value.boolFlag)
                {
                    str = str + "1";
                    switch (value.type)
                    {
                    default:
                        break;
                    case 1002:
                    	StringBuilder sb = new StringBuilder();
                    	sb.append(str);
                        sb.append(URLEncoder.encode(((StringNode) value).getText().toString(), "UTF-8"));
                        str = sb.toString();
                        break;
                    case 1003:
                    	sb = new StringBuilder();
                    	sb.append(str);
                        sb.append(Double.toString(((NumberValue) value).value));
                        str = sb.toString();
                        break;
                    case 1008:
                    	sb = new StringBuilder();
                    	sb.append(str);
                        sb.append(((ArrayRef) value).encode());
                        str = sb.toString();                    	
                    }
                }
                else
                    str = str + "0";
                stream.write(str.getBytes());
                stream.write("\r\n".getBytes());
            }
            return true;
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     * Reads one line in save()'s layout. Lines under three chars, unknown kinds and unparsable
     * payloads return false without storing anything. Example: char 1003, char 1005, "1", "2.5"
     * stores a set NumberValue of 2.5 under id 1005.
     */
    public final boolean loadValue(String line, boolean urlEncoded)
    {
        if (line.length() < 3)
            return false;
        char kind = line.charAt(0);
        char code = line.charAt(1);

        int marker = line.charAt(2);
        Object value = null;
        switch (kind)
        {
        case '\u03f0':
        	ArrayRef ref = new ArrayRef();
        	value = ref;
            if (!ref.decode(line.substring(3)))
                return false;
            break;
        case '\u03ea':
            try
            {
                // urlEncoded selects between the URL-encoded format written by save() and text
                // read through Run.toBuilder.
                if (marker == '1')
                    if (urlEncoded)
                        value = new StringNode(true, URLDecoder.decode(line
                                .substring(3), "UTF-8"));
                    else
                        value = new StringNode(Run.toBuilder(line.substring(3)));
                else
                    value = new StringNode(false, "");
            }
            catch (Exception ex)
            {
                return false;
            }
            break;
            
        case '\u03eb':
            try
            {
                if (marker == '1')
                    value = new NumberValue(true, Double.parseDouble(line
                            .substring(3)));
                else
                    value = new NumberValue(false, 0.0D);
            }
            catch (Exception ex)
            {
                return false;
            }
            break;
            
        case '\u03ec':
            try
            {
                if (marker == '1')
                    value = new DoubleArray(true, false);
                else
                    value = new DoubleArray(false, false);
            }
            catch (Exception ex)
            {
                return false;
            }
            break;
            
        case '\u03ed':
            try
            {
                if (marker == '1')
                    value = new StringArray(true, false);
                else
                    value = new StringArray(false, false);
            }
            catch (Exception ex)
            {
                return false;
            }
            break;
            
            default:
            	break;
           
        }

        if (value == null)
            return false;
        // setValue leaves count unchanged, and getValue never reads values directly; a loaded
        // value reaches getValue only through a later freeze(), which copies ids inside the
        // current window.
        setValue(code, (BasicValue) value);
        return true;
    }

    /**
     * Sizes slots to count, starts a fresh current state and copies each stored value into its
     * slot. Does nothing when count is 0. Ids interned after this have no slot and resolve through
     * the current state instead.
     */
    public final void freeze()
    {
        if (this.count > 0)
        {
            this.slots = new BasicValue[this.count];
            this.current = new ExecState(null, this.count);
            for (int i = 1000; i < 1000 + this.count; i++)
            {
                BasicValue value = this.values.get(i);
                if (value != null)
                {
                    if (value.type == 1002)
                        ((StringNode) value).setText(((StringNode) value).getText());
                    setSlot(i, value);
                }
            }
        }
    }

    /**
     * Out-of-range ids are ignored and exceptions swallowed. The current state's entry for the id
     * is nulled, so the slot holds its only value.
     */
    public final void setSlot(int code, BasicValue value)
    {
        if ((code < 1000) || (code >= 1000 + this.count))
            return;
        try
        {
            if (this.slots != null)
                this.slots[(code - 1000)] = value;
            if (this.current != null)
                this.current.setSlot(code, null);
        }
        catch (Exception ex)
        {
        }

    }

    /**
     * A value with boolFlag set is left alone and gives false; others are reset and a garbage
     * collection is requested. An id with no value counts as freed.
     */
    public final boolean freeValue(int code)
    {
        BasicValue value = getValue(code);
        if (value != null)
        {
            if (value.boolFlag)
                return false;
            value.reset();
            System.gc();
        }
        return true;
    }

    public final boolean markSlot(int position, int depth)
    {
        if (this.current == null)
            return false;
        return this.current.pushJump(position, depth);
    }

    public final int currentLine()
    {
        if (this.scopes.empty())
            return 0;

        return ((Scope) this.scopes.peek()).line;
    }

    /**
     * A slot holding null falls through to the current state, which is consulted only for ids
     * inside the window.
     */
    public final BasicValue getValue(int code)
    {
        BasicValue value = findSlot(code);
        if (value != null)
            return value;
        if (this.current == null)
            return null;
        if ((code < 1000) || (code >= 1000 + this.count))
            return null;

        value = this.current.getSlot(code);

        return value;
    }

    /**
     * The slot is written only when it already holds a value; otherwise the value goes to the
     * current state, so after pushFrame() it lands in the new frame.
     */
    public final void putValue(int code, BasicValue value)
    {
        if ((code < 1000) || (code >= 1000 + this.count))
            return;

        if (findSlot(code) != null)
        {
            setSlot(code, value);
            return;
        }

        if (this.current != null)
            this.current.setSlot(code, value);
    }

    /**
     * null after OutOfMemoryError, with the error reported through Run.
     */
    public final ExecState newTable()
    {
    	ExecState table;
        try {
        table = new ExecState(null, this.count);
        } catch(OutOfMemoryError error)	{
            table = null;
            Run.setError(R.string.ERR_OUTOFMEMORY);
         }
        return table;
    }

    /**
     * The new state is built with the previous state as its parent; ownsTable false tells
     * popFrame() to switch back without clearing it.
     */
    public final void pushFrame(int code)
    {
        this.tableStack.push(this.current);
     
        try {
            this.current = new ExecState(this.current, this.count);
            Scope scope = new Scope();
            scope.code = code;
            scope.ownsTable = false;
            this.scopes.push(scope);
        } catch(OutOfMemoryError error)	{
            Run.setError(R.string.ERR_OUTOFMEMORY);
         }
        
    }

    /**
     * Pops the top Scope, clears the current state if that scope owns it, restores the saved state
     * and returns the scope's code. With no scope it returns 0xFFFFFFFC, which is -4 as an int,
     * the same value as Scope's default code.
     */
    public final int popFrame()
    {
        Scope scope = null;
        if (!this.scopes.empty())
            scope = ((Scope) this.scopes.pop());
        if (scope != null)
        {
            if (scope.ownsTable)
            {
                if (this.current != null)
                {
                    this.current.clear();
                    this.current = null;
                }
            }
            if (!this.tableStack.empty())
                this.current = ((ExecState) this.tableStack.pop());
            return scope.code;
        }
        return 0xFFFFFFFC;
    }

    public final boolean atEnd()
    {
        if (this.current == null)
            return true;
        return this.current.isForEmpty();
    }

    /**
     * Like the readers around it, answers -4 or true when no state exists instead of throwing.
     */
    public final int readType()
    {
        if (this.current == null)
            return -4;
        return this.current.stepFor();
    }

    public final boolean readFlag()
    {
        if (this.current == null)
            return true;
        return this.current.isJumpEmpty();
    }

    public final void skipCurrent()
    {
        if (this.current == null)
            return;
        this.current.popJump();
    }

    /**
     * readIdent and readNumber peek at the position and depth of the entry markSlot() pushed last,
     * and skipCurrent() pops it.
     */
    public final int readIdent()
    {
        if (this.current == null)
            return -4;
        return this.current.peekJumpPosition();
    }

    public final int readNumber()
    {
        if (this.current == null)
            return -4;
        return this.current.peekJumpDepth();
    }

    final class Scope
    {
        /**
         * -4 is also what popFrame() returns when no scope is on the stack.
         */
        int code = -4;
        int line = 0;
        boolean ownsTable = false;

        Scope()
        {
        }
    }
}
