/*
 * Holds a connection's title, URI, subtitle and action in public final fields that are set once in
 * the constructor; getters are given for all of them except the action.
 */
package unnamed;

import android.net.Uri;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public class ConnectionInfo {
  public final String title;
  public final Uri uri;
  public final String subtitle;
  public final ConnectionAction action;

  @KeepForSdk
  public ConnectionInfo(String title, Uri uri, String subtitle, ConnectionAction action) {
    this.title = title;
    this.uri = uri;
    this.subtitle = subtitle;
    this.action = action;
  }

  @KeepForSdk
  public String getSubtitle() {
    return subtitle;
  }

  @KeepForSdk
  public String getTitle() {
    return title;
  }

  @KeepForSdk
  public Uri getUri() {
    return uri;
  }
}
