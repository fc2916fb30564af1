/*
 * Holds a Context together with a String and an int, each set once by the constructor and then
 * read directly.
 */
package app.factory;

import android.content.Context;

public final class ContextComponent {
  public final Context context;

  public final String string;

  public final int i;

  public ContextComponent(Context context, String string, int i) {
    this.context = context;
    this.string = string;
    this.i = i;
  }
}
