/*
 * Callback holding an owner, a strict flag and a connection; it ignores null, and for
 * com.soldanor.g.l it only asserts non-strict mode and that connection.k() is false.
 */
package com.soldanor.f.c;

class a
  implements com.soldanor.o.as
{
  final h owner;
  final boolean strict;
  final al connection;

  a(h owner, boolean strict, al connection)
  {
    this.owner = owner;
    this.strict = strict;
    this.connection = connection;
  }

  @Override
  public void a(Throwable e)
  {
    if (e == null)
      return;
    else if ((e instanceof com.soldanor.g.l)) {
      assert (!this.strict);
      assert (!this.connection.k());

      return;
    }
  }
}
