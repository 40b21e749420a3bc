/*
 * Base of a singly linked chain of converters, each turning a log event into text via convert and
 * appending it to a shared buffer. format applies the width rules copied from a FormatInfo: null
 * text becomes minLength spaces, short text is padded on the left or right, and long text is cut.
 */
package com.bytedance.frameworks.core.logstore.internal;

import com.bytedance.frameworks.core.logstore.internal.core.FormatInfo;
import com.bytedance.frameworks.core.logstore.internal.core.LogEvent;

public abstract class PatternConverter {
  public PatternConverter next;

  int minLength = -1;
  int maxLength = 0x7FFFFFFF;
  boolean leftAlign = false;

  protected PatternConverter(FormatInfo formatInfo) {
    this.minLength = formatInfo.minLength;
    this.maxLength = formatInfo.maxLength;
    this.leftAlign = formatInfo.leftAlign;
  }

  protected PatternConverter() {
  }

  public void format(StringBuffer sbuf, LogEvent e) {
    String s = convert(e);
    if (s == null) {
      if (0 < minLength) {
        appendSpaces(sbuf, minLength);
      }
      return;
    }

    int len = s.length();

    // Truncation keeps the tail: with maxLength 3, "abcdef" appends "def".
    if (len > maxLength) {
      sbuf.append(s.substring(len - maxLength));
    } else if (len < minLength) {
      if (leftAlign) {
        sbuf.append(s);
        appendSpaces(sbuf, minLength - len);
      } else {
        appendSpaces(sbuf, minLength - len);
        sbuf.append(s);
      }
    } else {
      sbuf.append(s);
    }
  }

  static String[] SPACES = {" ", "  ", "    ", "        ", //1,2,4,8 spaces
          "                ", // 16 spaces
          "                                " }; // 32 spaces

  public void appendSpaces(StringBuffer sbuf, int len) {
    while (len >= 32) {
      sbuf.append(SPACES[5]);
      len -= 32;
    }

    // The remainder is below 32 here, so its bits select the chunks: a remainder of 13 appends 8,
    // 4 and 1 spaces.
    for (int i = 4; i >= 0; i--) {

      if ((len & (1 << i)) != 0) {
        sbuf.append(SPACES[i]);
      }
    }
  }

  protected abstract String convert(LogEvent event);
}
