/*
 * Declares the storage contract for InApp records: list all, look up one record by text, by id, by
 * id and schema, or by another InApp, and add, update and delete. Lookups are marked nullable,
 * update and database-wide delete return an int, and the id-and-schema lookup may throw
 * JSONException.
 */
package com.oblazo.android.inapp.dao.inApp;

import com.oblazo.android.inapp.models.InApp;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public interface IInAppDao {
   @NotNull
   List<InApp> fetchAllInApp();
   @Nullable
   InApp fetchInApp();
   @Nullable
   List<InApp> getAllInAppWithSchema(@NotNull String schema);
   @Nullable
   InApp searchInApp(@NotNull String search);
   @Nullable
   InApp searchInAppWithInAppId(int searchId);
   @Nullable
   InApp searchInAppWithInAppIdAndSchema(int searchId, @NotNull String schema) throws JSONException;
   @Nullable
   InApp searchInAppWithInApp(@NotNull InApp search);
   boolean addNewInApp(@NotNull InApp inApp);
   int updateInAppField(@NotNull InApp inApp);
   int deleteInAppDatabase();
   boolean deleteInApp(@Nullable InApp inApp);
   boolean deleteInAppIfOldVersion(@Nullable InApp inApp);
}
