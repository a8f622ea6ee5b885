/*
 * Reads app-wide settings from the "appConfig" record of the Bend "configuration" collection. Each
 * query runs inside BendClient.runAnonymously, and results come back through listener interfaces.
 * One instance is kept, built from the application context. fetchRatingPromptConfig yields a
 * RatingConfig whose session count stays 3 unless the record sets numberOfAppSessions.
 * getProfessionsList merges the built-in profession names from resources with the record's own
 * list.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotra.aao.R;
import com.melronex.bend.BendClient;
import com.melronex.bend.BendLruCache;
import com.melronex.bend.BendObject;
import com.melronex.bend.BendObjectCollection;
import com.melronex.bend.BendObjectsListener;
import com.melronex.bend.BendQuery;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ChestConfigurationEndpoint extends ChestAbstractEndpoint {
  /**
   * Created on the first getInstance call and reused afterwards; later context arguments are
   * ignored.
   */
  private static ChestConfigurationEndpoint instance = null;

  private ChestConfigurationEndpoint(Context context) {
    super(context);
  }

  public static ChestConfigurationEndpoint getInstance(Context context) {
    if (instance == null) {
      // The application context is stored, rather than the caller's context, because the instance
      // outlives any one screen.
      instance = new ChestConfigurationEndpoint(context.getApplicationContext());
    }
    return instance;
  }

  public void fetchRatingPromptConfig(@NonNull final RatingConfigValueListener listener) {
    BendClient.runAnonymously(
        new Runnable() {
          @Override
          public void run() {
            BendQuery bendQuery =
                new BendQuery()
                    .addCondition("_id", BendQuery.BendOperation.Equals, "appConfig");

            new BendObjectCollection("configuration")
                .query(
                    bendQuery,
                    null,
                    BendLruCache.CachePolicy.NetworkOnly,
                    new BendObjectsListener() {
                      @Override
                      public void onSuccess(
                          @Nullable Response response,
                          @NonNull List<BendObject> objects,
                          boolean fromCache) {
                        // conf starts at the default of 3 sessions and is returned unchanged when
                        // there is no record or no numberOfAppSessions value.
                        RatingConfig conf = new RatingConfig();

                        if (objects.size() > 0) {
                          // Only the first returned object is read.
                          Map<String, Object> ratingPromptConfig =
                              (Map<String, Object>) objects.get(0).get("ratingPromptConfig");

                          if (ratingPromptConfig.get("numberOfAppSessions") != null) {
                            // The value is cast to Double, and the int cast truncates toward zero,
                            // so 4.9 becomes 4.
                            conf.numberOfAppSessions =
                                (int)
                                    ((Double) ratingPromptConfig.get("numberOfAppSessions"))
                                        .doubleValue();
                          }
                        }

                        // The listener is called on every successful query, even one that returns
                        // no record.
                        listener.onSuccess(conf);

                      }

                      @Override
                      public void onFailure(@Nullable Response response, @Nullable Throwable err) {
                        listener.onFailure(err);
                      }
                    });
          }
        });
  }

  public void getProfessionsList(@NonNull final ArrayValueListener listener) {
    BendClient.runAnonymously(
        new Runnable() {
          @Override
          public void run() {
            BendQuery bendQuery =
                new BendQuery()
                    .addCondition("_id", BendQuery.BendOperation.Equals, "appConfig");

            new BendObjectCollection("configuration")
                .query(
                    bendQuery,
                    null,
                    BendLruCache.CachePolicy.NetworkOnly,
                    new BendObjectsListener() {
                      @Override
                      public void onSuccess(
                          @Nullable Response response,
                          @NonNull List<BendObject> objects,
                          boolean fromCache) {
                        // The resource defaults are always part of the result, with or without a
                        // server record.
                        String[] defProfessions =
                            context.getResources().getStringArray(R.array.default_professional_categories);
                        List<String> finalList = new ArrayList<>(Arrays.asList(defProfessions));

                        if (objects.size() > 0) {
                          List<String> professions =
                              (List<String>) objects.get(0).get("professionalCategories");
                          finalList.addAll(professions);

                          //sort with removing duplicate string elements
                          Set<String> mergedList = new TreeSet<>();
                          mergedList.addAll(finalList);
                          finalList.clear();
                          finalList.addAll(mergedList);
                        }

                        listener.onSuccess(finalList);

                      }

                      @Override
                      public void onFailure(@Nullable Response response, @Nullable Throwable err) {
                        // On failure no defaults are delivered; only the error, which may be null,
                        // is passed on.
                        listener.onFailure(err);
                      }
                    });
          }
        });
  }

  public interface RatingConfigValueListener {
    void onSuccess(RatingConfig ratingConfig);

    void onFailure(Throwable err);
  }

  public interface ArrayValueListener {
    void onSuccess(List<String> version);

    void onFailure(Throwable err);
  }

  /**
   * Holds the rating prompt settings; numberOfAppSessions is assigned only by
   * fetchRatingPromptConfig and otherwise keeps its default of 3.
   */
  public static final class RatingConfig {
    private int numberOfAppSessions = 3;

    public int getNumberOfAppSessions() {
      return numberOfAppSessions;
    }
  }
}
