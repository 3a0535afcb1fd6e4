/*
 * Feeds a tokenizer one character at a time from a Reader, keeping the characters it has read in a
 * circular buffer along with the line and column of each. BeginToken marks where a token starts
 * and readChar advances, filling the buffer on demand. backup pushes characters back so later
 * readChar calls replay them without reading again. GetImage and GetSuffix copy text out of the
 * buffer, joining two pieces when the text wraps past its end. The buffer grows by 2048 slots when
 * the current token would otherwise be overwritten, and each character keeps only its low 8 bits.
 */
package pridelia.compiler.basic;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class ASCII_CharStream {
  public static final boolean staticFlag = false;

  /** Position in buffer. */
  public int bufpos = -1;

  /** Next character index in buffer. */
  private int maxNextCharInd = 0;

  /** Number of characters put back. */
  private int inBuf = 0;

  /** Current column number. */
  private int column = 0;

  /** Current line number. */
  private int line = 1;

  /** Current end-of-line status. */
  private boolean prevCharIsCR = false;
  /**
   * Set after a '\n' so the next character starts a new line; after a '\r' it is set only if a
   * '\n' follows, so CR LF counts as one line break.
   */
  private boolean prevCharIsLF = false;

  private Reader inputStream;

  /**
   * Circular buffer of characters read; slot i pairs with bufline[i] and bufcolumn[i].
   */
  private char[] buffer;

  int bufsize;
  /**
   * Index up to which FillBuff may read; once reading has wrapped it stays at or below tokenBegin
   * so the current token is not overwritten.
   */
  int available;
  /**
   * Slot of the current token's first character; it is -1 while BeginToken reads that character,
   * which lets FillBuff reuse the whole buffer.
   */
  int tokenBegin;
  private int[] bufline;
  private int[] bufcolumn;

  /**
   * Copies the current token and everything after it into arrays 2048 slots larger, starting at
   * index 0. With wrapAround the tail from tokenBegin to the end is copied first, then the head up
   * to bufpos: with bufsize 4096, tokenBegin 4000 and bufpos 50, 96 tail slots and 50 head slots
   * are copied, and bufpos becomes 146.
   */
  private final void ExpandBuff(boolean wrapAround) {
    char[] newbuffer = new char[bufsize + 2048];
    int newbufline[] = new int[bufsize + 2048];
    int newbufcolumn[] = new int[bufsize + 2048];

    try {
      if (wrapAround) {
        System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufsize -
                         tokenBegin);
        System.arraycopy(buffer, 0, newbuffer,
                         bufsize - tokenBegin, bufpos);
        buffer = newbuffer;

        System.arraycopy(bufline, tokenBegin, newbufline, 0, bufsize -
                         tokenBegin);
        System.arraycopy(bufline, 0, newbufline, bufsize - tokenBegin,
                         bufpos);
        bufline = newbufline;

        System.arraycopy(bufcolumn, tokenBegin, newbufcolumn, 0, bufsize -
                         tokenBegin);
        System.arraycopy(bufcolumn, 0, newbufcolumn, bufsize - tokenBegin,
                         bufpos);
        bufcolumn = newbufcolumn;

        maxNextCharInd = (bufpos += (bufsize - tokenBegin));
      } else {
        System.arraycopy(buffer, tokenBegin, newbuffer, 0,
                         bufsize - tokenBegin);
        buffer = newbuffer;

        System.arraycopy(bufline, tokenBegin, newbufline, 0,
                         bufsize - tokenBegin);
        bufline = newbufline;

        System.arraycopy(bufcolumn, tokenBegin, newbufcolumn, 0,
                         bufsize - tokenBegin);
        bufcolumn = newbufcolumn;

        maxNextCharInd = (bufpos -= tokenBegin);
      }
    } catch (Throwable t) {
      throw new Error(t.getMessage());
    }

    bufsize += 2048;
    available = bufsize;
    tokenBegin = 0;
  }

  private final void FillBuff() throws IOException {
    // A new read limit is chosen only when the filled region has reached the current one.
    if (maxNextCharInd == available) {
      if (available == bufsize) {
        // A token that began past slot 2048 leaves the slots before it free, so reading wraps to 0
        // and may fill up to tokenBegin.
        if (tokenBegin > 2048) {
          bufpos = maxNextCharInd = 0;
          available = tokenBegin;
        } else if (tokenBegin < 0) {
          // No token is in progress, so the whole buffer is reused from slot 0.
          bufpos = maxNextCharInd = 0;
        } else {
          // A token starting within the first 2048 slots would leave too little room, so the
          // buffer grows.
          ExpandBuff(false);
        }
      } else if (available > tokenBegin) {
        // Reading has wrapped and the token starts before the limit, so the slots from the limit
        // to the end are free again.
        available = bufsize;
      } else if ((tokenBegin - available) < 2048) {
        // Fewer than 2048 free slots remain before the wrapped token, so it is moved into a larger
        // buffer.
        ExpandBuff(true);
      } else {
        available = tokenBegin;
      }
    }

    int i;

    try {
      // Reads at most the free slots between maxNextCharInd and available; -1 means end of input,
      // which closes the reader and raises IOException.
      if ((i = inputStream.read(buffer, maxNextCharInd,
          available - maxNextCharInd)) == -1) {
        inputStream.close();

        throw new IOException();
      } else {
        maxNextCharInd += i;
      }

      return;
    } catch(IOException e) {
      // Undoes readChar's advance; backup(0) wraps a -1 to bufsize - 1, so a later readChar
      // retries the same slot.
      --bufpos;
      backup(0);

      // A failure inside BeginToken anchors the token at the current slot instead of leaving it at
      // -1.
      if (tokenBegin == -1) {
        tokenBegin = bufpos;
      }

      throw e;
    }
  }

  /** Start a new token. */
  public final char BeginToken() throws IOException {
    tokenBegin = -1;

    char c = readChar();

    tokenBegin = bufpos;

    return c;
  }

  /**
   * Works out c's line and column from the previous character's end-of-line flags and stores them
   * in the slot at bufpos.
   */
  private final void UpdateLineColumn(char c) {
    column++;

    if (prevCharIsLF) {
      prevCharIsLF = false;
      column = 1;
      line += 1;
    } else if (prevCharIsCR) {
      prevCharIsCR = false;

      if (c == '\n') {
        prevCharIsLF = true;
      } else {
        column = 1;
        line += 1;
      }
    }

    switch (c) {
      case '\r' : prevCharIsCR = true;

                  break;

      case '\n' : prevCharIsLF = true;

                  break;

      case '\t' : column--;
                  // Tabs move to the next stop of width 8: a tab read at column 3 is recorded at
                  // column 8, so the next character lands on column 9.
                  column += (8 - (column & 07));

                  break;
    }

    bufline[bufpos] = line;
    bufcolumn[bufpos] = column;
  }

  /** Read a character. */
  public final char readChar() throws IOException {
    // Pushed-back characters come straight from the buffer, wrapping at its end; their line and
    // column slots already hold the right values.
    if (inBuf > 0) {
      --inBuf;

      return (char)(0xff & buffer[(bufpos == bufsize - 1) ? (bufpos = 0) : ++bufpos]);
    }

    // Moving past the filled region calls FillBuff, which may also reset bufpos to 0 or shift the
    // buffer.
    if (++bufpos >= maxNextCharInd) {
      FillBuff();
    }

    // Only the low 8 bits of each char are kept.
    char c = (char)(0xff & buffer[bufpos]);

    UpdateLineColumn(c);

    return c;
  }

  /** Get the column number. */
  public final int getColumn() {
    return bufcolumn[bufpos];
  }

  /** Get the line number. */
  public final int getLine() {
    return bufline[bufpos];
  }

  /** Get the column number at the end of the token. */
  public final int getEndColumn() {
    return bufcolumn[bufpos];
  }

  /** Get the line number at the end of the token. */
  public final int getEndLine() {
    return bufline[bufpos];
  }

  /** Get the column number at the start of the token. */
  public final int getBeginColumn() {
    // Begin positions come from the token's first slot, which is why line and column are stored
    // per slot.
    return bufcolumn[tokenBegin];
  }

  /** Get the line number at the start of the token. */
  public final int getBeginLine() {
    return bufline[tokenBegin];
  }

  /** Push characters back. */
  public final void backup(int amount) {
    // Moves bufpos back, wrapping below 0 to the end, and counts the characters so readChar
    // replays them; the caller must not back up past characters still held in the buffer.
    inBuf += amount;

    if ((bufpos -= amount) < 0) {
      bufpos += bufsize;
    }
  }

  /** Constructor. */
  public ASCII_CharStream(Reader in, int startline, int startcolumn, int buffersize) {
    inputStream = in;
    line = startline;
    // One lower because UpdateLineColumn increments column before recording the first character.
    column = startcolumn - 1;

    bufsize = buffersize;
    available = buffersize;
    buffer = new char[buffersize];
    bufline = new int[buffersize];
    bufcolumn = new int[buffersize];
  }

  /** Constructor. */
  public ASCII_CharStream(Reader in, int startline, int startcolumn) {
    this(in, startline, startcolumn, 4096);
  }

  /** Reinitializer. */
  public void ReInit(Reader in, int startline, int startcolumn, int buffersize) {
    inputStream = in;
    line = startline;
    column = startcolumn - 1;

    // The arrays are reallocated only when the size differs or after Done; bufpos -1 makes the
    // next readChar start at slot 0.
    if ((buffer == null) || (buffersize != buffer.length)) {
      bufsize = buffersize;
      available = buffersize;
      buffer = new char[buffersize];
      bufline = new int[buffersize];
      bufcolumn = new int[buffersize];
    }

    prevCharIsCR = false;
    prevCharIsLF = false;
    maxNextCharInd = 0;
    inBuf = 0;
    tokenBegin = 0;
    bufpos = -1;
  }

  /** Reinitializer. */
  public void ReInit(Reader in, int startline, int startcolumn) {
    ReInit(in, startline, startcolumn, 4096);
  }

  /** Constructor. */
  public ASCII_CharStream(InputStream in, int startline, int startcolumn, int buffersize) {
    this(new InputStreamReader(in), startline, startcolumn, 4096);
  }

  /** Constructor. */
  public ASCII_CharStream(InputStream in, int startline, int startcolumn) {
    this(in, startline, startcolumn, 4096);
  }

  /** Reinitializer. */
  public void ReInit(InputStream in, int startline, int startcolumn, int buffersize) {
    ReInit(new InputStreamReader(in), startline, startcolumn, 4096);
  }

  /** Reinitializer. */
  public void ReInit(InputStream in, int startline, int startcolumn) {
    ReInit(in, startline, startcolumn, 4096);
  }

  /** Get token literal value. */
  public final String GetImage() {
    // A wrapped token is joined from its tail, tokenBegin to the end, and its head, 0 through
    // bufpos.
    if (bufpos >= tokenBegin) {
      return new String(buffer, tokenBegin, (bufpos - tokenBegin) + 1);
    } else    return new StringBuffer().append(new String(buffer, tokenBegin, bufsize -tokenBegin)).append(new String(buffer, 0, bufpos + 1)).toString();
  }

  /** Get the suffix. */
  public final char[] GetSuffix(int len) {
    // Copies the len characters ending at bufpos; with bufsize 4096, bufpos 2 and len 5, two come
    // from slots 4094-4095 and three from slots 0-2.
    char[] ret = new char[len];

    if ((bufpos + 1) >= len) {
      System.arraycopy(buffer, (bufpos - len) + 1, ret, 0, len);
    } else {
      System.arraycopy(buffer, bufsize - ((len - bufpos) - 1), ret, 0,
                       (len - bufpos) - 1);
      System.arraycopy(buffer, 0, ret, (len - bufpos) - 1, bufpos + 1);
    }

    return ret;
  }

  /** Reset buffer when finished. */
  public void Done() {
    // After this, ReInit must be called before reading, since it reallocates when buffer is null.
    buffer = null;
    bufline = null;
    bufcolumn = null;
  }

  /** Method to adjust line and column numbers for the start of a token. */
  public void adjustBeginLineColumn(int newLine, int newCol) {
    // Renumbers the current token's characters, pushed-back ones included, so the token starts at
    // newLine/newCol. Characters on its first line keep their column offsets, and each later line
    // gets the next line number.
    int start = tokenBegin;
    int len;

    if (bufpos >= tokenBegin) {
      // Counts the characters from tokenBegin through bufpos plus those pushed back; the second
      // form covers a token that wrapped.
      len = ((bufpos - tokenBegin) + inBuf) + 1;
    } else {
      len = (((bufsize - tokenBegin) + bufpos) + 1) + inBuf;
    }

    int i = 0;
    int j = 0;
    int k = 0;
    int nextColDiff = 0;
    int columnDiff = 0;

    for (; i < len; i++) {
      if (bufline[j = start % bufsize] != bufline[k = ++start % bufsize]) {
        break;
      }

      bufline[j] = newLine;
      // columnDiff is the offset from the token's first character, so columns 10, 11, 12 with
      // newCol 1 become 1, 2, 3.
      nextColDiff = columnDiff + bufcolumn[k] - bufcolumn[j];
      bufcolumn[j] = newCol + columnDiff;

      columnDiff = nextColDiff;
    }

    // The character that ends the first line takes newLine, and each later line break advances the
    // count.
    if (i < len) {
      bufline[j] = newLine++;
      bufcolumn[j] = newCol + columnDiff;

      while ((i++) < len) {
        if (bufline[j = start % bufsize] != bufline[++start % bufsize]) {
          bufline[j] = newLine++;
        } else {
          bufline[j] = newLine;
        }
      }
    }

    // Reading resumes from the renumbered position of the last character processed.
    line = bufline[j];
    column = bufcolumn[j];
  }
}
