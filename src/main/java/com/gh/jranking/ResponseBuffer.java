package com.gh.jranking;

/**
 * Fixed 40000-byte accumulator: append copies bytes onto the end or refuses data that would
 * overflow, toByteArray copies out the filled part, and reset empties it for reuse without
 * clearing the bytes.
 */
public class ResponseBuffer
{
  private byte[] buffer;
  private int count;
  private boolean dirty = false;
  
  public ResponseBuffer()
  {
    buffer = new byte[40000];
    dirty = false;
  }
  
  // Returns the new length, or -1 when the data does not fit.
  public int append(byte[] data, int length)
  {
    // E.g. count 39990 plus 20 bytes gives 40010, so -1 is returned and nothing is copied.
    if (count + length > buffer.length) {
      return -1;
    }
    System.arraycopy(data, 0, buffer, count, length);
    count += length;
    return count;
  }
  
  public void release()
  {
    buffer = null;
  }
  
  public void reset()
  {
    count = 0;
    dirty = false;
  }
  
  public byte[] toByteArray()
  {
    byte[] copy = new byte[count];
    System.arraycopy(buffer, 0, copy, 0, count);
    return copy;
  }
  
  public byte[] getBuffer()
  {
    return buffer;
  }
  
  public int getCount()
  {
    return count;
  }
}
