package app.engine;

/**
 *         Byte storage with a fixed capacity.
 * 
 */
public class ByteBuf
{
	private byte[] data;
	private int length;
	private boolean dirty = false;
	
	public ByteBuf()
	{
		data = new byte[40000];
		dirty = false;
	}
	
	/**
	 * Append data stream to the buffer.
	 * @param source Input data
	 * @param count Length of data required to be added
	 * @return New length, or -1 if the data does not fit
	 */
	public int append( byte[] source, int count)
	{
		if( this.length + count> this.data.length) return -1;
		System.arraycopy( source, 0, this.data, this.length, count);
		this.length += count;
		return this.length;
	}
	
	public void free()
	{
		this.data = null;
	}
	
	public void reset()
	{
		this.length = 0;
		this.dirty = false;
	}
	
	public byte[] toArray()
	{
		byte[] result = new byte[length];
		System.arraycopy( data, 0, result, 0, length);
		return result;
	}
		
	/**
	 * This returns the backing array itself, so only the first size() bytes are valid.
	 */
	public byte[] getData()
	{
		return this.data;
	}
	
	public int size()
	{
		return length; 
	}
	
	
}
