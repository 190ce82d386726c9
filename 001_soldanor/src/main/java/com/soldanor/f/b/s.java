package com.soldanor.f.b;

import com.soldanor.session2.ab;
import com.soldanor.session2.z;
import com.soldanor.l.util.af;
import com.soldanor.l.util.ai;
import com.soldanor.l.util.ap;

import java.util.ArrayList;

public class s
extends ab
{ public static final char o = '^';
  public static final char p = b.c_2.k;
  private static final com.soldanor.l.d.i COMMA = new com.soldanor.l.d.i(',');
  private static final com.soldanor.l.d.i SEPARATOR_TOKEN;
  private static final com.soldanor.l.d.i ESCAPE_TOKEN;
  private static final ap HEADER_FOR_C;
  private static final ap HEADER_FOR_D;
  private static final ap INDEXED_HEADER;
  private static final ap EMPTY;
  private af data;
  private int count;
  private af rowBuffer;
  private int pending;
  public s(final long requestId, final long capacity) {
    super(requestId);
    this.data = new af(com.soldanor.l.s.j(capacity) + 10, true);
    this.count = 0;
    this.rowBuffer = new af(com.soldanor.l.s.j(capacity), true);
    this.pending = 0;
  }
  @Override
  public void a(final long requestId, final long newCapacity) {
    super.a(requestId, newCapacity);
    if (this.rowBuffer == null) {
      this.rowBuffer = new af(com.soldanor.l.s.j(newCapacity), true);
      this.pending = 0;
    }
  }
  @Override
  public void b() {
    this.rowBuffer.d();
    this.rowBuffer = null;
  }
  @Override
  public void h() {
    super.h();
    this.data.c();
    this.count = 0;
    if (this.rowBuffer != null) {
      this.rowBuffer.c();
      this.pending = 0;
    }
  }
  @Override
  public void n() {
    this.data.d();
    if (this.rowBuffer != null) {
      this.rowBuffer.d();
    }
  }
  @Override
  protected void a(final com.soldanor.g.b.b stats, final ArrayList<ai> highestFiltered, final boolean isSnapshot, final int itemIdx) {
    assert stats.g().l() == false;
    this.rowBuffer.c();
    this.pending = 0;
    if (itemIdx > 0) {
      s.writeIndexed(stats, itemIdx, this.rowBuffer);
      ++this.pending;
    }
    s.writeAll(stats, highestFiltered, this.rowBuffer);
    ++this.pending;
  }
  @Override
  protected void c(final com.soldanor.g.b.b stats) {
    this.rowBuffer.c();
    this.pending = 0;
    s.writeHeaderForC(stats, this.rowBuffer);
    ++this.pending;
  }
  @Override
  protected void d(final com.soldanor.g.b.b stats) {
    this.rowBuffer.c();
    this.pending = 0;
    s.writeHeaderForD(stats, this.rowBuffer);
    ++this.pending;
  }
  private static void writeAll(final com.soldanor.g.b.b stats, final ArrayList<ai> values, final af buff) {
    assert stats.n() == null;
    buff.a(s.EMPTY);
    buff.a(s.COMMA);
    buff.a(stats.p());
    buff.a(s.COMMA);
    buff.a(stats.k());
    s.writeValues(values, buff);
    buff.a(i.s_2);
  }
  private static void writeValues(final ArrayList<ai> values, final af buff) {
    final int size = values.size();
    final boolean preXLS = t.c();
    if (size == 0) {
      return;
    }
    boolean first = true;
    int i = 0;
    ai value = values.get(i++);
    while (value != null) {
      if (!value.h()) {
        if (first) {
          first = false;
          buff.a(s.COMMA);
          if (preXLS) {
            buff.a(s.SEPARATOR_TOKEN);
          }
        } else {
          buff.a(s.SEPARATOR_TOKEN);
        }
        buff.b(value);
        if (i == size) {
          value = null;
        } else {
          value = values.get(i++);
          assert value != null;
        }
        continue;
      }
      // runs of four or more such values are written as a count
      int count = 0;
      while (value != null && value.h()) {
        ++count;
        if (i == size) {
          value = null;
        } else {
          value = values.get(i++);
          assert value != null;
        }
      }
      if (count < 4) {
        for (int j = 0; j < count; ++j) {
          if (first) {
            first = false;
            buff.a(s.COMMA);
            if (preXLS) {
              buff.a(s.SEPARATOR_TOKEN);
            }
          } else {
            buff.a(s.SEPARATOR_TOKEN);
          }
          if (preXLS) {
            break;
          }
        }
      }
      if (count >= 4 || preXLS) {
        if (first) {
          first = false;
          buff.a(s.COMMA);
          if (preXLS) {
            buff.a(s.SEPARATOR_TOKEN);
          }
        } else {
          buff.a(s.SEPARATOR_TOKEN);
        }
        buff.a(s.ESCAPE_TOKEN);
        buff.a(new ap(count));
      }
      if (preXLS) {
        break;
      }
    }
  }
  private static void writeIndexed(final com.soldanor.g.b.b stats, final int idx, final af buff) {
    assert stats.n() == null;
    buff.a(s.INDEXED_HEADER);
    buff.a(s.COMMA);
    buff.a(stats.p());
    buff.a(s.COMMA);
    buff.a(stats.k());
    buff.a(s.COMMA);
    buff.a(new ap(idx));
    buff.a(i.s_2);
  }
  private static void writeHeaderForC(final com.soldanor.g.b.b stats, final af buff) {
    assert stats.n() == null;
    buff.a(s.HEADER_FOR_C);
    buff.a(s.COMMA);
    buff.a(stats.p());
    buff.a(s.COMMA);
    buff.a(stats.k());
    buff.a(i.s_2);
  }
  private static void writeHeaderForD(final com.soldanor.g.b.b stats, final af buff) {
    assert stats.n() == null;
    buff.a(s.HEADER_FOR_D);
    buff.a(s.COMMA);
    buff.a(stats.p());
    buff.a(s.COMMA);
    buff.a(stats.k());
    buff.a(i.s_2);
  }
  @Override
  protected boolean r() {
    return this.data.f() + this.rowBuffer.f() < com.soldanor.l.s.j(this.c());
  }
  @Override
  protected void q() {
    this.data.a(this.rowBuffer);
    this.count += this.pending;
  }
  @Override
  protected void a(final z event) {
    this.data.a(event.b());
    this.data.a(i.s_2);
    if (event.a()) {
      ++this.count;
    }
  }
  @Override
  protected void a(final af otherData, final int dataCount) {
    this.data.a(otherData);
    this.count += dataCount;
  }
  @Override
  public af a() {
    return this.data;
  }
  @Override
  public int p() {
    return this.count;
  }
  @Override
  public long i() {
    return com.soldanor.l.s.c(this.data.f());
  }
  @Override
  public boolean m() {
    return this.data.f() == 0;
  }
  static {
    // decodes the packed header strings
    final String[] decoded = new String[3];
    int decodedCount = 0;
    final String packed = "";
    final int packedLength = "".length();
    char chunkLength = '\u0002';
    int offset = -1;
    while (true) {
      offset++;
      final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      boolean checkDone = chars.length > 1;
      while (true) {
        if (!checkDone) {
          final int mask;
          switch (pos % 7) {
            case 0:
              mask = 46;
              break;
            case 1:
              mask = 50;
              break;
            case 2:
              mask = 32;
              break;
            case 3:
              mask = 120;
              break;
            case 4:
              mask = 26;
              break;
            case 5:
              mask = 3;
              break;
            default:
              mask = 79;
              break;
          }
          chars[pos] = (char) (chars[pos] ^ (99 ^ mask));
          pos++;
          checkDone = true;
          continue;
        }
        if (chars.length <= pos) {
          break;
        }
        checkDone = false;
      }
      decoded[decodedCount++] = new String(chars).intern();
      if ((offset += chunkLength) >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(offset);
    }
    SEPARATOR_TOKEN = new com.soldanor.l.d.i(s.p);
    ESCAPE_TOKEN = new com.soldanor.l.d.i('^');
    HEADER_FOR_C = new ap(decoded[2]);
    HEADER_FOR_D = new ap(decoded[1]);
    INDEXED_HEADER = new ap(decoded[0]);
    EMPTY = new ap("");
  }
}
