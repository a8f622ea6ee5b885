/*
 * Returns the current Bend user's id, or an empty string when no user is set.
 */
package com.evnotra.aao.data.sync.provider;

import androidx.annotation.NonNull;

import com.melronex.bend.BendUser;

public class BendUserUtils {
  @NonNull
  public static String currentUserIdForDatabaseUsage() {
    return BendUser.getCurrentUser() != null
        ? BendUser.getCurrentUser().getId()
        : "";
  }
}
