/*
 * Robolectric shadow of ActivityGroup, built on ShadowActivity, adding no methods.
 */
package com.eltefen.flashcards;
import org.robolectric.annotation.Implements;
@Implements(android.app.ActivityGroup.class)
public class RealActivityGroup extends org.robolectric.shadows.ShadowActivity {}
