/*
 * Holds one Runnable slot per session and gates them on a class-wide flag. The slots are filled
 * through the package accessors below. When the flag is set, the synchronized check and the runner
 * cover every slot; when it is cleared, they cover only the first.
 */
package com.soldanor.f.b;

import com.soldanor.session.an;
import com.soldanor.session.av;

public class t
implements av
{ public t(final com.soldanor.l.d.av executor, final boolean shared, final int totSessions) { this.delegate = new d(executor, shared); this.tasks = new Runnable[totSessions]; }
  private final d delegate;
  private Runnable[] tasks;
  @Override
  public an a(final int sessionIndex) { return new a(this, sessionIndex); }
  @Override
  public synchronized boolean a() {
    // With the flag cleared, only slot zero is checked; with zero sessions, the result is true.
    final boolean active = d();
    for (int i = 0; i < this.tasks.length; ++i) {
      if (this.tasks[i] == null) return false;
      if (!active) break;
    }
    return true;
  }
  @Override
  public synchronized void b() {
    final boolean active = d();
    for (int i = 0; i < this.tasks.length; ++i) {
      this.tasks[i].run();
      if (!active) break;
    }
  }
  // accessors for the private state, used by a
  static Runnable[] b(final t group) { return group.tasks; }
  static d a(final t group) { return group.delegate; }
  /**
   * Set to true when the class loads.
   */
  private static boolean enabled;
  public static void b(final boolean newEnabled) { t.enabled = newEnabled; }
  public static boolean d() { return t.enabled; }
  public static boolean c() { return !d(); }
  static  {
    if (!d()) {
      b(true);
    }
  }
}
