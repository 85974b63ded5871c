/*
 * Shadows the SDK sandbox activity authority, a class outside the public SDK, so
 * isSdkSandboxActivityIntent returns false for every context and intent.
 */
package com.eltefen.flashcards;
import org.robolectric.annotation.Implementation; import org.robolectric.annotation.Implements;
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
  @Implementation protected static boolean isSdkSandboxActivityIntent(android.content.Context c, android.content.Intent i) { return false; }
}
