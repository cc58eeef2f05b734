/*
 * Wraps an arbitrary Java object in a BasicValue tagged 1009, with a subtype code type2 that
 * decides how the object is treated. Codes 8, 9, 10, 11 and 12 hold an ArrayList, HashMap,
 * LinkedList queue, SparseArray and Stack of BasicValue, and reset, convert and the stream methods
 * recurse into each element. Codes 2, 13 and 16 release bitmaps on reset, and code 15 is a Sprite2
 * that reads and writes itself. appendTo and accept share one tab-separated layout: tag, encoding
 * number, subtype, element count, then each element, with an empty field standing for null.
 */
package com.velritix.basiccore;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.velritix.basiccore.engine.BitmapFont;
import com.velritix.basiccore.engine.Sprite2;
import com.velritix.basiccore.engine.Tileset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

/**
 * A value node.  Can contain nested values.
 */
public final class ValueNode extends BasicValue {

	/**
	 * Its runtime class must match type2, because reset, convert and appendTo cast it without
	 * checking.
	 */
	public Object value;
	int type2;
	
	public ValueNode(int objectType2) {
		super(1009, false);
		type2 = objectType2;
		value = null;
	}

	public ValueNode(int objectType2, Object valueObject) {
		super(1009, false);
		type2 = objectType2;
		value = valueObject;
	}

	@Override
	public final void reset()
	{
		// recursively reset all values first
		if(value!=null)
		switch(type2)
		{
		default:
			// do nothing
			break;
		case 2:
			if(value!=null) {
				((Bitmap)value).recycle();
			}
			break;
		case 13:
			if(value!=null) {
				((Tileset)value).releaseBitmap();
			}
			break;
		case 16:
			if(value!=null) {
				((BitmapFont)value).releaseBitmap();
			}
			break;
		case 9:
			{
				// Each element is reset before the container is cleared, so nested containers
				// release their own contents first.
				HashMap<String,BasicValue> h = (HashMap<String,BasicValue>)value;
				int l = h.size();
				String keys[] = h.keySet().toArray(new String[l]);
				for(int n=0;n<l;n++) {
					BasicValue val = h.get(keys[n]);
					if(val!=null) {
						val.reset();
					}
				}
				h.clear();
			}
			break;
		case 10:
			{
				Queue<BasicValue> q = (Queue<BasicValue>)value;
				// Removing each element both visits it and empties the queue.
				while(q.size() > 0) {
					BasicValue val = q.remove();
					if(val!=null) {
						val.reset();
					}
				}
				q.clear();
			}
			break;
		case 11:
			{
				SparseArray<BasicValue> a = (SparseArray<BasicValue>)value;
				int l = a.size();
				for(int n=0;n<l;n++) {
					BasicValue val = a.valueAt(n);
					if(val!=null) {
						val.reset();
					}
				}
				a.clear();
			}
			break;
		case 8:
			{
				ArrayList<BasicValue> a = (ArrayList<BasicValue>)value;
				int l = a.size();
				for(int n=0;n<l;n++) {
					BasicValue val = a.get(n);
					if(val!=null) {
						val.reset();
					}
				}
				a.clear();
			}
			break;
		case 12:
			{
				Stack<BasicValue> s = (Stack<BasicValue>)value;
				BasicValue s2[] = s.toArray(new BasicValue[s.size()]);
				int l = s2.length;
				for(int n=0;n<l;n++) {
					if(s2[n]!=null) {
						s2[n].reset();
					}
				}
				s.clear();
			}
			break;
		}
		// value is dropped for every subtype, including those with no cleanup, before the base
		// reset runs.
		value = null;
		super.reset();
	}

	
	@Override
	public final BasicValue convert()
	{
		// Builds a node of the same subtype. Containers are rebuilt with each element converted by
		// its own convert, while any other subtype shares the same object.
		ValueNode ret = new ValueNode(type2, value);
		if(value==null) {
			return ret;
		}
		BasicValue val;
		switch(type2)
		{
		default:
			ret.value = value;
		break;
		case 12:
			{
				Stack<BasicValue> s = (Stack<BasicValue>)value;
				int l = s.size();
				BasicValue s2[] = s.toArray(new BasicValue[l]);
				Stack<BasicValue> out = new Stack<BasicValue>();
				for(int n=0;n<l;n++) {
					if(s2[n]==null) {
						out.push(null);
					} else {
						out.push(s2[n].convert());
					}
				}
				ret.value = out;
			}
			break;
		case 8:
			{
				ArrayList<BasicValue> s = (ArrayList<BasicValue>)value;
				int l = s.size();
				ArrayList<BasicValue> out = new ArrayList<BasicValue>();
				for(int n=0;n<l;n++) {
					val = s.get(n);
					if(val==null) {
						out.add(n, null);
					} else {
						out.add(n, val.convert());
					}
				}
				ret.value = out;
			}
			break;
		case 10:
			{
				// The queue is cloned so that removing from the copy leaves the original intact;
				// the cast expects a LinkedList, which is what accept builds for code 10.
				Queue<BasicValue> s = ((LinkedList<BasicValue>)((LinkedList<BasicValue>)value).clone());
				LinkedList<BasicValue> out = new LinkedList<BasicValue>();
				while (s.size() > 0) {
					val = s.remove();
					if (val == null) {
						out.add(null);
					} else {
						out.add(val.convert());
					}
				}
				ret.value = out;
			}
			break;
		case 11:
			{
				SparseArray<BasicValue> s = (SparseArray<BasicValue>)value;
				int l = s.size();
				SparseArray<BasicValue> out = new SparseArray<BasicValue>();
				for(int n=0;n<l;n++) {
					val = s.valueAt(n);
					if(val==null) {
						// Keys are kept as they are, so the copy has the same sparse indexes.
						out.put(s.keyAt(n), null);
					} else {
						out.put(s.keyAt(n), val.convert());
					}
				}
				ret.value = out;
			}
			break;
		case 9:
			{
				HashMap<String, BasicValue> s = (HashMap<String, BasicValue>)value;
				int l = s.size();
				HashMap<String, BasicValue> out = new HashMap<String, BasicValue>();
				String keys[] = s.keySet().toArray(new String[l]);
				for(int n=0;n<l;n++) {
					val = s.get(keys[n]);
					if(val==null) {
						out.put(keys[n], null);
					} else {
						out.put(keys[n], val.convert());
					}
				}
				ret.value = out;
			}
			break;
		}
		return ret;
	}
	
	@Override
	public final StringBuilder appendTo(StringBuilder s) {
		if(s.length() > 0)
			s.append('\t');
		// For an ArrayList holding one string this writes 1009, 2 and 8, then the count 1, then
		// the string's own 1002 tag and text, all joined by tabs.
		TokenStream.appendInt(s, 1009);
		s.append('\t');
		TokenStream.appendInt(s, 2);
		s.append('\t');
		TokenStream.appendInt(s, type2);
		// A null value ends the record with an empty field, which accept reads as null right after
		// the subtype.
		if(value==null) {
			s.append('\t');
			return s;
		}
		switch(type2)
		{
		default:
			// Subtypes without a stream form report an error, but the header stays in the builder.
			Run.setError(R.string.ERR_SAVECODEOBJECT);
			break;
		case 15:
			s = ((Sprite2)value).writeTo(s);
			break;
		case 12:
			{
				Stack<BasicValue> h = (Stack<BasicValue>)value;
				final int l = h.size();
				s.append('\t');
				TokenStream.appendInt(s, l);
				// toArray lists the stack from bottom to top, and accept pushes elements in read
				// order, which restores the same stack.
				BasicValue v2[] = h.toArray(new BasicValue[l]);
				for(int n=0;n<l;n++) {
					if(v2[n]==null) {
						// A null element becomes an empty field, matching the nextIsEmpty check in
						// accept.
						s.append('\t');
					} else {
						s = v2[n].appendTo(s);
					}
				}
			}
			break;
		case 8:
			{
				ArrayList<BasicValue> h = (ArrayList<BasicValue>)value;
				final int l = h.size();
				s.append('\t');
				TokenStream.appendInt(s, l);
				BasicValue val;
				for(int n=0;n<l;n++) {
					val = h.get(n);
					if(val==null) {
						s.append('\t');
					} else {
						s = val.appendTo(s);
					}
				}
			}
			break;
		case 10:
			{
				Queue<BasicValue> h = ((LinkedList<BasicValue>)((LinkedList<BasicValue>)value).clone());
				s.append('\t');
				TokenStream.appendInt(s, h.size());
				while (h.size() > 0) {
					BasicValue val = h.remove();
					if (val == null) {
						s.append('\t');
					} else {
						s = val.appendTo(s);
					}
				}
			}
			break;
		case 11:
			{
				SparseArray<BasicValue> h = (SparseArray<BasicValue>)value;
				final int l = h.size();
				s.append('\t');
				TokenStream.appendInt(s, l);
				BasicValue val;
				for(int n=0;n<l;n++) {
					s.append('\t');
					// Each SparseArray entry is written as its integer key followed by its value.
					TokenStream.appendInt(s, h.keyAt(n));
					val = h.valueAt(n);
					if(val==null) {
						s.append('\t');
					} else {
						s = val.appendTo(s);
					}
				}
			}
			break;
		case 9:
			{
				HashMap<String, BasicValue> h = (HashMap<String, BasicValue>)value;
				final int l = h.size();
				s.append('\t');
				TokenStream.appendInt(s, l);
				if(l > 0) {
					String keys[];
					try {
						keys = h.keySet().toArray(new String[l]);
						// Sorting keys case-insensitively makes the output order repeatable
						// instead of following hash order.
						Arrays.sort(keys, 0, keys.length, String.CASE_INSENSITIVE_ORDER);
					} catch (java.lang.Error e) {
						Run.setErrorCode(R.string.ERR_OUTOFMEMORY, e.getMessage());
						break;
					} catch (Exception e) {
						Run.setErrorCode(R.string.ERR_SAVECODEFORMATERROR, e.getMessage());
						break;
					}
					for (int n = 0; n < l; n++) {
						s.append('\t');
						try {
							// Keys are URL-encoded so that tabs in them cannot split fields;
							// accept decodes them only when the stored encoding number is above 1.
							s.append(java.net.URLEncoder.encode(keys[n],
									"utf-8"));
						} catch (Exception e) {
							Run.setErrorCode(R.string.ERR_SAVECODEFORMATERROR, e.getMessage());
							break;
						}
						BasicValue val = h.get(keys[n]);
						if (val == null) {
							s.append('\t');
						} else {
							val.appendTo(s);
						}
					}
				}
			}
			break;
		}
		return s;
	}

	@Override
	public final void accept(TokenStream ts) {

		// An empty field in place of the tag loads as a null value, and that field is consumed.
		if(ts.nextIsEmpty()) {
			value = null;
			ts.next();
			return;
		}
		if(ts.nextInt()!=1009) {
			Run.setError(R.string.ERR_LOADCODEERROR_OBJ);
			return;
		}
		// appendTo writes 2 here; at 1 or less, hash keys are read raw instead of URL-decoded.
		int encode = ts.nextInt();
		type2 = ts.nextInt();
		if(ts.nextIsEmpty()) {
			value = null;
			ts.next();
			return;
		}
		switch(type2)
		{
		// Unknown subtypes leave value as it was and report no error.
		default:
			break;
		case 9:
			{
				final int l = ts.nextInt();
				HashMap<String, BasicValue> h = new HashMap<String, BasicValue>();
				BasicValue val;
				String key = "";
				// Loading stops early when Run reports a stop, and the partial map is still
				// stored.
				for(int n=0;n<l && !Run.isStopped();n++) {
					if(encode > 1) {
						try {
							key = java.net.URLDecoder.decode(ts.next().toString(), "UTF-8");
						} catch (Exception e) {
							Run.setErrorCode(R.string.ERR_LOADCODEERROR_HASH_KEY, e.getMessage());
						} catch (java.lang.Error e) {
							Run.setError(R.string.ERR_OUTOFMEMORY);
						}
					} else {
						key = ts.next().toString();
					}
					if(ts.nextIsEmpty()) {
						h.put(key, null);
						ts.next();
						continue;
					}
					// peekInt reads the next value's tag without consuming it, so create can pick
					// the class and that value's own accept then reads the tag.
					val = BasicValue.create(ts.peekInt());
					if(val==null) {
						// A null from create is reported as out of memory, and the method returns
						// without assigning value.
						Run.setError(R.string.ERR_OUTOFMEMORY);
						return;
					} else {
						val.accept(ts);
						h.put(key, val);
					}
				}
				value = h;
			}
			break;
		case 8:
			{
				final int l = ts.nextInt();
				ArrayList<BasicValue> h = new ArrayList<BasicValue>();
				BasicValue val;
				for(int n=0;n<l && !Run.isStopped();n++) {
					if(ts.nextIsEmpty()) {
						h.add(n, null);
						ts.next();
						continue;
					}
					val = BasicValue.create(ts.peekInt());
					if(val==null) {
						Run.setError(R.string.ERR_OUTOFMEMORY);
						return;
					} else {
						val.accept(ts);
						h.add(n, val);
					}
				}
				value = h;
			}
			break;
		case 10:
			{
				final int l = ts.nextInt();
				Queue<BasicValue> h = new LinkedList<BasicValue>();
				BasicValue val;
				for(int n=0;n<l && !Run.isStopped();n++) {
					if(ts.nextIsEmpty()) {
						h.add(null);
						ts.next();
						continue;
					}
					val = BasicValue.create(ts.peekInt());
					if(val==null) {
						Run.setError(R.string.ERR_OUTOFMEMORY);
						return;
					} else {
						val.accept(ts);
						h.add(val);
					}
				}
				value = h;
			}
			break;
		case 11:
			{
				final int l = ts.nextInt();
				SparseArray<BasicValue> h = new SparseArray<BasicValue>();
				BasicValue val;
				for(int n=0;n<l && !Run.isStopped();n++) {
					// The integer key comes before each value, mirroring appendTo.
					int key = ts.nextInt();
					if(ts.nextIsEmpty()) {
						h.put(key, null);
						ts.next();
						continue;
					}
					val = BasicValue.create(ts.peekInt());
					if(val==null) {
						Run.setError(R.string.ERR_OUTOFMEMORY);
						return;
					} else {
						val.accept(ts);
						h.put(key, val);
					}
				}
				value = h;
			}
			break;
		case 12:
			{
				final int l = ts.nextInt();
				Stack<BasicValue> h = new Stack<BasicValue>();
				BasicValue val;
				for(int n=0;n<l && !Run.isStopped();n++) {
					if(ts.nextIsEmpty()) {
						h.push(null);
						ts.next();
						continue;
					}
					val = BasicValue.create(ts.peekInt());
					if(val==null) {
						Run.setError(R.string.ERR_OUTOFMEMORY);
						return;
					} else {
						val.accept(ts);
						h.push(val);
					}
				}
				value = h;
			}
			break;
		case 15:
			{
				// Sprite2 parses its own fields from the stream.
				Sprite2 sp = new Sprite2(null); 
				sp.readFrom(ts);
				value = sp;
			}
			break;
		}
	}
	
}
