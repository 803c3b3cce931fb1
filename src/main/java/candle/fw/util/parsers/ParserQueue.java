/*
 * Holds parser items in a queue and adds a toString that prints each element on its own indented
 * line, for trace output.
 */
package candle.fw.util.parsers;

import com.objectspace.jgl.Queue;

import java.util.Enumeration;

public class ParserQueue extends Queue
{
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    Enumeration e = elements();

    while (e.hasMoreElements())
    {
      Object o = e.nextElement();
      sb.append("   ").append(o.toString()).append("\n");
    }
    return sb.toString();
  }
}
