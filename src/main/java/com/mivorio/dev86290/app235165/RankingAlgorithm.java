/*
 * Contract for ordering a list of apps by their usage history.
 */
package com.mivorio.dev86290.app235165;

import java.util.List;

/** Orders apps (RankedApp) by their usage history (UsageEvent). */
interface RankingAlgorithm {

	void rank(List apps, List history);
}
