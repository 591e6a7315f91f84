/*
 * Overrides u's a method to move a reader's state code from one value to another. An h reader is
 * handed to its o method instead. For any other reader, field i is used, computed through
 * access$3500 when it is zero, and 12, 13 and 14 are rewritten to 8, 9 and 10. Any other code
 * raises IllegalStateException built from the z parts and values read from the reader.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u;

final class b extends u
{
  @Override
  public final void a(a reader)
  {
    if ((reader instanceof h))
    {
      ((h)reader).o();
      return;
    }
    int i = reader.i;
    // Zero means no code has been computed yet, so access$3500 is asked for one before the switch.
    if (i == 0)
      i = a.access$3500(reader);
    switch (i)
    {
    default:
      throw new IllegalStateException(z[0] + reader.f() + z[2] + a.access$3600(reader) + z[3] + reader.u() + z[1] + reader.q());
    case 12:
      reader.i = 8;
      return;
    case 13:
      reader.i = 9;
      return;
    // Case 14 breaks out of the switch into the assignment below it.
    case 14:
    }
    reader.i = 10;
  }

  private static final String[] z;

  // the message parts are stored XOR-masked and decoded once when the class loads
  static
  {
    // Each character is XORed with one of five keys picked by its index mod 5, and every decoded
    // string is interned before z is set.
    String[] encoded = { "", "", "", "" };
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++)
    {
      char[] chars = encoded[n].toCharArray();
      for (int k = 0; k < chars.length; k++)
      {
        int key;
        switch (k % 5)
        {
        case 0:
          key = 24;
          break;
        case 1:
          key = 21;
          break;
        case 2:
          key = 127;
          break;
        case 3:
          key = 95;
          break;
        default:
          key = 51;
        }
        chars[k] = ((char)(key ^ chars[k]));
      }
      decoded[n] = new String(chars).intern();
    }
    z = decoded;
  }
}
