/*
 * Holds a message both as an ordered list of key=value pairs and as a text form joined with '&'.
 * The String constructor splits the text into pairs and reads the CMD value from them. put,
 * remove, removeInt and setCmd change only the pair list, so rebuild must run before getText or
 * getBytes show those changes, while append changes only the text.
 */
package app.engine;

import java.util.ArrayList;

public class KeyValueMessage{
	 public class Param implements Cloneable   {
	 	public Param(String key, String value) {
	 		this.key=key; this.value=value;
	 	}
	 	public Param(String query) {
	 		// The split limit of 2 keeps later '=' signs in the value: "a=b=c" gives key "a" and
	 		// value "b=c". A part with no '=', such as "flag", leaves value null, and toKeyValue
	 		// then prints "flag=null".
	 		String[] parts=query.split("=",2);
	        if (parts.length<2) {
	        	key=parts[0];
	        } else {
				key=parts[0]; value=parts[1];
	        }
	 	}
	 	public String toQueryPart() {
	        // The trailing '&' lets rebuild join parts by plain concatenation; the last part uses
	        // toKeyValue so the text does not end in '&'.
	        return key+"="+value+"&";
	    }    
	 	public String toKeyValue() {
	        return key+"="+value   ;
	    }
	 	String key;
		String value;
	}; 
	 
	public byte[] bytes;
	private String text;
	private int extraB;
	private String cmd;
	private int extraA;
	private int extraC;
	public KeyValueMessage() {
		text="";
		cmd="";
		extraA=extraB=extraC=0;
	}
	public KeyValueMessage(String text) {    
	    // An empty text still yields one part, so one Param with an empty key is added. Repeated
	    // keys are all kept, but get and indexOf only ever find the first one.
	    String[] parts = text.split("&");
	    for (int i=0; i<parts.length; i++){            
	        params.add( new Param(parts[i]));
	    }
	    this.text=text;
		extraA=extraB=extraC=0;
		// Stays null when the text has no CMD pair.
		cmd=get("CMD");
	}
	public void clear() {
		// cmd is left as it was and is not cleared here.
		params.clear();
		bytes=null;;
		this.text="";
		extraA=extraB=extraC=0;
		
	}
	/**
	 * This initializer runs before either constructor body, so params is ready even though it is
	 * declared below them.
	 */
	ArrayList<Param> params=new ArrayList<Param>();
	public void append(String text) {
		this.text=this.text+text;	
	}
	public void put(String key,int value) {
		// Replaces the value of the first pair with this key, or else appends a new pair at the
		// end, so pairs keep the order in which their keys first appeared.
		int index=indexOf(key);
		if (index<0){
			params.add( new Param(key, value+""));			
		}else{
			params.get(index).value=value+"";
		}
		
		
	}
	public void put(String key,String value) {
		int index=indexOf(key);
		if (index<0){
			params.add( new Param(key, value));			
		}else{
			params.get(index).value=value;
		}
		
		
	}
	public int indexOf(String key) {
		// Linear scan with case-sensitive equals; a null key never matches and gives -1.
		for (int i=0; i<params.size();i++ ){
			if (params.get(i).key.equals(key)) {
				return i;
			}
		}
		return -1;
	}
	public void dispose() {
		// Any later call that touches params throws NullPointerException.
		params=null;
		bytes=null;
	}
	public void rebuild() {
	    // Example: pairs [a=1, b=2] produce "a=1&b=2"; an empty list leaves the text "".
	    text="";
        int size=params.size();
        if (size<1) return;
        if (size>1) {
            for (int i=0; i<size-1; i++){
                Param param= params.get(i);
                text+=param.toQueryPart(); 
            }      
            text=text+params.get(size-1).toKeyValue();
        }else{
            text=text+params.get(0).toKeyValue();
        }
	}
	public boolean contains(String key) {
		return indexOf(key)>=0;
	}
	public int removeInt(String key) {
		 int index=indexOf(key);
		 if (index<0) return 0;
		 // Returns 0 when the key is absent; a value that is not a number, or is null, makes
		 // parseInt throw NumberFormatException.
		 return Integer.parseInt(params.remove(index).value);
	}
	public byte[] getBytes() {
		// Encodes the text with the platform default charset; the public bytes field is not used.
		return  text.getBytes();
	}
	
	public String getCmd() {
		return cmd;
	}
	 
	public String get(String key) {
		int index=indexOf(key);
		if (index<0) return null;
		return  params.get(index).value;
	}
	public String getText() {		
		return text;
	}
	public String remove(String key) {
		 int index=indexOf(key);
		 if (index<0) return null;
		 return params.remove(index).value;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
		// Also adds or updates the CMD pair, but the text only includes it after rebuild.
		put("CMD", cmd);
	}

	 
 
}
