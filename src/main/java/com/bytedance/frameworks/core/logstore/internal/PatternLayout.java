/*
 * Formats a log event into a string by running each converter of a chain, built once from a
 * pattern by PatternParser, over one reusable buffer. A null pattern falls back to "%m%n", the
 * message followed by the line separator. The parser is kept so setMessageTransformer can later
 * reach the message converters it created.
 */
package com.bytedance.frameworks.core.logstore.internal;

import com.bytedance.frameworks.core.logstore.internal.core.LogEvent;
import com.bytedance.frameworks.core.logstore.internal.message.transform.MessageTransformer;

public class PatternLayout {

  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  private PatternParser parser;
  /**
   * Initial buffer size
   */
  protected final int initialCapacity = 256;

  /**
   * Maximum buffer size before it is recycled
   */
  protected final int maxCapacity = 1024;

  private PatternConverter head;
  private StringBuffer buf = new StringBuffer(initialCapacity);

  public PatternLayout(String pattern) {
    if (pattern == null)
      pattern = "%m%n";
    head = createParser(pattern).parse();
  }

  public PatternLayout() {
    this("%m%n");
  }

  public void setMessageTransformer(MessageTransformer messageTransformer) {
    if (parser != null) {
      parser.setMessageTransformer(messageTransformer);
    }
  }

  protected PatternParser createParser(String pattern) {
    parser = new PatternParser(pattern);
    return parser;
  }

  public String format(LogEvent event) {
    // Reset working stringbuffer
    if (buf.capacity() > maxCapacity) {
      buf = new StringBuffer(initialCapacity);
    } else {
      buf.setLength(0);
    }

    com.bytedance.frameworks.core.logstore.internal.PatternConverter c = head;
    while (c != null) {
      c.format(buf, event);
      c = c.next;
    }

    return buf.toString();
  }
}
