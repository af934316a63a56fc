/*
 * Holds one text message of the form key=value&key=value as an ordered field list, plus optional
 * binary body bytes. Parsing splits on '&', then on the first '=', and reads CMD into the command.
 * The put methods replace an existing key in place or append a new one. serialize rebuilds the raw
 * text from the fields, and toBytes encodes only that raw text, so call serialize after changing
 * fields.
 */
package com.gh.jranking;

import java.util.ArrayList;

public class Packet {
	public class Field implements Cloneable
	{
		String key;
		String value;
		
		public Field(String item)
		{
			// Split limit 2 keeps later '=' signs in the value, so "A=b=c" gives key A and value
			// "b=c"; an item without '=' keeps a null value.
			String[] values = item.split("=", 2);
			if(values.length < 2) 
			{
				key = values[0];
			}
			else
			{
				key = values[0];
				value = values[1];
			}
		}
		
		public Field(String key, String value)
		{
			this.key = key; this.value = value;
		}
		
		public String toEncoded()
		{
			return key + "=" + value + "&";
		}
		
		public String toPairString()
		{
			return key + "=" + value;
		}
	}
	
	ArrayList<Field> attrs = new ArrayList<Field>();
		
	public byte[] body;
	private String cmd = "";
	private String raw = "";
	private int pos = 0;
	private int count = 0;
	private int flags = 0;
	
	public Packet()
	{
		
	}
	public void reset() {
        attrs.clear();
        body = null;
        raw = "";
        pos = 0;
        count = 0;
        flags = 0;
    }
	public void append(String data) {
		raw += data;
	}
	public Packet(String item)
	{
		String[] values = item.split("&");
		for(int i=0;i<values.length;i++)
		{
			attrs.add(new Field(values[i]));
		}
		raw = item;		
		cmd = getString("CMD");		
	}
	
	public void putInt(String key, int value)
	{
		int index = indexOf(key);
		if(index < 0)
		{
			attrs.add(new Field(key, "" + value));
		}else
		{
			attrs.get(index).value = "" + value;
		}
	}
	
	public void putString(String key, String value)
	{
		int index = indexOf(key);
		if(index < 0)
		{
			attrs.add(new Field(key, value));
		}
		else
		{
			attrs.get(index).value = value;
		}
	}
	
	/**
	 * Linear scan that returns the first match, so with duplicate keys from parsed text only the
	 * first one is read, replaced or removed.
	 */
	public int indexOf(String key)
	{
		for(int i=0;i<attrs.size();i++)
		{
			if(attrs.get(i).key.equals(key))return i;
		}
		return -1;
	}

	public void releaseBuffers() 
	{
		attrs = null;
		body = null;
	}
	
	// Rebuilds the raw "key=value&key=value" string from the fields.
	public void serialize()
	{
		raw = "";
		
		final int size = attrs.size();
		if(size < 1) return;
		
		Field field;
		for(int i=0; i<size-1; i++)
		{
			field = attrs.get(i);
			raw = raw + field.toEncoded();
		}
		// The last field goes out without a trailing '&', e.g. fields A=1 and B=2 give "A=1&B=2".
		raw += (attrs.size() > 1) ? attrs.get(size-1).toPairString() : attrs.get(0).toPairString();
	}
	public boolean hasKey(String key) {
		return indexOf(key) >= 0;
	}
	public int getInt(String key) 
	{
		int index = indexOf(key);
		// A missing key gives 0; a present value that is not numeric makes parseInt throw
		// NumberFormatException.
		if(index < 0) return 0;
		
		return Integer.parseInt(attrs.get(index).value);
	}
	
	public byte[] toBytes()
	{
		// Uses the platform default charset.
		return raw.getBytes();
	}
	
	public int removeInt(String key)
	{
		int index = indexOf(key);
		if(index < 0) return 0;
		
		return Integer.parseInt(attrs.remove(index).value);
	}
	public String getCmd() {
		return cmd;
	}
	public String getRaw() {
		return raw;
	}
	public String getString(String key) 
	{
		int index = indexOf(key);
		if(index < 0) return null;
		
		return attrs.get(index).value;
	}
	
	public String removeString(String key) {
		int index = indexOf(key);
		if(index < 0) return null;
		
		return attrs.remove(index).value;
	}
	
	public void setCmd(String cmd) {
		this.cmd = cmd;
		// Also stored as the CMD field so that serialize sends it.
		putString("CMD", cmd);
	}
	
}
