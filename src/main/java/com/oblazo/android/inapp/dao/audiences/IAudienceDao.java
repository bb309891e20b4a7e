/*
 * Declares storage for one InAppAudience record: two readers whose results may be null, and a save
 * that reports its outcome as a boolean.
 */
package com.oblazo.android.inapp.dao.audiences;

import com.oblazo.android.inapp.models.InAppAudience;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IAudienceDao {

   @Nullable
   InAppAudience getAudiences();
   @Nullable
   InAppAudience fetchAudience();
   boolean saveAudiences(@NotNull InAppAudience audience);
}
