/*
 * Ranks apps by recent usage. Scores are reset to zero, then each matching usage event adds its
 * value times a weight that decays by 0.95, and the list is sorted by RankedApp's natural
 * ordering.
 */
package com.mivorio.dev86290.app235165;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RankingSorter implements RankingAlgorithm {
    final RankingContext context;
    private final Map scores;

    private RankingSorter(RankingContext rankingContext) {
        context = rankingContext;
        scores = new HashMap();
    }

    // Package-level entry point for the private constructor.
    RankingSorter(RankingContext rankingContext, byte b) {
        this(rankingContext);
    }

    @Override
    public final void rank(List list, List list2) {
        int i;
        int size;
        Map map = scores;
        map.clear();
        size = list.size();
        for (i = 0; i < size; i++) {
            RankedApp rankedApp = (RankedApp) list.get(i);
            rankedApp.score = 0.0f;
            // For duplicate package names the map keeps only the last app, so earlier duplicates
            // stay at zero.
            map.put(rankedApp.resolveInfo.activityInfo.packageName, rankedApp);
        }

        float f = 1.0f;
        // Events are walked from last to first, and the weight shrinks only on matches. For
        // example, two matching events at the end with value 1 add 1.0 and then 0.95.
        for (i = list2.size() - 1; i >= 0; i--) {
            UsageEvent usageEvent = (UsageEvent) list2.get(i);
            RankedApp rankedApp2 = (RankedApp) map.get(usageEvent.component.getPackageName());
            if (rankedApp2 != null) {
                rankedApp2.score += usageEvent.value * f;
                f *= 0.95f;
            }
        }

        Collections.sort(list);
    }

}
