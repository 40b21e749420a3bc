/*
 * Turns a layout pattern into a linked chain of converters with a character-driven state machine.
 * Plain text, "%%" and "%n" accumulate in literal; a '%' followed by an optional '-', a minimum
 * width, a '.' maximum width and then 'm' becomes a message converter, while any other conversion
 * letter leaves its spec text as literal output. The shared literal and formatInfo buffers are
 * reset after each converter is added, and setMessageTransformer only reaches converters once
 * parse has filled the chain.
 */
package com.bytedance.frameworks.core.logstore.internal;

import com.bytedance.frameworks.core.logstore.internal.core.FormatInfo;
import com.bytedance.frameworks.core.logstore.internal.core.LogEvent;
import com.bytedance.frameworks.core.logstore.internal.message.transform.MessageTransformer;

public class PatternParser {

  /**
   * Collects pending plain text and, while inside a spec, the spec's raw characters, so an
   * unrecognized spec can be emitted verbatim.
   */
  protected StringBuffer literal = new StringBuffer(32);
  protected FormatInfo formatInfo = new FormatInfo();

  protected String pattern;
  protected int patternLength;
  protected int i;

  PatternConverter head;
  PatternConverter tail;

  final static char ESCAPE_CHAR = '%';
  final static int LITERAL_STATE = 0;
  final static int CONVERTER_STATE = 1;
  final static int DOT_STATE = 3;
  final static int MIN_STATE = 4;
  final static int MAX_STATE = 5;

  int state;

  public PatternParser(String pattern) {
    this.pattern = pattern;
    patternLength = pattern.length();
    state = LITERAL_STATE;
  }

  public void setMessageTransformer(MessageTransformer messageTransformer) {
    PatternConverter converter = head;
    while (converter != null) {
      if (converter instanceof FormatConverter) {
        ((FormatConverter) converter).setMessageTransformer(messageTransformer);
      }
      converter = converter.next;
    }
  }

  /**
   * Appends at the tail so converters run in the order their text appeared in the pattern.
   */
  private void addConverter(PatternConverter pc) {
    if (head == null) {
      head = tail = pc;
    } else {
      tail.next = pc;
      tail = pc;
    }
  }

  public PatternConverter parse() {
    i = 0;
    while (i < patternLength) {
      char c = pattern.charAt(i++);
      switch (state) {
        case LITERAL_STATE:

          // The last character is always taken as text, which keeps a trailing '%' in the output
          // and ensures the peek below never reads past the end.
          if (i == patternLength) {
            literal.append(c);
            continue;
          }
          if (c == ESCAPE_CHAR) {
            // peek at the next char.
            switch (pattern.charAt(i)) {
              case ESCAPE_CHAR:
                literal.append(c);
                i++; // move pointer
                break;
              case 'n':
                literal.append(PatternLayout.LINE_SEPARATOR);
                i++; // move pointer
                break;
              // Pending text is flushed as its own converter before the spec starts, and the '%'
              // is kept in literal as the start of the spec text.
              default:
                if (literal.length() != 0) {
                  addConverter(new LiteralConverter(literal.toString()));
                }
                literal.setLength(0);
                literal.append(c);
                state = CONVERTER_STATE;
                formatInfo.reset();
            }
          } else {
            literal.append(c);
          }
          break;
        case CONVERTER_STATE:
          literal.append(c);
          switch (c) {
            case '-':
              formatInfo.leftAlign = true;
              break;
            case '.':
              state = DOT_STATE;
              break;
            default:
              if (c >= '0' && c <= '9') {
                formatInfo.minLength = c - '0';
                state = MIN_STATE;
              } else {
                handleConversion(c);
              }
          }
          break;

        // A '.' not followed by a digit abandons the spec: for "%.x" the characters stay in
        // literal and are later output as the text "%.x".
        case DOT_STATE:
          literal.append(c);
          if (c >= '0' && c <= '9') {
            formatInfo.maxLength = c - '0';
            state = MAX_STATE;
          } else {
            state = LITERAL_STATE;
          }
          break;

        case MIN_STATE:
          literal.append(c);
          if (c >= '0' && c <= '9') {
            // Digits accumulate in decimal: "%20m" reads 2, then 2*10+0 = 20 as the minimum width.
            formatInfo.minLength = formatInfo.minLength * 10 + (c - '0');
          } else if (c == '.') {
            state = DOT_STATE;
          } else {
            handleConversion(c);
          }
          break;

        case MAX_STATE:
          literal.append(c);
          if (c >= '0' && c <= '9') {
            formatInfo.maxLength = formatInfo.maxLength * 10 + (c - '0');
          } else {
            handleConversion(c);
            state = LITERAL_STATE;
          }
          break;
      } // switch
    }

    if (literal.length() != 0) {
      addConverter(new LiteralConverter(literal.toString()));
    }

    return head;
  }

  /**
   * Only 'm' yields a FormatConverter; for a spec such as "%5d" the collected text "%5d" becomes a
   * literal converter.
   */
  protected void handleConversion(char c) {
    PatternConverter pc = null;
    switch (c) {
      case 'm':
        // 2004: message converter
        pc = new FormatConverter(formatInfo, 2004);
        literal.setLength(0);
        break;
      default:
        pc = new LiteralConverter(literal.toString());
        literal.setLength(0);
    }

    addConverterAndReset(pc);
  }

  protected void addConverterAndReset(PatternConverter pc) {
    literal.setLength(0);
    addConverter(pc);
    state = LITERAL_STATE;
    formatInfo.reset();
  }

  /**
   * Overrides format to append its text as is, so literal text is never padded or truncated.
   */
  private static class LiteralConverter extends PatternConverter {

    private String literal;

    LiteralConverter(String l) {
      this.literal = l;
    }

    @Override
    public final void format(StringBuffer sbuf, LogEvent e) {
      sbuf.append(literal);
    }

    @Override
    public String convert(LogEvent event) {
      return literal;
    }
  }

  private static class FormatConverter extends PatternConverter {
    int option;
    MessageTransformer messageTransformer;

    FormatConverter(FormatInfo fi, int option) {
      super(fi);
      this.option = option;
    }

    public void setMessageTransformer(MessageTransformer messageTransformer) {
      this.messageTransformer = messageTransformer;
    }

    @Override
    public String convert(LogEvent event) {
      switch (option) {
        case 2004: // message
          if (messageTransformer == null) {
            return event.getMessage();
          }
          // Carriage returns and line feeds in the transformed message are removed, keeping one
          // event's message on one line.
          return messageTransformer.transform(event.getMessage()).replaceAll("\r|\n", "");
        case 2000: // time relative to start
          return Long.toString(event.timeStamp - LogEvent.getStartTime());
        case 2001: // logger name

          return event.getLoggerName();
      }
      // Null makes PatternConverter.format emit minLength spaces instead of text.
      return null;
    }
  }
}
